/*
 * Part of the backend stand-in (see Backend): log in, the version check and the Me tab's header.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ShellServices {

    static final String[] USER_FIELDS = {"pkey", "username", "userid", "orgid", "orgname", "email", "adminid",
            "staffno", "sex", "course", "photopath", "userclass", "postid", "postname", "classid", "password",
            "serverAddress", "welcomeWord", "classname"};

    /** The ";"-joined user record that UserInfo.saveUserInfo reads. */
    public static String userRecord(JSONObject user) {
        StringBuilder s = new StringBuilder();
        for (String f : USER_FIELDS) {
            s.append(user.getString(f) == null ? "" : user.getString(f)).append(';');
        }
        return s.append("end").toString();
    }

    static void register(final Backend b) {
        // [phone, password, "1"] -> [user record], or [] when they don't match
        b.action("com.telnorix.common.LoginService", p -> {
            JSONObject user = b.row("users", "phone", p.getString(0));
            JSONArray r = new JSONArray();
            if (user != null && user.getString("password").equals(p.getString(1))) {
                r.add(userRecord(user));
            }
            return r;
        });
        // [1] -> [the newest version]
        b.action("com.telnorix.common.CheckVersionService", p -> {
            JSONArray versions = b.table("versions");
            JSONArray r = new JSONArray();
            JSONObject v = (JSONObject) versions.getJSONObject(versions.size() - 1).clone();
            v.put("APPURL", b.url() + v.getString("APPURL"));
            r.add(v);
            return r;
        });
        // [pkey] -> [{PHOTOPATH, notice, aqb}]
        b.action("com.telnorix.teacher.personcenter.QueryTeacherPhoto", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(0));
            JSONArray r = new JSONArray();
            if (user != null) {
                JSONObject o = new JSONObject();
                o.put("PHOTOPATH", user.getString("photopath"));
                o.put("notice", b.rows("messages", "userid", user.getString("userid")).size());
                o.put("aqb", user.getString("coins"));
                r.add(o);
            }
            return r;
        });
    }
}
