/*
 * Part of the backend stand-in (see Backend): the class area's services, answered as the app's callers read them.
 * Class members (students with their parents, parents' applications, the SMS invites) and the class timetable.
 * Its own data: seed-classes.json (students, parents, applies, courseTerms, courses).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ClassServices {

    /** The coins a teacher earns for each student added or parent invited. */
    static final int COINS_PER_MEMBER = 2;

    static void register(final Backend b) {
        b.load("seed-classes.json");

        // [{classid}] -> the class's students, each with both parents ("" where one is missing)
        b.action("com.telnorix.teacher.classmembers.ClassMembersService", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject s : b.rows("students", "CLASSID", p.getJSONObject(0).getString("classid"))) {
                JSONObject o = new JSONObject(true);
                o.put("STUDENTID", s.getString("STUDENTID"));
                o.put("STUDENTNAME", s.getString("STUDENTNAME"));
                o.put("SEX", s.getString("SEX"));
                parent(b, o, "FATHER", s.getString("FATHERID"));
                parent(b, o, "MOTHER", s.getString("MOTHERID"));
                r.add(o);
            }
            return r;
        });
        // [{classid}] -> the open applications to join the class
        b.action("com.telnorix.teacher.classmembers.ClassMemebersApplyService", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject a : b.rows("applies", "CLASSID", p.getJSONObject(0).getString("classid"))) {
                if ("0".equals(a.getString("STATE"))) {
                    JSONObject o = new JSONObject(true);
                    for (String f : new String[] {"PAID", "STUDENTID", "STUDENTNAME", "PARENTTYPE", "PARENTID"}) {
                        o.put(f, a.getString(f));
                    }
                    r.add(o);
                }
            }
            return r;
        });
        // [{applyids, studentids, classid, action "1" refuse | "2" agree, classname, parentid, teacherid}]
        // -> [the number handled]; agreeing puts the student in the class with the parent as father or mother
        b.action("com.telnorix.teacher.classmembers.HandleParentApplyService", p -> {
            JSONObject q = p.getJSONObject(0);
            boolean agree = "2".equals(q.getString("action"));
            int n = 0;
            for (String paid : q.getString("applyids").split(",")) {
                JSONObject a = b.row("applies", "PAID", paid);
                if (a == null || !"0".equals(a.getString("STATE")) || !a.getString("CLASSID").equals(q.getString("classid"))) {
                    continue;
                }
                a.put("STATE", agree ? "2" : "1");
                if (agree) {
                    JSONObject s = b.row("students", "STUDENTID", a.getString("STUDENTID"));
                    s.put("CLASSID", a.getString("CLASSID"));
                    s.put("妈妈".equals(a.getString("PARENTTYPE")) ? "MOTHERID" : "FATHERID", a.getString("PARENTID"));
                }
                n++;
            }
            JSONArray r = new JSONArray();
            if (n > 0) {
                r.add(n);
            }
            return r;
        });
        // [parentid, speak "0" muted | "1"] -> [1] when the parent is found, else [0]
        b.action("com.telnorix.teacher.classmembers.GagParentService", p -> {
            JSONObject parent = b.row("parents", "PARENTID", p.getString(0));
            if (parent != null) {
                parent.put("SPEAK", p.getString(1));
            }
            JSONArray r = new JSONArray();
            r.add(parent == null ? 0 : 1);
            return r;
        });
        // [studentid] -> [1] when the student is taken out, else [0]
        b.action("com.telnorix.teacher.classmembers.DeleteStudentService", p -> {
            JSONObject s = b.row("students", "STUDENTID", p.getString(0));
            JSONArray r = new JSONArray();
            r.add(s != null && b.table("students").remove(s) ? 1 : 0);
            return r;
        });
        // [{senderuser, receiver}] -> [1]; the attendance reminder is texted to the parent
        b.action("com.telnorix.teacher.classmembers.SendMessageToParentService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONObject m = new JSONObject(true);
            m.put("SENDER", q.getString("senderuser"));
            m.put("PHONE", q.getString("receiver"));
            b.table("attendReminders").add(m);
            JSONArray r = new JSONArray();
            r.add(1);
            return r;
        });
        // [{babyname, babysex, parentsex 1 father | 2 mother, parentname, parentphone, classid, userid (pkey)}]
        // -> [{phone: "repeat"}] when the phone is already registered, else ["1", coins earned]
        b.action("com.telnorix.teacher.classmembers.SaveClassMembersService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONArray r = new JSONArray();
            String phone = q.getString("parentphone");
            if (b.row("parents", "PHONE", phone) != null || b.row("users", "phone", phone) != null) {
                JSONObject o = new JSONObject();
                o.put("phone", "repeat");
                r.add(o);
                return r;
            }
            JSONObject parent = new JSONObject(true);
            parent.put("PARENTID", b.nextId());
            parent.put("NAME", q.getString("parentname"));
            parent.put("PHONE", phone);
            parent.put("SPEAK", "1");
            b.table("parents").add(parent);
            JSONObject s = new JSONObject(true);
            s.put("STUDENTID", b.nextId());
            s.put("STUDENTNAME", q.getString("babyname"));
            s.put("SEX", q.getString("babysex"));
            s.put("CLASSID", q.getString("classid"));
            boolean father = "1".equals(q.getString("parentsex"));
            s.put("FATHERID", father ? parent.getString("PARENTID") : "");
            s.put("MOTHERID", father ? "" : parent.getString("PARENTID"));
            b.table("students").add(s);
            r.add("1");
            r.add(award(b, q.getString("userid"), 1));
            return r;
        });
        // [{parentid}] -> the classes the user is in: [{CLASSID, CLASSNAME, USERNAME}] (a teacher's own class,
        // or a parent's children's classes)
        b.action("com.telnorix.parent.parentuser.QueryParentService", p -> {
            String id = p.getJSONObject(0).getString("parentid");
            JSONArray r = new JSONArray();
            JSONObject user = b.row("users", "userid", id);
            if (user != null) {
                r.add(classRow(b, user.getString("classid"), user.getString("username")));
            }
            JSONObject parent = b.row("parents", "PARENTID", id);
            if (parent != null) {
                for (Object o : b.table("students")) {
                    JSONObject s = (JSONObject) o;
                    if (id.equals(s.getString("FATHERID")) || id.equals(s.getString("MOTHERID"))) {
                        r.add(classRow(b, s.getString("CLASSID"), parent.getString("NAME")));
                    }
                }
            }
            return r;
        });
        // [{to, mobiles, name, principal, kindgarden}] -> [1]; the invitation is texted to the phone
        b.action("com.telnorix.common.util.SendTextService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONObject m = new JSONObject(true);
            m.put("TO", q.getString("to"));
            m.put("PHONE", q.getString("mobiles"));
            m.put("NAME", q.getString("name"));
            b.table("smsInvites").add(m);
            JSONArray r = new JSONArray();
            r.add(1);
            return r;
        });
        // [{teacherid (pkey), classid, teachername, parents: [{cellphone, inviationname}]}]
        // -> ["ID REPEAT", phone, name] when one is already a user, else ["SUCCESS", {anqb: coins earned}]
        b.action("com.telnorix.parent.parentreg.SaveMultInvivationParentService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONArray parents = q.getJSONArray("parents");
            JSONArray r = new JSONArray();
            for (Object o : parents) {
                JSONObject c = (JSONObject) o;
                String phone = c.getString("cellphone");
                if (b.row("parents", "PHONE", phone) != null || b.row("users", "phone", phone) != null) {
                    r.add("ID REPEAT");
                    r.add(phone);
                    r.add(c.getString("inviationname"));
                    return r;
                }
            }
            for (Object o : parents) {
                JSONObject c = (JSONObject) o;
                JSONObject invite = new JSONObject(true);
                invite.put("PHONE", c.getString("cellphone"));
                invite.put("NAME", c.getString("inviationname"));
                invite.put("CLASSID", q.getString("classid"));
                invite.put("TEACHERID", q.getString("teacherid"));
                b.table("parentInvites").add(invite);
            }
            JSONObject coins = new JSONObject();
            coins.put("anqb", award(b, q.getString("teacherid"), parents.size()));
            r.add("SUCCESS");
            r.add(coins);
            return r;
        });

        // [{amount}] -> [{currentDay "1".."5" (a weekend gives Monday), year, semester}] of the current term
        b.action("com.telnorix.parent.badaycourse.GetWeekDateService", p -> {
            int day = LocalDate.now().getDayOfWeek().getValue();
            JSONArray terms = b.table("courseTerms");
            JSONObject term = terms.getJSONObject(terms.size() - 1);
            JSONObject o = new JSONObject(true);
            o.put("currentDay", String.valueOf(day > 5 ? 1 : day));
            o.put("year", term.getString("YEAR"));
            o.put("semester", term.getString("SEMESTER"));
            JSONArray r = new JSONArray();
            r.add(o);
            return r;
        });
        // [{year, semeaster, orgid, classid, week}] -> the day's courses, morning first, by period
        b.action("com.telnorix.parent.badaycourse.QueryBabyCourseService", p -> {
            JSONObject q = p.getJSONObject(0);
            List<JSONObject> day = dayCourses(b, q, q.getString("week"));
            day.sort((x, y) -> x.getString("MN").equals(y.getString("MN"))
                    ? Integer.parseInt(x.getString("NODEBNUM")) - Integer.parseInt(y.getString("NODEBNUM"))
                    : x.getString("MN").compareTo(y.getString("MN")));
            JSONArray r = new JSONArray();
            for (JSONObject c : day) {
                JSONObject o = new JSONObject(true);
                for (String f : new String[] {"CCID", "WEEK", "MN", "NODEBNUM", "COURSENAME", "COURSECONTENT"}) {
                    o.put(f, c.getString(f));
                }
                r.add(o);
            }
            return r;
        });
        // [{orgid, classid, year, semeaster}, {week, mn, nobenum, cname, ccontent}, ...] -> [the number saved];
        // the rows replace the courses of their day
        b.action("com.telnorix.parent.badaycourse.AddBabyCourseService", p -> {
            JSONObject q = p.getJSONObject(0);
            JSONArray r = new JSONArray();
            if (p.size() < 2) {
                r.add("-1");
                return r;
            }
            b.table("courses").removeAll(dayCourses(b, q, p.getJSONObject(1).getString("week")));
            for (int i = 1; i < p.size(); i++) {
                JSONObject c = p.getJSONObject(i);
                JSONObject course = new JSONObject(true);
                course.put("CCID", b.nextId());
                course.put("ORGID", q.getString("orgid"));
                course.put("CLASSID", q.getString("classid"));
                course.put("YEAR", q.getString("year"));
                course.put("SEMESTER", q.getString("semeaster"));
                course.put("WEEK", c.getString("week"));
                course.put("MN", c.getString("mn"));
                course.put("NODEBNUM", c.getString("nobenum"));
                course.put("COURSENAME", c.getString("cname"));
                course.put("COURSECONTENT", c.getString("ccontent"));
                b.table("courses").add(course);
            }
            r.add(String.valueOf(p.size() - 1));
            return r;
        });
        // [{orgid, classid, year, semeaster, week, ccid, mn}] -> ["1"] when the course is taken out, else ["-1"];
        // the half-day's other courses are numbered again from 1, as the edit screen shows them
        b.action("com.telnorix.parent.badaycourse.DeleteBabyCourseContentService", p -> {
            JSONObject q = p.getJSONObject(0);
            boolean removed = false;
            for (Iterator<JSONObject> it = dayCourses(b, q, q.getString("week")).iterator(); it.hasNext(); ) {
                JSONObject c = it.next();
                if (c.getString("CCID").equals(q.getString("ccid")) && c.getString("MN").equals(q.getString("mn"))) {
                    removed = b.table("courses").remove(c);
                }
            }
            List<JSONObject> half = dayCourses(b, q, q.getString("week"));
            half.removeIf(c -> !c.getString("MN").equals(q.getString("mn")));
            half.sort((x, y) -> Integer.parseInt(x.getString("NODEBNUM")) - Integer.parseInt(y.getString("NODEBNUM")));
            for (int i = 0; i < half.size(); i++) {
                half.get(i).put("NODEBNUM", String.valueOf(i + 1));
            }
            JSONArray r = new JSONArray();
            r.add(removed ? "1" : "-1");
            return r;
        });
    }

    /** Puts NAME, NAMEID, NAMEPHONE and NAMESPEAK of the parent (all "" when there is none). */
    private static void parent(Backend b, JSONObject o, String prefix, String id) {
        JSONObject parent = id == null || id.isEmpty() ? null : b.row("parents", "PARENTID", id);
        o.put(prefix + "ID", parent == null ? "" : parent.getString("PARENTID"));
        o.put(prefix, parent == null ? "" : parent.getString("NAME"));
        o.put(prefix + "PHONE", parent == null ? "" : parent.getString("PHONE"));
        o.put(prefix + "SPEAK", parent == null ? "" : parent.getString("SPEAK"));
    }

    private static JSONObject classRow(Backend b, String classid, String username) {
        JSONObject teacher = classid == null || classid.isEmpty() ? null : b.row("users", "classid", classid);
        JSONObject o = new JSONObject(true);
        o.put("CLASSID", classid == null ? "" : classid);
        o.put("CLASSNAME", teacher == null ? "" : teacher.getString("classname"));
        o.put("USERNAME", username);
        return o;
    }

    /** The courses of one class, term and day. */
    private static List<JSONObject> dayCourses(Backend b, JSONObject q, String week) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : b.rows("courses", "CLASSID", q.getString("classid"))) {
            if (c.getString("YEAR").equals(q.getString("year")) && c.getString("SEMESTER").equals(q.getString("semeaster"))
                    && c.getString("WEEK").equals(week)) {
                found.add(c);
            }
        }
        return found;
    }

    /** Adds the coins for n members to the teacher (by pkey) and returns them. */
    private static int award(Backend b, String pkey, int n) {
        JSONObject user = b.row("users", "pkey", pkey);
        if (user == null) {
            return 0;
        }
        int coins = COINS_PER_MEMBER * n;
        user.put("coins", String.valueOf(Integer.parseInt(user.getString("coins")) + coins));
        return coins;
    }
}
