/*
 * Part of the backend stand-in (see Backend): the attendance area's services, answered as the app's callers read them.
 * Tables (seed-attendance.json): att_days (the school calendar), att_classes, att_students, att_records (one taken
 * day of a class: AID), att_details (one student's day of a record) and att_leaves (absences, by teachers or parents).
 * With no day or month given, the services take the newest school day of the calendar.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

class AttendanceServices {

    static final String P = "com.telnorix.teacher.Attendance.";
    static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    static final String[] LEAVE_FIELDS = {"LREASON", "ISDOCTOR", "RESULT", "HOSPITAL", "ISINFECTION", "DEALMETHOD",
            "SYMPTOM", "CHECKMETHOD", "LREMARK", "STARTDATETIME", "ENDDATETIME"};

    static void register(final Backend b) {
        b.load("seed-attendance.json");

        // [orgid, classid, "", ""] -> the school days, newest first: {O_DATE, O_WEEK, AID ("" = not taken), TOTAL}
        b.action(P + "SelectAttendanceDateListService", p -> {
            JSONArray r = new JSONArray();
            if (classOf(b, p.getString(0), p.getString(1)) == null) {
                return r;
            }
            List<String> days = days(b);
            for (int i = days.size() - 1; i >= 0; i--) {
                String date = days.get(i);
                JSONObject record = record(b, p.getString(1), date);
                JSONObject o = new JSONObject();
                o.put("O_DATE", date);
                o.put("O_WEEK", WEEK[LocalDate.parse(date).getDayOfWeek().getValue() - 1]);
                o.put("AID", record == null ? "" : record.getString("AID"));
                o.put("TOTAL", record == null ? "" : "出勤：" + count(b, record, "1") + "  缺勤：" + count(b, record, "0"));
                r.add(o);
            }
            return r;
        });

        // [orgid, classid, date] -> one row a student of the class: the day as saved, or the leaves that cover it
        b.action(P + "SelectStudentsListService", p -> {
            JSONArray r = new JSONArray();
            if (classOf(b, p.getString(0), p.getString(1)) != null) {
                for (JSONObject student : b.rows("att_students", "CLASSID", p.getString(1))) {
                    r.add(dayRow(b, student, p.getString(2), true));
                }
            }
            return r;
        });

        // [the edited rows] -> [rows saved, AID, coins earned]; [] when a row names no student of a class or day
        b.action(P + "SaveAttendanceService", p -> {
            for (int i = 0; i < p.size(); i++) {
                JSONObject row = p.getJSONObject(i);
                JSONObject student = b.row("att_students", "STUDENTID", row.getString("STUDENTID"));
                if (student == null || !student.getString("CLASSID").equals(row.getString("CLASSID"))
                        || !days(b).contains(row.getString("DATE"))) {
                    return new JSONArray();
                }
            }
            JSONObject record = null;
            for (int i = 0; i < p.size(); i++) {
                JSONObject row = p.getJSONObject(i);
                String date = row.getString("DATE");
                record = record(b, row.getString("CLASSID"), date);
                if (record == null) {
                    record = new JSONObject();
                    record.put("AID", b.nextId());
                    record.put("CLASSID", row.getString("CLASSID"));
                    record.put("DATE", date);
                    b.table("att_records").add(record);
                }
                JSONObject detail = detail(b, record.getString("AID"), row.getString("STUDENTID"));
                if (detail == null) {
                    detail = new JSONObject();
                    detail.put("AID", record.getString("AID"));
                    detail.put("STUDENTID", row.getString("STUDENTID"));
                    detail.put("DATE", date);
                    b.table("att_details").add(detail);
                }
                boolean absent = "0".equals(row.getString("ISATTENDANCE"));
                String leaveid = absent ? text(row, "LEAVEID") : "";
                if (absent && !text(row, "LREASON").isEmpty()) {
                    JSONObject leave = leaveid.isEmpty() ? null : b.row("att_leaves", "LEAVEID", leaveid);
                    if (leave == null) {
                        leave = new JSONObject();
                        leave.put("LEAVEID", leaveid = b.nextId());
                        leave.put("STUDENTID", row.getString("STUDENTID"));
                        leave.put("CREATOR", text(row, "CREATOR"));
                        b.table("att_leaves").add(leave);
                    }
                    // Only its creator changes a leave; a parent's leave is just linked to the day.
                    if (leave.getString("CREATOR").equals(text(row, "CREATOR"))) {
                        for (String f : LEAVE_FIELDS) {
                            leave.put(f, text(row, f));
                        }
                        if (leave.getString("STARTDATETIME").isEmpty()) {
                            leave.put("STARTDATETIME", date);
                            leave.put("ENDDATETIME", date);
                        }
                    }
                }
                detail.put("ISATTENDANCE", absent ? "0" : "1");
                detail.put("REASON", absent ? text(row, "REASON") : "");
                detail.put("REMARK", text(row, "REMARK"));
                detail.put("LEAVEID", leaveid);
            }
            JSONArray r = new JSONArray();
            r.add(String.valueOf(p.size()));
            r.add(record == null ? "" : record.getString("AID"));
            r.add(0);
            return r;
        });

        // [studentid, date] -> the student's leaves that cover the day, newest first
        b.action(P + "SelectLeaveService", p -> {
            JSONArray r = new JSONArray();
            List<JSONObject> leaves = leaves(b, p.getString(0), p.getString(1));
            for (int i = leaves.size() - 1; i >= 0; i--) {
                r.add(leaves.get(i));
            }
            return r;
        });

        // [orgid, classid, month or null, n or null] -> per student {MONTH, STUDENTID, STUDENTNAME, DAYS present}
        b.action(P + "SelectAttendanceTotalService", p -> {
            JSONArray r = new JSONArray();
            if (classOf(b, p.getString(0), p.getString(1)) == null) {
                return r;
            }
            String month = month(b, p.getString(2), p.getString(3));
            for (JSONObject student : b.rows("att_students", "CLASSID", p.getString(1))) {
                int days = 0;
                boolean any = false;
                for (JSONObject d : b.rows("att_details", "STUDENTID", student.getString("STUDENTID"))) {
                    if (d.getString("DATE").startsWith(month + "-")) {
                        any = true;
                        days += "1".equals(d.getString("ISATTENDANCE")) ? 1 : 0;
                    }
                }
                JSONObject o = new JSONObject();
                o.put("MONTH", month);
                o.put("STUDENTID", student.getString("STUDENTID"));
                o.put("STUDENTNAME", student.getString("STUDENTNAME"));
                o.put("DAYS", any ? String.valueOf(days) : "");
                r.add(o);
            }
            return r;
        });

        // [studentid, month, n or null] -> [{STUDENTNAME, PHOTOPATH, SEX, MONTH}, then each taken day of the month]
        b.action(P + "SelectStudentAttendanceService", p -> {
            JSONArray r = new JSONArray();
            JSONObject student = b.row("att_students", "STUDENTID", p.getString(0));
            if (student == null) {
                return r;
            }
            String month = month(b, p.getString(1), p.getString(2));
            JSONObject head = new JSONObject();
            head.put("STUDENTNAME", student.getString("STUDENTNAME"));
            head.put("PHOTOPATH", b.link(student.getString("PHOTOPATH")));
            head.put("SEX", student.getString("SEX"));
            head.put("MONTH", month);
            r.add(head);
            for (String date : days(b)) {
                if (date.startsWith(month + "-") && record(b, student.getString("CLASSID"), date) != null) {
                    JSONObject row = dayRow(b, student, date, false);
                    row.put("ATTDATETIME", date);
                    r.add(row);
                }
            }
            return r;
        });

        // [orgid, date or "", n or ""] -> [{DATE, ATT, ABS, RATIO, CLASSID ""} for the school, then per class by
        // CLASSTYPE {CLASSID, CLASSNAME, CLASSTYPE, AID, ATT, ABS, RATIO}]
        b.action(P + "SelectClassAttendanceService", p -> {
            String date = p.getString(1) == null || p.getString(1).isEmpty() ? last(days(b)) : p.getString(1);
            if (p.getString(2) != null && !p.getString(2).isEmpty()) {
                date = LocalDate.parse(date).plusDays(Integer.parseInt(p.getString(2))).toString();
            }
            List<JSONObject> classes = b.rows("att_classes", "ORGID", p.getString(0));
            classes.sort((x, y) -> x.getString("CLASSTYPE").compareTo(y.getString("CLASSTYPE")));
            JSONArray r = new JSONArray();
            JSONObject total = new JSONObject();
            r.add(total);
            int att = 0;
            int abs = 0;
            boolean any = false;
            for (JSONObject c : classes) {
                JSONObject record = record(b, c.getString("CLASSID"), date);
                JSONObject o = new JSONObject();
                o.put("CLASSID", c.getString("CLASSID"));
                o.put("CLASSNAME", c.getString("CLASSNAME"));
                o.put("CLASSTYPE", c.getString("CLASSTYPE"));
                o.put("AID", record == null ? "" : record.getString("AID"));
                int a = record == null ? 0 : count(b, record, "1");
                int s = record == null ? 0 : count(b, record, "0");
                put(o, record != null, a, s);
                r.add(o);
                any |= record != null;
                att += a;
                abs += s;
            }
            total.put("DATE", date);
            total.put("CLASSID", "");
            put(total, any, att, abs);
            return r;
        });
    }

    static void put(JSONObject o, boolean taken, int att, int abs) {
        o.put("ATT", taken ? String.valueOf(att) : "");
        o.put("ABS", taken ? String.valueOf(abs) : "");
        o.put("RATIO", taken && att + abs > 0 ? Math.round(att * 100.0 / (att + abs)) + "%" : "");
    }

    /** A student's day as the list and the month calendar show it, with the leave it carries. */
    static JSONObject dayRow(Backend b, JSONObject student, String date, boolean withLeaves) {
        JSONObject o = new JSONObject();
        for (String f : new String[]{"STUDENTID", "STUDENTNAME", "SEX", "AGE", "CLASSID"}) {
            o.put(f, student.getString(f));
        }
        o.put("DATE", date);
        for (String f : new String[]{"ISATTENDANCE", "REASON", "REMARK", "LEAVEID", "CREATOR"}) {
            o.put(f, "");
        }
        for (String f : LEAVE_FIELDS) {
            o.put(f, "");
        }
        JSONObject record = record(b, student.getString("CLASSID"), date);
        JSONObject detail = record == null ? null : detail(b, record.getString("AID"), student.getString("STUDENTID"));
        JSONObject leave = null;
        if (detail != null) {
            o.put("ISATTENDANCE", detail.getString("ISATTENDANCE"));
            o.put("REASON", detail.getString("REASON"));
            o.put("REMARK", detail.getString("REMARK"));
            leave = detail.getString("LEAVEID").isEmpty() ? null : b.row("att_leaves", "LEAVEID", detail.getString("LEAVEID"));
        } else if (withLeaves) {
            // A day not taken yet shows the leaves a parent or teacher gave for it.
            List<JSONObject> leaves = leaves(b, student.getString("STUDENTID"), date);
            leave = leaves.isEmpty() ? null : leaves.get(leaves.size() - 1);
            if (leave != null) {
                o.put("ISATTENDANCE", "0");
                o.put("REASON", ("1".equals(leave.getString("LREASON")) ? "因病" : "因事")
                        + (leave.getString("SYMPTOM").isEmpty() ? "" : "," + leave.getString("SYMPTOM")));
            }
        }
        if (leave != null) {
            o.put("LEAVEID", leave.getString("LEAVEID"));
            o.put("CREATOR", leave.getString("CREATOR"));
            for (String f : LEAVE_FIELDS) {
                o.put(f, leave.getString(f));
            }
        }
        return o;
    }

    static JSONObject classOf(Backend b, String orgid, String classid) {
        JSONObject c = b.row("att_classes", "CLASSID", classid);
        return c != null && c.getString("ORGID").equals(orgid) ? c : null;
    }

    static List<String> days(Backend b) {
        List<String> days = new ArrayList<String>();
        for (Object o : b.table("att_days")) {
            days.add(((JSONObject) o).getString("DATE"));
        }
        days.sort(null);
        return days;
    }

    static String last(List<String> days) {
        return days.get(days.size() - 1);
    }

    /** "yyyy-MM" shifted by n months; no month means the newest school day's. */
    static String month(Backend b, String month, String n) {
        YearMonth m = YearMonth.parse(month == null || month.isEmpty() ? last(days(b)).substring(0, 7) : month);
        return (n == null || n.isEmpty() ? m : m.plusMonths(Integer.parseInt(n))).toString();
    }

    static JSONObject record(Backend b, String classid, String date) {
        for (JSONObject r : b.rows("att_records", "CLASSID", classid)) {
            if (r.getString("DATE").equals(date)) {
                return r;
            }
        }
        return null;
    }

    static JSONObject detail(Backend b, String aid, String studentid) {
        for (JSONObject d : b.rows("att_details", "AID", aid)) {
            if (d.getString("STUDENTID").equals(studentid)) {
                return d;
            }
        }
        return null;
    }

    static int count(Backend b, JSONObject record, String isattendance) {
        int n = 0;
        for (JSONObject d : b.rows("att_details", "AID", record.getString("AID"))) {
            n += isattendance.equals(d.getString("ISATTENDANCE")) ? 1 : 0;
        }
        return n;
    }

    /** The student's leaves whose days cover the date, oldest first. */
    static List<JSONObject> leaves(Backend b, String studentid, String date) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject l : b.rows("att_leaves", "STUDENTID", studentid)) {
            if (l.getString("STARTDATETIME").compareTo(date) <= 0 && l.getString("ENDDATETIME").compareTo(date) >= 0) {
                found.add(l);
            }
        }
        return found;
    }

    static String text(JSONObject row, String field) {
        return row.getString(field) == null ? "" : row.getString(field);
    }
}
