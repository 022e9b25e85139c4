// API server replacement for the app's server (which can't be had): the community (forum) handlers.
//
// Tables (seed/forum.json; all values text unless noted):
//   forumThreads   id, createClientId (author's user id), content, imgs (array of image names), createTime,
//                  forumId, name
//   forumComments  id, threadsId, parentId ("" for a comment on the post, else the comment replied to),
//                  clientId (writer), pClientUserId (the user replied to, "" if none), content, createTime
//   forumPraise    commentId, userId: one row per like of a comment
//   collections    userId, dataId, type: type "1" = a post (shared with the course area, which also
//                  registers DelCollectApi for every type)
// Counts are not stored: collectCount, commentsCount (comments and replies), praiseCount and commontCount
// (replies to a comment) are counted from those tables when answered.
// ForumListApi type "1" lists only the posts of clientUserId ("my posts"); any other type lists all.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class ForumApi {
    private static final String V1 = "/wwb_api/api/v1/forum/";

    static void register(ApiServer s) {
        Store st = s.store;
        s.on(V1 + "ForumListApi", c -> {
            JsonObject u = c.user();
            String owner = c.str("clientUserId").isEmpty() ? id(u) : c.str("clientUserId");
            boolean mine = "1".equals(c.str("type"));
            String key = c.str("key").trim().toLowerCase();
            List<JsonObject> rows = newestFirst(rows(st, "forumThreads", t ->
                    (!mine || owner.equals(text(t, "createClientId")))
                            && (key.isEmpty() || text(t, "content").toLowerCase().contains(key))));
            JsonArray list = new JsonArray();
            for (JsonObject t : page(rows, c)) {
                list.add(thread(st, t, id(u)));
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
        s.on(V1 + "ForumDetailApi", c -> {
            JsonObject u = c.user();
            JsonObject t = thread(st, c.str("id"));
            JsonArray list = new JsonArray();
            for (JsonObject m : newestFirst(rows(st, "forumComments", m ->
                    text(m, "threadsId").equals(text(t, "id")) && text(m, "parentId").isEmpty()))) {
                list.add(comment(st, m, id(u)));
            }
            JsonObject b = new JsonObject();
            b.add("forumThreadsVo", thread(st, t, id(u)));
            b.add("list", list);
            return b;
        });
        s.on(V1 + "AddForumThreadsApi", c -> {
            JsonObject u = c.user();
            if (c.str("content").trim().isEmpty()) {
                throw new Fail("请填写您想发布的问题");
            }
            JsonArray imgs = new JsonArray();
            for (String n : c.str("imgs").split(",")) {
                if (!n.trim().isEmpty()) {
                    imgs.add(n.trim());
                }
            }
            JsonObject t = new JsonObject();
            t.addProperty("id", st.nextId());
            t.addProperty("createClientId", id(u));
            t.addProperty("content", c.str("content"));
            t.add("imgs", imgs);
            t.addProperty("createTime", now());
            t.addProperty("forumId", "1");
            t.addProperty("name", "");
            st.table("forumThreads").add(t);
            return null;
        });
        s.on(V1 + "ForumThreadsCommentListApi", c -> {
            JsonObject u = c.user();
            String tid = thread(st, c.str("threadsId")).get("id").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject m : page(newestFirst(rows(st, "forumComments", m ->
                    text(m, "threadsId").equals(tid) && text(m, "parentId").isEmpty())), c)) {
                list.add(comment(st, m, id(u)));
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
        // The replies to one comment, oldest first.
        s.on(V1 + "ForumThreadsCommentDetailApi", c -> {
            JsonObject u = c.user();
            String pid = c.str("parentId");
            if (st.find("forumComments", "id", pid) == null) {
                throw new Fail("评论不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject m : page(rows(st, "forumComments", m -> text(m, "parentId").equals(pid)), c)) {
                list.add(comment(st, m, id(u)));
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
        s.on(V1 + "AddForumCommentApi", c -> {
            JsonObject u = c.user();
            String tid = thread(st, c.str("threadsId")).get("id").getAsString();
            String pid = c.str("parentId");
            if (!pid.isEmpty() && st.find("forumComments", "id", pid) == null) {
                throw new Fail("评论不存在");
            }
            if (c.str("content").trim().isEmpty()) {
                throw new Fail("请输入您想评论的内容");
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", st.nextId());
            m.addProperty("threadsId", tid);
            m.addProperty("parentId", pid);
            m.addProperty("clientId", id(u));
            m.addProperty("pClientUserId", c.str("pClientUserId"));
            m.addProperty("content", c.str("content"));
            m.addProperty("createTime", now());
            st.table("forumComments").add(m);
            return null;
        });
        s.on(V1 + "AddForumCommentPraiseApi", c -> {
            JsonObject u = c.user();
            String cid = c.str("commentId");
            if (st.find("forumComments", "id", cid) == null) {
                throw new Fail("评论不存在");
            }
            if (praised(st, cid, id(u))) {
                throw new Fail("您已经点过赞了");
            }
            JsonObject p = new JsonObject();
            p.addProperty("commentId", cid);
            p.addProperty("userId", id(u));
            st.table("forumPraise").add(p);
            return null;
        });
        s.on("/wwb_api/api/AddForumFavorite", c -> {
            JsonObject u = c.user();
            String tid = thread(st, c.str("threadId")).get("id").getAsString();
            if (collected(st, tid, id(u))) {
                throw new Fail("您已经收藏过了");
            }
            JsonObject r = new JsonObject();
            r.addProperty("userId", id(u));
            r.addProperty("dataId", tid);
            r.addProperty("type", "1");
            st.table("collections").add(r);
            return null;
        });
        // Only the author may delete a post; its comments, likes and collections go with it.
        s.on("/wwb_api/api/DelForumApi", c -> {
            JsonObject u = c.user();
            JsonObject t = thread(st, c.str("id"));
            if (!id(u).equals(text(t, "createClientId"))) {
                throw new Fail("只能删除自己的帖子");
            }
            String tid = text(t, "id");
            List<String> gone = new ArrayList<>();
            for (JsonObject m : rows(st, "forumComments", m -> text(m, "threadsId").equals(tid))) {
                gone.add(text(m, "id"));
            }
            remove(st, "forumThreads", x -> x == t);
            remove(st, "forumComments", m -> text(m, "threadsId").equals(tid));
            remove(st, "forumPraise", p -> gone.contains(text(p, "commentId")));
            remove(st, "collections", r -> "1".equals(text(r, "type")) && tid.equals(text(r, "dataId")));
            return null;
        });
    }

    /**
     * DelCommentPraiseApi with type "1" (a forum comment), dispatched here by the course area: the
     * caller's like of commentId is taken back.
     */
    static Object delCommentPraise(Call c, Store st) throws Fail {
        JsonObject u = c.user();
        String cid = c.str("commentId");
        if (!praised(st, cid, id(u))) {
            throw new Fail("您还没有点赞");
        }
        remove(st, "forumPraise", p -> cid.equals(text(p, "commentId")) && id(u).equals(text(p, "userId")));
        return null;
    }

    /** A post as RequesterForumListApi.List, with its author and counts (also MineApi's collected posts). */
    static JsonObject thread(Store st, JsonObject t, String me) {
        String tid = text(t, "id");
        JsonObject o = t.deepCopy();
        author(st, o, text(t, "createClientId"), "");
        o.addProperty("collectCount", String.valueOf(rows(st, "collections", r ->
                "1".equals(text(r, "type")) && tid.equals(text(r, "dataId"))).size()));
        o.addProperty("commentsCount", String.valueOf(rows(st, "forumComments", m ->
                tid.equals(text(m, "threadsId"))).size()));
        o.addProperty("isCollect", collected(st, tid, me));
        return o;
    }

    /** A comment or reply as the comment requesters' List, with writer, replied-to user and counts. */
    private static JsonObject comment(Store st, JsonObject m, String me) {
        String cid = text(m, "id");
        JsonObject o = m.deepCopy();
        author(st, o, text(m, "clientId"), "");
        if (!text(m, "pClientUserId").isEmpty()) {
            author(st, o, text(m, "pClientUserId"), "p");
        }
        o.addProperty("praiseCount", String.valueOf(rows(st, "forumPraise", p ->
                cid.equals(text(p, "commentId"))).size()));
        o.addProperty("isPraise", praised(st, cid, me));
        o.addProperty("commontCount", String.valueOf(rows(st, "forumComments", r ->
                cid.equals(text(r, "parentId"))).size()));
        return o;
    }

    /** Copies the user's nickName, icon, isMember (and city for a post's author) under the prefix. */
    private static void author(Store st, JsonObject o, String userId, String prefix) {
        JsonObject u = st.find("user", "id", userId);
        if (u == null) {
            return;
        }
        o.addProperty(prefix.isEmpty() ? "nickName" : "pNickName", text(u, "nickName"));
        o.addProperty(prefix.isEmpty() ? "icon" : "pIcon", text(u, "icon"));
        o.addProperty(prefix.isEmpty() ? "isMember" : "pIsMember", u.has("isMember") && u.get("isMember").getAsBoolean());
        if (prefix.isEmpty()) {
            o.addProperty("city", text(u, "city"));
        }
    }

    private static JsonObject thread(Store st, String id) throws Fail {
        JsonObject t = st.find("forumThreads", "id", id);
        if (t == null) {
            throw new Fail("帖子不存在");
        }
        return t;
    }

    private static boolean collected(Store st, String tid, String userId) {
        return !rows(st, "collections", r -> "1".equals(text(r, "type")) && tid.equals(text(r, "dataId"))
                && userId.equals(text(r, "userId"))).isEmpty();
    }

    private static boolean praised(Store st, String cid, String userId) {
        return !rows(st, "forumPraise", p -> cid.equals(text(p, "commentId")) && userId.equals(text(p, "userId"))).isEmpty();
    }

    private static List<JsonObject> rows(Store st, String table, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.table(table)) {
            if (e.isJsonObject() && f.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static void remove(Store st, String table, Predicate<JsonObject> f) {
        JsonArray a = st.table(table);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).isJsonObject() && f.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
            }
        }
    }

    /** By createTime, newest first; among equal times the later added first. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        Collections.reverse(rows);
        rows.sort((a, b) -> text(b, "createTime").compareTo(text(a, "createTime")));
        return rows;
    }

    /** The page asked for by page (from 1) and pageSize; all rows when pageSize is not set. */
    private static List<JsonObject> page(List<JsonObject> rows, Call c) {
        int size = c.num("pageSize", 0);
        if (size <= 0) {
            return rows;
        }
        int from = (Math.max(c.num("page", 1), 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static String id(JsonObject u) {
        return text(u, "id");
    }

    private static String text(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
