/*
 * Part of the backend stand-in (see Backend): the person area's services, answered as the app's callers read them.
 * Uploaded files, the profile (name, photo), the notices (table "messages", as ShellServices counts them),
 * the mailing address and the recommended kindergartens with their coins (users' "coins").
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

class PersonServices {

    /** Coins granted for each child of a recommended kindergarten when it is settled. */
    static final int COINS_PER_CHILD = 2;

    static void register(final Backend b) {
        b.load("seed-person.json");
        // UploadTopicPicService (table "uploads") is answered by CommunityServices.
        // [pkey, uploaded path] -> [1] when the file was uploaded and the user's photo now points at it
        b.action("com.telnorix.teacher.personcenter.ModifyTeacherPhoto", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(0));
            JSONArray r = new JSONArray();
            if (user != null && b.row("uploads", "path", p.getString(1)) != null) {
                user.put("photopath", "/files/" + p.getString(1));
                r.add(1);
            } else {
                r.add(0);
            }
            return r;
        });
        // [userid, name] -> [1] when renamed
        b.action("com.telnorix.teacher.personcenter.ModifyTeacherInfoServices", p -> {
            JSONObject user = b.row("users", "userid", p.getString(0));
            JSONArray r = new JSONArray();
            if (user != null) {
                user.put("username", p.getString(1));
                r.add(1);
            } else {
                r.add(0);
            }
            return r;
        });
        // [pkey] -> [{"10":[…], "11":[…], "12":[…], "13":[…], "15":[…]}], items {ID, CONTENT, TIME}, newest first
        b.action("com.telnorix.teacher.message.MyMessageService", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(0));
            JSONObject byType = new JSONObject();
            for (String type : new String[] {"10", "11", "12", "13", "15"}) {
                byType.put(type, new JSONArray());
            }
            if (user != null) {
                for (JSONObject m : b.rows("messages", "userid", user.getString("userid"))) {
                    JSONObject item = new JSONObject();
                    item.put("ID", m.getString("ID"));
                    item.put("CONTENT", m.getString("CONTENT"));
                    item.put("TIME", m.getString("TIME"));
                    JSONArray list = byType.getJSONArray(m.getString("TYPE"));
                    int at = 0;
                    while (at < list.size() && list.getJSONObject(at).getString("TIME").compareTo(item.getString("TIME")) >= 0) {
                        at++;
                    }
                    list.add(at, item);
                }
            }
            JSONArray r = new JSONArray();
            r.add(byType);
            return r;
        });
        // [message ID] -> [removed count]
        b.action("com.telnorix.teacher.message.DeleteMessage", p -> {
            JSONObject m = b.row("messages", "ID", p.getString(0));
            JSONArray r = new JSONArray();
            r.add(m != null && b.table("messages").remove(m) ? 1 : 0);
            return r;
        });
        // [userid] -> [{AID, PHONE, NAME, ADRESS, PROVINCEID, CITYID, PREFECTUREID, PROVINCENAME, CITYNAME, PREFECTURENAME}] or []
        b.action("com.telnorix.teacher.personcenter.SelectAddressService", p -> {
            JSONObject a = b.row("addresses", "userid", p.getString(0));
            JSONArray r = new JSONArray();
            if (a != null) {
                JSONObject o = (JSONObject) a.clone();
                o.remove("userid");
                o.put("PROVINCENAME", areaName(o.getString("PROVINCEID")));
                o.put("CITYNAME", areaName(o.getString("CITYID")));
                o.put("PREFECTURENAME", areaName(o.getString("PREFECTUREID")));
                r.add(o);
            }
            return r;
        });
        // [{pkey, aid (absent for a new one), name, phone, provinceid, cityid, prefectureid, adress}] -> [1] when saved
        b.action("com.telnorix.teacher.personcenter.AddOrModifyAddress", p -> {
            JSONObject in = p.getJSONObject(0);
            JSONObject user = b.row("users", "pkey", in.getString("pkey"));
            JSONArray r = new JSONArray();
            if (user == null || areaName(in.getString("prefectureid")).isEmpty()) {
                r.add(0);
                return r;
            }
            JSONObject a = in.getString("aid") == null ? null : b.row("addresses", "AID", in.getString("aid"));
            if (a == null) {
                a = new JSONObject();
                a.put("AID", b.nextId());
                a.put("userid", user.getString("userid"));
                b.table("addresses").add(a);
            }
            a.put("NAME", in.getString("name"));
            a.put("PHONE", in.getString("phone"));
            a.put("ADRESS", in.getString("adress"));
            a.put("PROVINCEID", in.getString("provinceid"));
            a.put("CITYID", in.getString("cityid"));
            a.put("PREFECTUREID", in.getString("prefectureid"));
            r.add(1);
            return r;
        });
        // [pkey] -> the kindergartens the user recommended that have opened:
        // [{ORGID, ORGNAME, REGDATETIME, ISCAST, CHILDCOUNT, JS, CASEAQB}]
        b.action("com.telnorix.teacher.personcenter.QueryRecommendService", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject k : b.rows("recommends", "pkey", p.getString(0))) {
                JSONObject o = (JSONObject) k.clone();
                o.remove("pkey");
                r.add(o);
            }
            return r;
        });
        // [pkey, principal's phone] -> [1] when newly recommended, [0] when that phone was recommended already
        b.action("com.telnorix.teacher.personcenter.RecommendService", p -> {
            JSONArray r = new JSONArray();
            if (b.row("recommendphones", "phone", p.getString(1)) != null) {
                r.add(0);
                return r;
            }
            JSONObject o = new JSONObject();
            o.put("pkey", p.getString(0));
            o.put("phone", p.getString(1));
            b.table("recommendphones").add(o);
            r.add(1);
            return r;
        });
        // [{orgid, pkey, count}] -> [coins granted] (added to the user's coins), or [] when it can't be settled
        b.action("com.telnorix.teacher.personcenter.CastService", p -> {
            JSONObject in = p.getJSONObject(0);
            JSONObject user = b.row("users", "pkey", in.getString("pkey"));
            JSONArray r = new JSONArray();
            JSONObject k = null;
            for (JSONObject row : b.rows("recommends", "pkey", in.getString("pkey"))) {
                if (row.getString("ORGID").equals(in.getString("orgid"))) {
                    k = row;
                }
            }
            if (user == null || k == null || !"1".equals(k.getString("JS")) || "1".equals(k.getString("ISCAST"))) {
                return r;
            }
            int coins = Integer.parseInt(k.getString("CHILDCOUNT")) * COINS_PER_CHILD;
            k.put("ISCAST", "1");
            k.put("CASEAQB", String.valueOf(coins));
            user.put("coins", String.valueOf(Integer.parseInt(user.getString("coins")) + coins));
            r.add(coins);
            return r;
        });
    }

    /** The name of a province, city or district by its id in the app's area list, "" when unknown. */
    static String areaName(String id) {
        try {
            JSONArray provinces = JSON.parseArray(new String(Files.readAllBytes(Paths.get("src/main/assets/area.json")),
                    StandardCharsets.UTF_8));
            for (Object po : provinces) {
                JSONObject province = (JSONObject) po;
                if (province.getString("id").equals(id)) {
                    return province.getString("name");
                }
                for (Object co : province.getJSONArray("cities")) {
                    JSONObject city = (JSONObject) co;
                    if (city.getString("id").equals(id)) {
                        return city.getString("name");
                    }
                    for (Object d : city.getJSONArray("districts")) {
                        if (((JSONObject) d).getString("id").equals(id)) {
                            return ((JSONObject) d).getString("name");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
