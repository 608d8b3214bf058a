/*
 * Part of the backend stand-in (see Backend): the safety area's services, answered as the app's callers read them.
 * Hazards (hdangers), their types, the safety check's areas and projects, and the check results the app saves.
 * A hazard's photos and rectify photos are kept as the paths the app uploaded them to.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class SafetyServices {

    static final int PAGE = 5;

    static void register(final Backend b) {
        b.load("seed-safety.json");
        // the seeded hazards' and rectifications' photos (the app puts its host before FILEPATH and RIDFILEPATH)
        for (Object h : b.table("hdangers")) {
            for (String files : new String[] {"files", "rfiles"}) {
                if (((JSONObject) h).containsKey(files)) {
                    for (Object path : ((JSONObject) h).getJSONArray(files)) {
                        b.picture((String) path);
                    }
                }
            }
        }

        // UploadTopicPicService (table "uploads") is answered by CommunityServices.

        // ---- hazards found ----

        // [listType 1 unrectified / 2 rectified / 3 not a hazard, page, timestamp, pkey] -> [{datacount, timestamp, data}]
        b.action("com.telnorix.common.hdanger.SelecthDangerDiscService", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(3));
            JSONArray r = new JSONArray();
            if (user == null) {
                return r;
            }
            String stamp = p.getString(2) == null || p.getString(2).isEmpty() ? Backend.now() : p.getString(2);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject h : byTime(b.rows("hdangers", "orgid", user.getString("orgid")))) {
                String state = h.getString("HTYPE");
                boolean inList = p.getIntValue(0) == 1 ? "-1".equals(state) || "0".equals(state)
                        : p.getIntValue(0) == 2 ? "5".equals(state) : "4".equals(state);
                if (inList && h.getString("TIME").compareTo(stamp) <= 0) {
                    found.add(h);
                }
            }
            JSONArray data = new JSONArray();
            int from = (p.getIntValue(1) - 1) * PAGE;
            for (int i = from; i < found.size() && i < from + PAGE; i++) {
                data.add(danger(b, found.get(i)));
            }
            JSONObject o = new JSONObject();
            o.put("datacount", String.valueOf(found.size()));
            o.put("timestamp", stamp);
            o.put("data", data);
            r.add(o);
            return r;
        });

        // [contentId, orgid, pkey, content, "path,path", crid?] -> ["1", coins earned]
        b.action("com.telnorix.common.hdanger.AddhDangerService", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(2));
            JSONArray r = new JSONArray();
            if (user == null) {
                r.add("0");
                return r;
            }
            JSONObject h = new JSONObject();
            h.put("HID", p.getString(0));
            h.put("GID", "G" + b.nextId());
            h.put("orgid", p.getString(1));
            h.put("userid", user.getString("userid"));
            h.put("USERNAME", user.getString("username"));
            h.put("HCONTENT", p.getString(3));
            h.put("TIME", Backend.now());
            h.put("HTYPE", "-1");
            JSONArray files = new JSONArray();
            for (String path : p.getString(4).split(",")) {
                if (!path.isEmpty()) {
                    files.add("/files/" + path);
                }
            }
            h.put("files", files);
            JSONObject check = p.size() > 5 ? b.row("checkresults", "resultid", p.getString(5)) : null;
            if (check != null) {
                h.put("crid", check.getString("resultid"));
                h.put("SOURCE", "安全检查");
                h.put("AREANAME", b.row("checkareas", "AREAID", check.getString("areaid")).getString("AREANAME"));
                h.put("PRONAME", b.row("checkprojects", "PROJECTID", check.getString("projectid")).getString("PROJECTNAME"));
            }
            b.table("hdangers").add(h);
            // the coins a published hazard earns are kept beside it (the users' totals stay as seeded)
            JSONObject award = new JSONObject();
            award.put("userid", user.getString("userid"));
            award.put("HID", h.getString("HID"));
            award.put("coins", "2");
            b.table("hdangerawards").add(award);
            r.add("1");
            r.add(award.getString("coins"));
            return r;
        });

        // [orgid, finddatetime (a prefix of the find time), value (a state or a type id)] -> [danger...]
        b.action("com.telnorix.common.hdanger.SelectHDangerListByTypeOrStateService", p -> {
            JSONArray r = new JSONArray();
            String when = p.getString(1) == null ? "" : p.getString(1);
            String value = p.getString(2) == null ? "" : p.getString(2);
            for (JSONObject h : byTime(b.rows("hdangers", "orgid", p.getString(0)))) {
                if (h.getString("TIME").startsWith(when)
                        && (value.isEmpty() || value.equals(h.getString("HTYPE")) || value.equals(h.getString("HTID")))) {
                    r.add(danger(b, h));
                }
            }
            return r;
        });

        // ---- rectify workflow: replies in the envelope [{errcode, resp: "<array text>"}] ----

        // [{orgid, actiontype 2}] -> the org's types; [{orgid, actiontype 0, htname}] -> [the new type], or 100003 if taken
        b.action("com.telnorix.teacher.hiddenRectify.HiddenTypeUpdateAction", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONArray value = new JSONArray();
            if (q.getIntValue("actiontype") == 0) {
                for (JSONObject t : b.rows("hdangertypes", "ORGID", q.getString("orgid"))) {
                    if (t.getString("HTNAME").equals(q.getString("htname"))) {
                        return envelope("100003", null);
                    }
                }
                JSONObject t = new JSONObject();
                t.put("HTID", "T" + b.nextId());
                t.put("HTNAME", q.getString("htname"));
                t.put("ORGID", q.getString("orgid"));
                b.table("hdangertypes").add(t);
                value.add(t);
            } else {
                value.addAll(b.rows("hdangertypes", "ORGID", q.getString("orgid")));
            }
            return envelope("0", value);
        });

        // [{orgid, userid, currentPage, htype -1 new / 0 rectifying / 5 rectified}] -> one page of records
        b.action("com.telnorix.teacher.hiddenRectify.GetHDRectifyDataAction", p -> {
            JSONObject q = p.getJSONObject(0);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject h : byTime(b.rows("hdangers", "orgid", q.getString("orgid")))) {
                if (q.getString("htype").equals(h.getString("HTYPE"))) {
                    found.add(h);
                }
            }
            JSONArray value = new JSONArray();
            int from = (q.getIntValue("currentPage") - 1) * PAGE;
            for (int i = from; i < found.size() && i < from + PAGE; i++) {
                JSONObject h = found.get(i);
                JSONObject o = new JSONObject();
                o.put("FINDDATETIME", h.getString("TIME"));
                for (String f : new String[] {"AREANAME", "PRONAME", "HCONTENT", "GID", "HID", "USERNAME", "REASON", "HTYPE"}) {
                    o.put(f, text(h, f));
                }
                o.put("FILES", paths(h.getJSONArray("files"), "FILEPATH", ""));
                value.add(o);
            }
            return envelope("0", value);
        });

        // [{orgid, hid, htype 0 + responUserName, userid, htid | htype 4 + htcontent, responUserName, userid}] -> the hazard identified
        b.action("com.telnorix.teacher.hiddenRectify.HiddenIdentifyAction", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONObject h = b.row("hdangers", "HID", q.getString("hid"));
            if (h == null) {
                return envelope("100001", null);
            }
            h.put("RESPONUSERNAME", q.getString("responUserName"));
            h.put("RESPONUSERID", q.getString("userid"));
            h.put("IDENDATETIME", Backend.now());
            if ("4".equals(q.getString("htype"))) {
                h.put("REASON", q.getString("htcontent"));
            } else {
                JSONObject t = b.row("hdangertypes", "HTID", q.getString("htid"));
                h.put("HTID", q.getString("htid"));
                h.put("HTNAME", t == null ? "" : t.getString("HTNAME"));
            }
            h.put("HTYPE", q.getString("htype"));
            return envelope("0", null);
        });

        // [{hid, gid, gdatetime, grecord, rids: [{rid, rpath, rtype}]}] -> the hazard rectified
        b.action("com.telnorix.teacher.hiddenRectify.HiddenRectifingAction", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONObject h = b.row("hdangers", "HID", q.getString("hid"));
            if (h == null || !"0".equals(h.getString("HTYPE"))) {
                return envelope("100001", null);
            }
            JSONArray rfiles = new JSONArray();
            for (Object rid : q.getJSONArray("rids")) {
                rfiles.add(((JSONObject) rid).getString("rpath"));
            }
            h.put("GDATETIME", q.getString("gdatetime"));
            h.put("GRECORD", q.getString("grecord"));
            h.put("rfiles", rfiles);
            h.put("HTYPE", "5");
            return envelope("0", null);
        });

        // [{gid}] -> [{GRECORD, RESPONUSERNAME, GDATETIME, IDENDATETIME, HTNAME, GIDFILES}], [] before it is identified
        b.action("com.telnorix.teacher.hiddenRectify.HiddenRectifiedAction", p -> {
            JSONObject h = b.row("hdangers", "GID", p.getJSONObject(0).getString("gid"));
            JSONArray value = new JSONArray();
            if (h != null && !"-1".equals(h.getString("HTYPE"))) {
                JSONObject o = new JSONObject();
                for (String f : new String[] {"GRECORD", "RESPONUSERNAME", "GDATETIME", "IDENDATETIME", "HTNAME"}) {
                    o.put(f, text(h, f));
                }
                o.put("GIDFILES", paths(h.getJSONArray("rfiles"), "RIDFILEPATH", ""));
                value.add(o);
            }
            return envelope("0", value);
        });

        // [{orgid}] -> the org's users [{USERNAME, USERID}], the rectifiers to pick from
        b.action("com.telnorix.risk.register.ClassesManagerSelectAll", p -> {
            JSONArray value = new JSONArray();
            for (JSONObject u : b.rows("users", "orgid", p.getJSONObject(0).getString("orgid"))) {
                JSONObject o = new JSONObject();
                o.put("USERNAME", u.getString("username"));
                o.put("USERID", u.getString("userid"));
                value.add(o);
            }
            return envelope("0", value);
        });

        // ---- safety check ----

        // [{orgid}] -> the areas not yet checked today, then {currentDate, type: "1" some left / "2" all done}
        b.action("com.telnorix.teacher.securitycheck.QueryCheckAreasService", p -> {
            String orgid = p.getJSONObject(0).getString("orgid");
            String today = day(0);
            JSONArray r = new JSONArray();
            List<JSONObject> areas = b.rows("checkareas", "orgid", orgid);
            for (JSONObject a : areas) {
                if (!areaDone(b, a.getString("AREAID"), today)) {
                    JSONObject o = new JSONObject();
                    o.put("AREAID", a.getString("AREAID"));
                    o.put("AREANAME", a.getString("AREANAME"));
                    r.add(o);
                }
            }
            if (areas.isEmpty()) {
                return r;
            }
            JSONObject head = new JSONObject();
            head.put("currentDate", today);
            head.put("type", r.isEmpty() ? "2" : "1");
            r.add(head);
            return r;
        });

        // [{orgid, areaid, date}] -> the area's projects with that day's result ("" when unmarked)
        b.action("com.telnorix.teacher.securitycheck.QueryCheckProjectService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONArray r = new JSONArray();
            for (JSONObject pr : b.rows("checkprojects", "AREAID", q.getString("areaid"))) {
                JSONObject res = result(b, pr.getString("PROJECTID"), q.getString("date"));
                JSONObject o = new JSONObject();
                o.put("PROJECTID", pr.getString("PROJECTID"));
                o.put("PROJECTNAME", pr.getString("PROJECTNAME"));
                o.put("RESULT", res == null ? "" : res.getString("result"));
                r.add(o);
            }
            return r;
        });

        // [{projectid, result, areaid, date, checkuserid, orgid}..., {selproid}?] -> [{type: "1", resultid}] for a
        // problem to record, [{type: "2"}] when the area is saved, [{type: "0"}] when nothing could be saved
        b.action("com.telnorix.teacher.securitycheck.SaveCheckProjectService", p -> {
            String selected = null;
            String areaid = null;
            String date = null;
            for (Object o : p) {
                JSONObject row = (JSONObject) o;
                if (row.containsKey("selproid")) {
                    selected = row.getString("selproid");
                    continue;
                }
                areaid = row.getString("areaid");
                date = row.getString("date");
                JSONObject res = result(b, row.getString("projectid"), date);
                if (res == null) {
                    res = new JSONObject();
                    res.put("resultid", "R" + b.nextId());
                    res.put("projectid", row.getString("projectid"));
                    res.put("areaid", areaid);
                    res.put("date", date);
                    res.put("orgid", row.getString("orgid"));
                    b.table("checkresults").add(res);
                }
                res.put("result", row.getString("result"));
                res.put("checkuserid", row.getString("checkuserid"));
            }
            JSONObject reply = new JSONObject();
            JSONObject res = selected == null ? null : result(b, selected, date);
            if (selected != null && res != null && "2".equals(res.getString("result"))) {
                reply.put("type", "1");
                reply.put("resultid", res.getString("resultid"));
            } else if (selected == null && areaid != null) {
                JSONObject done = new JSONObject();
                done.put("areaid", areaid);
                done.put("date", date);
                b.table("checkeddays").add(done);
                reply.put("type", "2");
            } else {
                reply.put("type", "0");
            }
            JSONArray r = new JSONArray();
            r.add(reply);
            return r;
        });

        // [{orgid, currentcount: days from today}] -> [{AREAID, AREANAME, RESULT "1" all normal / "2" a problem, DATE}...],
        // or [{DATE, AREAID: "-1"}] when nothing was checked that day
        b.action("com.telnorix.teacher.securitycheck.QueryCheckedAreasSrevice", p -> {
            JSONObject q = p.getJSONObject(0);
            String date = day(q.getIntValue("currentcount"));
            JSONArray r = new JSONArray();
            for (JSONObject a : b.rows("checkareas", "orgid", q.getString("orgid"))) {
                String result = null;
                for (JSONObject res : b.rows("checkresults", "areaid", a.getString("AREAID"))) {
                    if (date.equals(res.getString("date"))) {
                        result = "2".equals(result) ? result : res.getString("result");
                    }
                }
                if (result != null) {
                    JSONObject o = new JSONObject();
                    o.put("AREAID", a.getString("AREAID"));
                    o.put("AREANAME", a.getString("AREANAME"));
                    o.put("RESULT", result);
                    o.put("DATE", date);
                    r.add(o);
                }
            }
            if (r.isEmpty()) {
                JSONObject o = new JSONObject();
                o.put("DATE", date);
                o.put("AREAID", "-1");
                r.add(o);
            }
            return r;
        });

        // [{orgid, date, areaid}] -> the area's checked projects that day [{PROJECTID, PROJECTNAME, RESULT}]
        b.action("com.telnorix.teacher.securitycheck.QueryCheckedProjectsService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONArray r = new JSONArray();
            for (JSONObject res : b.rows("checkresults", "areaid", q.getString("areaid"))) {
                if (q.getString("date").equals(res.getString("date"))) {
                    JSONObject o = new JSONObject();
                    o.put("PROJECTID", res.getString("projectid"));
                    o.put("PROJECTNAME", b.row("checkprojects", "PROJECTID", res.getString("projectid")).getString("PROJECTNAME"));
                    o.put("RESULT", res.getString("result"));
                    r.add(o);
                }
            }
            return r;
        });

        // [{areaid, projectid, date, orgid}] -> [{errcode, resp: "<the hazards recorded for that check>"}]
        b.action("com.telnorix.teacher.securitycheck.QueryCheckedDangerListService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONObject res = result(b, q.getString("projectid"), q.getString("date"));
            JSONArray value = new JSONArray();
            if (res != null) {
                for (JSONObject h : byTime(b.rows("hdangers", "crid", res.getString("resultid")))) {
                    value.add(danger(b, h));
                }
            }
            return envelope("0", value);
        });
    }

    /** A hazard as DangerBusiness.parseList reads it (photo paths as whole addresses on the stand-in). */
    static JSONObject danger(Backend b, JSONObject h) {
        JSONObject o = new JSONObject();
        for (String f : new String[] {"HID", "HCONTENT", "AREANAME", "HTYPE", "PRONAME", "SOURCE", "TIME", "REASON", "GID"}) {
            o.put(f, text(h, f));
        }
        String state = h.getString("HTYPE");
        o.put("HTYPENAME", "-1".equals(state) ? "未辨识" : "0".equals(state) ? "整改中" : "5".equals(state) ? "已整改" : "不是隐患");
        o.put("FILE", paths(h.getJSONArray("files"), "FILEPATH", b.url()));
        return o;
    }

    static JSONArray paths(JSONArray files, String key, String host) {
        JSONArray r = new JSONArray();
        if (files != null) {
            for (Object f : files) {
                JSONObject o = new JSONObject();
                o.put(key, host + f);
                r.add(o);
            }
        }
        return r;
    }

    static JSONArray envelope(String errcode, JSONArray value) {
        JSONObject o = new JSONObject();
        o.put("errcode", errcode);
        o.put("resp", value == null ? "" : value.toJSONString());
        JSONArray r = new JSONArray();
        r.add(o);
        return r;
    }

    static String text(JSONObject o, String key) {
        return o.getString(key) == null ? "" : o.getString(key);
    }

    /** Newest first. */
    static List<JSONObject> byTime(List<JSONObject> rows) {
        rows.sort((x, y) -> y.getString("TIME").compareTo(x.getString("TIME")));
        return rows;
    }

    static JSONObject result(Backend b, String projectid, String date) {
        for (JSONObject res : b.rows("checkresults", "projectid", projectid)) {
            if (res.getString("date").equals(date)) {
                return res;
            }
        }
        return null;
    }

    static boolean areaDone(Backend b, String areaid, String date) {
        for (JSONObject d : b.rows("checkeddays", "areaid", areaid)) {
            if (date.equals(d.getString("date"))) {
                return true;
            }
        }
        return false;
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
