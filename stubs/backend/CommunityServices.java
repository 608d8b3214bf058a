/*
 * Part of the backend stand-in (see Backend): the community area's services, answered as the app's callers read them.
 * Topics (topicTypes, who joined them in topicMembers), posts of a topic or of a class circle (posts: KIND "topic"
 * or "class", CIRCLE = the topic's TID or the class id, ISTOP "1" = pinned), their comments and likes, uploaded pictures
 * (served at /files/ + their path, as the seeded posts' pictures are).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class CommunityServices {

    static final int POSTS_PAGE = 5;
    static final int COMMENTS_PAGE = 10;

    static void register(final Backend b) {
        b.load("seed-community.json");
        for (Object post : b.table("posts")) {
            for (Object path : ((JSONObject) post).getJSONArray("IMAGEPATH")) {
                b.picture("/files/" + path);
            }
        }

        // [pkey] -> every topic, USERID = pkey when the user joined it, else ""
        b.action("com.telnorix.parent.topic.QueryTopicTypeService", p -> {
            JSONArray r = new JSONArray();
            for (Object o : b.table("topicTypes")) {
                JSONObject t = (JSONObject) ((JSONObject) o).clone();
                t.put("USERID", member(b, p.getString(0), t.getString("TID")) == null ? "" : p.getString(0));
                r.add(t);
            }
            return r;
        });
        // [pkey, TID] -> [1] joined, [0] unknown topic or joined already
        b.action("com.telnorix.parent.topic.AddMyTopicService", p -> {
            if (b.row("topicTypes", "TID", p.getString(1)) == null || member(b, p.getString(0), p.getString(1)) != null) {
                return Backend.array(0);
            }
            JSONObject m = new JSONObject();
            m.put("TID", p.getString(1));
            m.put("pkey", p.getString(0));
            b.table("topicMembers").add(m);
            return Backend.array(1);
        });
        // [pkey, TID] -> [1] left, [0] not a member
        b.action("com.telnorix.parent.topic.DelMyTopicService", p -> {
            JSONObject m = member(b, p.getString(0), p.getString(1));
            return Backend.array(m != null && b.table("topicMembers").remove(m) ? 1 : 0);
        });

        // [class id, page, timestamp, pkey, page size] -> [{datacount, timestamp, data, top}]
        b.action("com.telnorix.parent.classcircle.QueryContentListService", p -> {
            List<JSONObject> all = posts(b, "class", p.getString(0), null, p.getString(2));
            List<JSONObject> top = new ArrayList<JSONObject>();
            List<JSONObject> data = new ArrayList<JSONObject>();
            for (JSONObject post : all) {
                (("1".equals(post.getString("ISTOP"))) ? top : data).add(post);
            }
            JSONObject o = new JSONObject();
            o.put("datacount", String.valueOf(data.size()));
            o.put("timestamp", stamp(p.getString(2)));
            o.put("data", page(b, data, p.getIntValue(1), p.getIntValue(4), p.getString(3)));
            o.put("top", p.getIntValue(1) > 1 ? new JSONArray() : page(b, top, 1, top.size(), p.getString(3)));
            JSONArray r = new JSONArray();
            r.add(o);
            return r;
        });
        // [TID, page, timestamp, pkey, page size] -> [post..., timestamp, {"COUNT": n}]
        b.action("com.telnorix.parent.topic.QueryTopicContentListService", p -> {
            List<JSONObject> all = posts(b, "topic", p.getString(0), null, p.getString(2));
            return counted(page(b, all, p.getIntValue(1), p.getIntValue(4), p.getString(3)), stamp(p.getString(2)), all.size());
        });
        // [type (2 class circle, 1 topics), page, timestamp, pkey] -> the user's own posts, as above
        b.action("com.telnorix.common.personcenter.QueryMyTopicListService", p -> {
            List<JSONObject> all = posts(b, kind(p.getIntValue(0)), null, p.getString(3), p.getString(2));
            return counted(page(b, all, p.getIntValue(1), POSTS_PAGE, p.getString(3)), stamp(p.getString(2)), all.size());
        });
        // [type, post id] -> ["1"] deleted (with its comments and likes), ["0"] no such post
        b.action("com.telnorix.common.personcenter.DelMyTopicService", p -> {
            JSONObject post = post(b, p.getString(1), kind(p.getIntValue(0)));
            if (post == null) {
                return Backend.array("0");
            }
            b.table("posts").remove(post);
            b.table("postComments").removeAll(b.rows("postComments", "TCCID", post.getString("TCCID")));
            b.table("postAgrees").removeAll(b.rows("postAgrees", "TCCID", post.getString("TCCID")));
            return Backend.array("1");
        });

        // [post id, page, timestamp] -> [comment..., {"COUNT": n}], newest first
        Backend.Action comments = p -> {
            List<JSONObject> all = new ArrayList<JSONObject>(b.rows("postComments", "TCCID", p.getString(0)));
            all.sort((x, y) -> y.getString("CREATETIME").compareTo(x.getString("CREATETIME")));
            JSONArray r = new JSONArray();
            int from = Math.max(0, p.getIntValue(1) - 1) * COMMENTS_PAGE;
            for (int i = from; i < all.size() && i < from + COMMENTS_PAGE; i++) {
                JSONObject c = (JSONObject) all.get(i).clone();
                c.put("PHOTOPATH", b.link(c.getString("PHOTOPATH")));
                r.add(c);
            }
            JSONObject count = new JSONObject();
            count.put("COUNT", all.size());
            r.add(count);
            return r;
        };
        b.action("com.telnorix.parent.classcircle.QueryCCircleCommentService", comments);
        b.action("com.telnorix.parent.topic.QueryTopicCommentService", comments);

        // [post id, pkey, 1 like / 2 cancel] -> [1] done, [0] no such post or nothing to change
        Backend.Action agree = p -> {
            if (post(b, p.getString(0), null) == null) {
                return Backend.array(0);
            }
            JSONObject mine = null;
            for (JSONObject a : b.rows("postAgrees", "TCCID", p.getString(0))) {
                if (a.getString("pkey").equals(p.getString(1))) {
                    mine = a;
                }
            }
            if (p.getIntValue(2) == 1 && mine == null) {
                JSONObject a = new JSONObject();
                a.put("TCCID", p.getString(0));
                a.put("pkey", p.getString(1));
                b.table("postAgrees").add(a);
                return Backend.array(1);
            }
            return Backend.array(p.getIntValue(2) == 2 && mine != null && b.table("postAgrees").remove(mine) ? 1 : 0);
        };
        b.action("com.telnorix.parent.classcircle.ClassCircleAgreeService", agree);
        b.action("com.telnorix.parent.topic.TopicAgreeService", agree);

        // [post id, pkey, replied comment id or "", replied user or "", content] -> [1] stored, [0] no such post
        Backend.Action comment = p -> {
            JSONObject user = b.row("users", "pkey", p.getString(1));
            if (post(b, p.getString(0), null) == null || user == null) {
                return Backend.array(0);
            }
            JSONObject replied = b.row("postComments", "TCCOMID", p.getString(2));
            JSONObject c = new JSONObject();
            c.put("TCCOMID", b.nextId());
            c.put("TCCID", p.getString(0));
            c.put("CONTENT", p.getString(4));
            c.put("USERID", p.getString(1));
            c.put("REPLYUSERNAME", replied == null ? "" : replied.getString("USERNAME"));
            c.put("CREATETIME", Backend.now());
            author(c, user);
            b.table("postComments").add(c);
            return Backend.array(1);
        };
        b.action("com.telnorix.parent.classcircle.AddClassCircleCommentService", comment);
        b.action("com.telnorix.parent.topic.AddTopicCommentService", comment);
        // [type, comment id] -> ["1"] deleted, ["0"] no such comment
        b.action("com.telnorix.common.personcenter.DelMyCommentService", p -> {
            JSONObject c = b.row("postComments", "TCCOMID", p.getString(1));
            return Backend.array(c != null && b.table("postComments").remove(c) ? "1" : "0");
        });

        // [server folder, file name, Base64 bytes] -> [true] stored (served at /files/folder/name), [false] no bytes
        b.action("com.telnorix.common.UploadTopicPicService", p -> {
            byte[] bytes = Base64.getMimeDecoder().decode(p.getString(2) == null ? "" : p.getString(2));
            if (bytes.length == 0) {
                return Backend.array(false);
            }
            String path = p.getString(0) + "/" + p.getString(1);
            b.upload(path, "/files/" + path, bytes);
            return Backend.array(true);
        });
        // [content id, class id, pkey, text, "folder/a.jpg,..." or "", sync topic TID (optional)]
        //   -> ["1", coins earned]; the post is also put in the topic it is synced to
        b.action("com.telnorix.parent.classcircle.AddClassCircleContent", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(2));
            if (user == null || !addPost(b, p, "class", user)) {
                return Backend.array("0");
            }
            if (p.size() > 5 && b.row("topicTypes", "TID", p.getString(5)) != null) {
                JSONArray synced = (JSONArray) p.clone();
                synced.set(0, p.getString(0) + "-" + p.getString(5));
                synced.set(1, p.getString(5));
                addPost(b, synced, "topic", user);
            }
            int coins = 2;
            user.put("coins", String.valueOf(Integer.parseInt(user.getString("coins")) + coins));
            JSONArray r = Backend.array("1");
            r.add(String.valueOf(coins));
            return r;
        });
        // [content id, TID, pkey, text, "folder/a.jpg,..." or ""] -> ["1"] stored
        b.action("com.telnorix.parent.topic.AddTopicContentService", p -> {
            JSONObject user = b.row("users", "pkey", p.getString(2));
            return Backend.array(user != null && b.row("topicTypes", "TID", p.getString(1)) != null
                    && addPost(b, p, "topic", user) ? "1" : "0");
        });
    }

    private static String kind(int type) {
        return type == 2 ? "class" : "topic";
    }

    /** The first page's time, kept by the app and sent back for the later pages. */
    private static String stamp(String sent) {
        return sent == null || sent.isEmpty() ? Backend.now() : sent;
    }

    private static JSONObject member(Backend b, String pkey, String tid) {
        for (JSONObject m : b.rows("topicMembers", "TID", tid)) {
            if (m.getString("pkey").equals(pkey)) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject post(Backend b, String id, String kind) {
        JSONObject post = b.row("posts", "TCCID", id);
        return post == null || (kind != null && !kind.equals(post.getString("KIND"))) ? null : post;
    }

    /** Posts of one kind, of a circle or of a publisher, published up to the paging time, newest first. */
    private static List<JSONObject> posts(Backend b, String kind, String circle, String publisher, String until) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject post : b.rows("posts", "KIND", kind)) {
            if ((circle == null || circle.equals(post.getString("CIRCLE")))
                    && (publisher == null || publisher.equals(post.getString("PUBUSER")))
                    && (until == null || until.isEmpty() || post.getString("PUBDATETIME").compareTo(until) <= 0)) {
                found.add(post);
            }
        }
        found.sort((x, y) -> y.getString("PUBDATETIME").compareTo(x.getString("PUBDATETIME")));
        return found;
    }

    /** One page of posts as the lists read them: picture urls and the comment, like and own-like counts. */
    private static JSONArray page(Backend b, List<JSONObject> posts, int page, int size, String pkey) {
        JSONArray r = new JSONArray();
        int from = Math.max(0, page - 1) * size;
        for (int i = from; i < posts.size() && i < from + size; i++) {
            JSONObject post = (JSONObject) posts.get(i).clone();
            JSONArray urls = new JSONArray();
            for (Object path : post.getJSONArray("IMAGEPATH")) {
                urls.add(b.url() + "/files/" + path);
            }
            post.put("IMAGEPATH", urls);
            post.put("PHOTOPATH", b.link(post.getString("PHOTOPATH")));
            int own = 0;
            for (JSONObject a : b.rows("postAgrees", "TCCID", post.getString("TCCID"))) {
                own += a.getString("pkey").equals(pkey) ? 1 : 0;
            }
            post.put("COMMENT", counts(b.rows("postComments", "TCCID", post.getString("TCCID")).size()));
            post.put("APPROVAL", counts(b.rows("postAgrees", "TCCID", post.getString("TCCID")).size()));
            post.put("OWNAGREE", counts(own));
            r.add(post);
        }
        return r;
    }

    private static JSONArray counts(int n) {
        JSONObject o = new JSONObject();
        o.put("COUNT", String.valueOf(n));
        return Backend.array(o);
    }

    private static JSONArray counted(JSONArray rows, String stamp, int total) {
        rows.add(stamp);
        JSONObject count = new JSONObject();
        count.put("COUNT", String.valueOf(total));
        rows.add(count);
        return rows;
    }

    private static void author(JSONObject row, JSONObject user) {
        row.put("USERNAME", user.getString("username"));
        row.put("PHOTOPATH", user.getString("photopath"));
        row.put("SEX", user.getString("sex"));
        row.put("USERCLASS", user.getString("userclass"));
    }

    /** Stores a post from a publish request; false when its content id is taken already. */
    private static boolean addPost(Backend b, JSONArray p, String kind, JSONObject user) {
        if (b.row("posts", "TCCID", p.getString(0)) != null) {
            return false;
        }
        JSONObject post = new JSONObject();
        post.put("TCCID", p.getString(0));
        post.put("KIND", kind);
        post.put("CIRCLE", p.getString(1));
        post.put("PUBUSER", p.getString(2));
        post.put("PUBCONTENT", p.getString(3));
        post.put("PUBDATETIME", Backend.now());
        JSONArray paths = new JSONArray();
        for (String path : (p.getString(4) == null ? "" : p.getString(4)).split(",")) {
            if (!path.isEmpty()) {
                paths.add(path);
            }
        }
        post.put("IMAGEPATH", paths);
        post.put("ISTOP", "0");
        author(post, user);
        b.table("posts").add(post);
        return true;
    }
}
