/*
 * Part of the backend stand-in (see Backend): log in, the version check and the Me tab's header,
 * the video games, and the shell's plain-HTTP pages: the seeded users' photos and video games' pictures,
 * the upload servlet (files kept by Backend.upload), the APK download and the message delete.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShellServices {

    static final String[] USER_FIELDS = {"pkey", "username", "userid", "orgid", "orgname", "email", "adminid",
            "staffno", "sex", "course", "photopath", "userclass", "postid", "postname", "classid", "password",
            "serverAddress", "welcomeWord", "classname"};

    /** The ";"-joined user record that UserInfo.saveUserInfo reads, the photo as a full URL. */
    public static String userRecord(Backend b, JSONObject user) {
        StringBuilder s = new StringBuilder();
        for (String f : USER_FIELDS) {
            String v = "photopath".equals(f) ? b.link(user.getString(f)) : user.getString(f);
            s.append(v == null ? "" : v).append(';');
        }
        return s.append("end").toString();
    }

    /** The bytes served for an APK download. */
    public static final byte[] APK = "PK\u0003\u0004 stand-in apk".getBytes(StandardCharsets.ISO_8859_1);

    static void register(final Backend b) {
        b.load("seed-shell.json");
        // [phone, password, "1"] -> [user record], or [] when they don't match
        b.action("com.telnorix.common.LoginService", p -> {
            JSONObject user = b.row("users", "phone", p.getString(0));
            JSONArray r = new JSONArray();
            if (user != null && user.getString("password").equals(p.getString(1))) {
                r.add(userRecord(b, user));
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
        for (Object v : b.table("versions")) {
            b.page(((JSONObject) v).getString("APPURL"), (q, body, type) -> APK);
        }
        // [pkey] -> [{PHOTOPATH, notice, aqb}]
        b.action("com.telnorix.teacher.personcenter.QueryTeacherPhoto", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(0));
            JSONArray r = new JSONArray();
            if (user != null) {
                JSONObject o = new JSONObject();
                o.put("PHOTOPATH", b.link(user.getString("photopath")));
                o.put("notice", b.rows("messages", "userid", user.getString("userid")).size());
                o.put("aqb", user.getString("coins"));
                r.add(o);
            }
            return r;
        });
        // [] -> every video game (the app puts its host before IMAGEPATH, which is served here)
        b.action("com.telnorix.parent.videogame.QueryVideoGameService", p -> new JSONArray(b.table("videogames")));
        for (Object v : b.table("videogames")) {
            b.picture(((JSONObject) v).getString("IMAGEPATH"));
        }
        for (Object u : b.table("users")) {
            if (!((JSONObject) u).getString("photopath").isEmpty()) {
                b.picture(((JSONObject) u).getString("photopath"));
            }
        }
        // multipart form: path (folder), filename, file -> stored as path+filename, then served there
        b.page("/FileServlet", (q, body, type) -> {
            Map<String, byte[]> form = multipart(body, type);
            if (form.get("file") == null || form.get("file").length == 0 || form.get("filename") == null) {
                return null;
            }
            String path = new String(form.get("path"), StandardCharsets.UTF_8)
                    + new String(form.get("filename"), StandardCharsets.UTF_8);
            b.upload(path, path, form.get("file"));
            return path.getBytes(StandardCharsets.UTF_8);
        });
        // msgid (+ userid) or id -> the user's message with that ID removed; [1] or [0]
        b.page("/phone/deleteMessage.action", (q, body, type) -> {
            String id = q.containsKey("msgid") ? q.get("msgid") : q.get("id");
            JSONObject m = b.row("messages", "ID", id);
            boolean ok = m != null && (!q.containsKey("userid") || q.get("userid").equals(m.getString("userid")))
                    && b.table("messages").remove(m);
            return ("[" + (ok ? 1 : 0) + "]").getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The fields of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return form;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, partStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            form.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
