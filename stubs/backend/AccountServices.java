/*
 * Part of the backend stand-in (see Backend): the account area's services, answered as the app's callers read them.
 * Its own tables (seed-accounts.json): schools, classes (of a school), invitecodes (a recommender's code by phone)
 * and captchas (the SMS codes it issues, one a phone). Accounts go into "users", as LoginService reads them.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class AccountServices {

    private static final Random RANDOM = new Random();
    private static final String[] GRADES = {"托", "小", "中", "大", "学前"};
    private static final String NUMBERS = "一二三四五六七八九十";

    static void register(final Backend b) {
        b.load("seed-accounts.json");

        // [phone, purpose "1" register | "3" reset password] -> ["1"] code sent, ["2"] registered (1) / not registered (3)
        b.action("com.telnorix.common.SendCaptchaService", p -> {
            String phone = p.getString(0);
            String purpose = p.getString(1);
            boolean registered = b.row("users", "phone", phone) != null;
            if (registered == "1".equals(purpose)) {
                return Backend.array("2");
            }
            b.table("captchas").remove(b.row("captchas", "phone", phone));
            JSONObject c = new JSONObject();
            c.put("phone", phone);
            c.put("purpose", purpose);
            c.put("code", String.valueOf(1000 + RANDOM.nextInt(9000)));
            b.table("captchas").add(c);
            return Backend.array("1");
        });
        // [phone, new password, code, "3"] -> [1] done, [-1] wrong or expired code, [0] no such user
        b.action("com.telnorix.common.ResetPasswordService", p -> {
            JSONObject user = b.row("users", "phone", p.getString(0));
            if (user == null) {
                return Backend.array(0);
            }
            if (!takeCaptcha(b, p.getString(0), p.getString(2), p.getString(3))) {
                return Backend.array(-1);
            }
            user.put("password", p.getString(1));
            return Backend.array(1);
        });
        // [{prefectureid, cityid, schoolname}] -> [{ID, NAME, ADDRESS}]: by name when one is given, else by place
        b.action("com.telnorix.parent.parentreg.QuerySchoolService", p -> {
            JSONObject q = p.getJSONObject(0);
            String name = q.getString("schoolname");
            JSONArray r = new JSONArray();
            for (Object o : b.table("schools")) {
                JSONObject s = (JSONObject) o;
                boolean match = name == null || name.isEmpty()
                        ? s.getString("prefectureid").equals(q.getString("prefectureid"))
                                || s.getString("cityid").equals(q.getString("cityid"))
                        : s.getString("orgname").contains(name);
                if (match) {
                    JSONObject row = new JSONObject();
                    row.put("ID", s.getString("orgid"));
                    row.put("NAME", s.getString("orgname"));
                    row.put("ADDRESS", s.getString("address"));
                    r.add(row);
                }
            }
            return r;
        });
        // [{schoolid}] -> [{ID, NAME}]
        b.action("com.telnorix.parent.parentreg.QueryClassService", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject c : b.rows("classes", "orgid", p.getJSONObject(0).getString("schoolid"))) {
                JSONObject row = new JSONObject();
                row.put("ID", c.getString("classid"));
                row.put("NAME", c.getString("classname"));
                r.add(row);
            }
            return r;
        });
        // [{username, phone, password, orgid, classid, verifycode}] -> ["SUCCESS"], ["CODE ERROR"], ["ID REPEAT"]
        b.action("com.telnorix.teacher.user.TeacherRegisterBySelfService", p -> {
            JSONObject q = p.getJSONObject(0);
            String phone = q.getString("phone");
            if (b.row("users", "phone", phone) != null) {
                return Backend.array("ID REPEAT");
            }
            if (!takeCaptcha(b, phone, q.getString("verifycode"), "1")) {
                return Backend.array("CODE ERROR");
            }
            JSONObject c = b.row("classes", "classid", q.getString("classid"));
            JSONObject user = newUser(b, phone, q.getString("username"), q.getString("orgid"), "02", "教师");
            user.put("password", q.getString("password"));
            user.put("classid", c.getString("classid"));
            user.put("classname", c.getString("classname"));
            return Backend.array("SUCCESS");
        });
        // [phone] -> [{INVITECODE}] when a code is kept for the phone, else []
        b.action("com.telnorix.risk.register.SelectInviteCodeService", p -> {
            JSONObject c = b.row("invitecodes", "phone", p.getString(0));
            if (c == null) {
                return new JSONArray();
            }
            JSONObject row = new JSONObject();
            row.put("INVITECODE", c.getString("code"));
            return Backend.array(row);
        });
        // [name, provinceid, cityid, districtid, phone, username, captcha, invitecode] -> ["SUCCESS", orgid],
        // or ["ID REPEAT"], ["CAPTCHA ERROR"], ["INVITE ERROR"]. The leader's password is 111111.
        b.action("com.telnorix.risk.register.OpenKindergartenICuai", p -> {
            String phone = p.getString(4);
            if (b.row("users", "phone", phone) != null) {
                return Backend.array("ID REPEAT");
            }
            if (!takeCaptcha(b, phone, p.getString(6), "1")) {
                return Backend.array("CAPTCHA ERROR");
            }
            String invite = p.getString(7);
            if (!invite.isEmpty() && b.row("invitecodes", "code", invite) == null) {
                return Backend.array("INVITE ERROR");
            }
            JSONObject school = new JSONObject();
            school.put("orgid", b.nextId());
            school.put("orgname", p.getString(0));
            school.put("address", "");
            school.put("prefectureid", p.getString(3));
            school.put("cityid", p.getString(2));
            b.table("schools").add(school);
            newUser(b, phone, p.getString(5), school.getString("orgid"), "01", "园长");
            return Backend.array("SUCCESS", school.getString("orgid"));
        });
        // [orgid, n托班, n小班, n中班, n大班, n学前班] -> [the new class ids]
        b.action("com.telnorix.risk.register.CreateClassesICuai", p -> {
            JSONArray r = new JSONArray();
            for (int type = 0; type < GRADES.length; type++) {
                for (int n = 0; n < p.getIntValue(type + 1); n++) {
                    r.add(addClass(b, p.getString(0), String.valueOf(type),
                            GRADES[type] + NUMBERS.charAt(n) + "班").getString("classid"));
                }
            }
            return r;
        });
        // [orgid] -> the school's leaders and managers [{USERID, USERNAME, SEX, PHOTOPATH}]
        b.action("com.telnorix.risk.register.ManagerSelectService", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject u : b.rows("users", "orgid", p.getString(0))) {
                if ("01".equals(u.getString("postid"))) {
                    r.add(person(b, u));
                }
            }
            return r;
        });
        // [orgid] -> one row a teacher {CLASSID, CLASSNAME, USERID, USERNAME, SEX, PHOTOPATH}, by class;
        // a class without teachers gives one row with USERID ""
        b.action("com.telnorix.risk.register.ClassesManagerSelectICuai", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject c : b.rows("classes", "orgid", p.getString(0))) {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject t : b.rows("users", "classid", c.getString("classid"))) {
                    rows.add(person(b, t));
                }
                if (rows.isEmpty()) {
                    rows.add(person(b, new JSONObject()));
                }
                for (JSONObject row : rows) {
                    row.put("CLASSID", c.getString("classid"));
                    row.put("CLASSNAME", c.getString("classname"));
                    r.add(row);
                }
            }
            return r;
        });
        // [orgid, typeid, name] -> ["SUCCESS", classid] or ["NAME REPEAT"]
        b.action("com.telnorix.risk.register.AddClassICuai", p -> {
            if (classNamed(b, p.getString(0), p.getString(2)) != null) {
                return Backend.array("NAME REPEAT");
            }
            return Backend.array("SUCCESS", addClass(b, p.getString(0), p.getString(1), p.getString(2)).getString("classid"));
        });
        // [classid, name, orgid] -> [1], [0, "NAME REPEAT"], [0] no such class
        b.action("com.telnorix.risk.register.ModifyClassNameICuai", p -> {
            JSONObject c = b.row("classes", "classid", p.getString(0));
            JSONObject same = classNamed(b, p.getString(2), p.getString(1));
            if (same != null && same != c) {
                return Backend.array(0, "NAME REPEAT");
            }
            if (c == null) {
                return Backend.array(0);
            }
            c.put("classname", p.getString(1));
            for (JSONObject u : b.rows("users", "classid", c.getString("classid"))) {
                u.put("classname", p.getString(1));
            }
            return Backend.array(1);
        });
        // [classid] -> [1], or [0, "HAVE STUDENT"] while students are in it; its teachers keep their accounts
        b.action("com.telnorix.risk.register.DeleteClassICuai", p -> {
            JSONObject c = b.row("classes", "classid", p.getString(0));
            if (c == null) {
                return Backend.array(0, "");
            }
            if (!b.rows("students", "CLASSID", p.getString(0)).isEmpty()) {
                return Backend.array(0, "HAVE STUDENT");
            }
            b.table("classes").remove(c);
            for (JSONObject u : b.rows("users", "classid", p.getString(0))) {
                leaveClass(u);
            }
            return Backend.array(1);
        });
        // [classid, teacherid] -> [1] the teacher left the class, [] no such teacher in it
        b.action("com.telnorix.risk.register.DeleteTeacherICuai", p -> {
            for (JSONObject u : b.rows("users", "classid", p.getString(0))) {
                if (p.getString(1).equals(u.getString("userid"))) {
                    leaveClass(u);
                    return Backend.array(1);
                }
            }
            return new JSONArray();
        });
        // [orgid, classid, {USERID phone, USERNAME, LEADER, ORGNAME}...] -> [1] added (password 111111),
        // or [0, phone, name] when a phone already has an account (then none is added)
        b.action("com.telnorix.risk.register.InsertTeacherICuai", p -> {
            JSONArray known = known(b, p, 2, "USERID");
            if (known != null) {
                return known;
            }
            JSONObject c = b.row("classes", "classid", p.getString(1));
            for (int i = 2; i < p.size(); i++) {
                JSONObject t = p.getJSONObject(i);
                JSONObject user = newUser(b, t.getString("USERID"), t.getString("USERNAME"), p.getString(0), "02", "教师");
                user.put("classid", c.getString("classid"));
                user.put("classname", c.getString("classname"));
            }
            return Backend.array(1);
        });
        // [{orgid, teacherid, teachername, teachers: [{phone, username}]}] -> ["SUCCESS"] added (password 111111),
        // or ["ID REPEAT", phone, name] when a phone already has an account (then none is added)
        b.action("com.telnorix.teacher.user.AddNewLeaderService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONArray teachers = q.getJSONArray("teachers");
            JSONArray known = known(b, teachers, 0, "phone");
            if (known != null) {
                known.set(0, "ID REPEAT");
                return known;
            }
            for (int i = 0; i < teachers.size(); i++) {
                JSONObject t = teachers.getJSONObject(i);
                newUser(b, t.getString("phone"), t.getString("username"), q.getString("orgid"), "01", "负责人");
            }
            return Backend.array("SUCCESS");
        });
    }

    /** Whether the code is the one issued to the phone for the purpose; a matching code is used up. */
    private static boolean takeCaptcha(Backend b, String phone, String code, String purpose) {
        JSONObject c = b.row("captchas", "phone", phone);
        if (c == null || !c.getString("code").equals(code) || !c.getString("purpose").equals(purpose)) {
            return false;
        }
        b.table("captchas").remove(c);
        return true;
    }

    /** A new account, its id and key the phone, in table users with the fields LoginService reads. */
    private static JSONObject newUser(Backend b, String phone, String name, String orgid, String postid, String postname) {
        JSONObject school = b.row("schools", "orgid", orgid);
        JSONObject user = new JSONObject();
        for (String f : ShellServices.USER_FIELDS) {
            user.put(f, "");
        }
        user.put("pkey", phone);
        user.put("userid", phone);
        user.put("phone", phone);
        user.put("username", name);
        user.put("orgid", orgid);
        user.put("orgname", school == null ? "" : school.getString("orgname"));
        user.put("userclass", "1");
        user.put("postid", postid);
        user.put("postname", postname);
        user.put("password", "111111");
        user.put("coins", "0");
        b.table("users").add(user);
        return user;
    }

    /**
     * The person's row as the lists read it, the photo as a full URL; an empty user gives a row of ""
     * (a class without teachers).
     */
    private static JSONObject person(Backend b, JSONObject user) {
        JSONObject row = new JSONObject();
        row.put("USERID", field(user, "userid"));
        row.put("USERNAME", field(user, "username"));
        row.put("SEX", field(user, "sex"));
        row.put("PHOTOPATH", b.link(user.getString("photopath")));
        return row;
    }

    private static String field(JSONObject o, String name) {
        return o.getString(name) == null ? "" : o.getString(name);
    }

    private static JSONObject addClass(Backend b, String orgid, String typeid, String name) {
        JSONObject c = new JSONObject();
        c.put("classid", b.nextId());
        c.put("classname", name);
        c.put("orgid", orgid);
        c.put("typeid", typeid);
        b.table("classes").add(c);
        return c;
    }

    private static JSONObject classNamed(Backend b, String orgid, String name) {
        for (JSONObject c : b.rows("classes", "orgid", orgid)) {
            if (c.getString("classname").equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static void leaveClass(JSONObject user) {
        user.put("classid", "");
        user.put("classname", "");
    }

    /** [0, phone, name] of the first of the people (from index from) whose phone has an account, or null. */
    private static JSONArray known(Backend b, JSONArray people, int from, String phoneField) {
        for (int i = from; i < people.size(); i++) {
            JSONObject user = b.row("users", "phone", people.getJSONObject(i).getString(phoneField));
            if (user != null) {
                return Backend.array(0, user.getString("phone"), user.getString("username"));
            }
        }
        return null;
    }
}
