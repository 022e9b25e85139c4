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
// Likes, collecting and the comment lists, replies and counts are the course area's routines (CourseApi),
// which also answers DelCommentPraiseApi type "1" (a forum comment) and DelCollectApi.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static apiserver.Store.each;
import static apiserver.Store.id;
import static apiserver.Store.newestFirst;
import static apiserver.Store.now;
import static apiserver.Store.obj;
import static apiserver.Store.text;

final class ForumApi {
    private static final String FORUM = "/wwb_api/api/v1/forum/";

    static void register(ApiServer s) {
        Store st = s.store;
        s.on(FORUM + "ForumListApi", c -> {
            JsonObject u = c.user();
            String owner = c.str("clientUserId").isEmpty() ? id(u) : c.str("clientUserId");
            boolean mine = "1".equals(c.str("type"));
            String key = c.str("key").trim().toLowerCase();
            List<JsonObject> rows = newestFirst(st.rows("forumThreads", t ->
                    (!mine || owner.equals(text(t, "createClientId")))
                            && (key.isEmpty() || text(t, "content").toLowerCase().contains(key))));
            return obj("list", each(c.page(rows), t -> thread(st, t, id(u))));
        });
        s.on(FORUM + "ForumDetailApi", c -> {
            JsonObject u = c.user();
            JsonObject t = thread(st, c.str("id"));
            JsonArray list = each(CourseApi.comments(st, "forumComments", "threadsId", text(t, "id"), "parentId"),
                    m -> comment(st, m, id(u)));
            JsonObject b = new JsonObject();
            b.add("forumThreadsVo", thread(st, t, id(u)));
            b.add("list", list);
            return b;
        });
        s.on(FORUM + "AddForumThreadsApi", c -> {
            JsonObject u = c.user();
            c.need("content", "请填写您想发布的问题");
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
        s.on(FORUM + "ForumThreadsCommentListApi", c -> {
            JsonObject u = c.user();
            String tid = thread(st, c.str("threadsId")).get("id").getAsString();
            return obj("list", each(c.page(CourseApi.comments(st, "forumComments", "threadsId", tid, "parentId")),
                    m -> comment(st, m, id(u))));
        });
        // The replies to one comment, oldest first.
        s.on(FORUM + "ForumThreadsCommentDetailApi", c -> {
            JsonObject u = c.user();
            return obj("list", each(c.page(CourseApi.replies(st, "forumComments", "parentId", c.str("parentId"))),
                    m -> comment(st, m, id(u))));
        });
        s.on(FORUM + "AddForumCommentApi", c -> {
            JsonObject u = c.user();
            String tid = thread(st, c.str("threadsId")).get("id").getAsString();
            String pid = c.str("parentId");
            if (!pid.isEmpty()) {
                st.byId("forumComments", pid, "评论不存在");
            }
            c.need("content", "请输入您想评论的内容");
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
        s.on(FORUM + "AddForumCommentPraiseApi", c -> {
            JsonObject u = c.user();
            String cid = c.str("commentId");
            st.byId("forumComments", cid, "评论不存在");
            CourseApi.praise(st, "forumPraise", "commentId", cid, id(u));
            return null;
        });
        s.on("/wwb_api/api/AddForumFavorite", c -> {
            JsonObject u = c.user();
            String tid = thread(st, c.str("threadId")).get("id").getAsString();
            CourseApi.collect(st, tid, "1", id(u));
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
            for (JsonObject m : st.rows("forumComments", m -> text(m, "threadsId").equals(tid))) {
                gone.add(text(m, "id"));
            }
            st.remove("forumThreads", x -> x == t);
            st.remove("forumComments", m -> text(m, "threadsId").equals(tid));
            st.remove("forumPraise", p -> gone.contains(text(p, "commentId")));
            st.remove("collections", r -> "1".equals(text(r, "type")) && tid.equals(text(r, "dataId")));
            return null;
        });
    }

    /** A post as RequesterForumListApi.List, with its author and counts (also MineApi's collected posts). */
    static JsonObject thread(Store st, JsonObject t, String me) {
        String tid = text(t, "id");
        JsonObject o = t.deepCopy();
        author(st, o, text(t, "createClientId"), "");
        o.addProperty("collectCount", String.valueOf(st.rows("collections", r ->
                "1".equals(text(r, "type")) && tid.equals(text(r, "dataId"))).size()));
        o.addProperty("commentsCount", String.valueOf(st.rows("forumComments", m ->
                tid.equals(text(m, "threadsId"))).size()));
        o.addProperty("isCollect", CourseApi.collected(st, tid, "1", me));
        return o;
    }

    /** A comment or reply as the comment requesters' List, with writer, replied-to user and counts. */
    private static JsonObject comment(Store st, JsonObject m, String me) {
        JsonObject o = m.deepCopy();
        author(st, o, text(m, "clientId"), "");
        if (!text(m, "pClientUserId").isEmpty()) {
            author(st, o, text(m, "pClientUserId"), "p");
        }
        CourseApi.counts(st, o, me, "forumComments", "parentId", "forumPraise");
        return o;
    }

    /** Copies the user's nickName, icon, isMember (and city for a post's author) under the prefix; nothing without a user. */
    private static void author(Store st, JsonObject o, String userId, String prefix) {
        JsonObject u = st.find("user", "id", userId);
        if (u == null) {
            return;
        }
        CourseApi.author(o, u, prefix);
        if (prefix.isEmpty()) {
            o.addProperty("city", text(u, "city"));
        }
    }

    private static JsonObject thread(Store st, String id) throws Fail {
        return st.byId("forumThreads", id, "帖子不存在");
    }
}
