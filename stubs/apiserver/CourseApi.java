// API server replacement for the app's server (which can't be had): the course area handlers.
//
// Tables (seed/course.json; all values text):
//   courseCategory        id, pId ("" for a top category, else its parent's id), categoryName,
//                         categoryEnname, description, imgUrl, rgb, fontBgRgb ("#RRGGBB")
//   courseCategoryAdvert  one row: advertImg, the banner over the category list
//   course                id, categoryId (a sub-category), type ("1" video course, "2" practice),
//                         title, description, iconFileId, rectangularIcon, videoFile, courseLevel
//                         ("1" 初级 "2" 中级 "3" 高级 "4" 男生练习 "5" 女生练习 "6" 最新 "7" 推荐),
//                         isFreeCharge ("0" free, "1" paid, "2" limited free), money, tag, font1..font3,
//                         createTime, and the counts falsePlayCount, truePlayCount, praiseCount,
//                         collectCount, commentsCount (kept up to date here)
//   courseComment         id, courseId, clientUserId, pCommentId ("" for a comment, else the comment
//                         replied to), pClientUserId, content, createTime
//   courseCommentPraise   commentId, userId    coursePraise   courseId, userId
//   collections           userId, dataId, type ("2" course, "1" post); DelCollectApi is registered
//                         here for every type
// Read here: user (AccountApi), orders (PayApi: a paid course order makes its buyer).
// A paid course's videoFile is answered only to a member or its buyer.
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

final class CourseApi {
    private static final String V1 = "/wwb_api/api/v1/course/";

    static void register(ApiServer s) {
        Store st = s.store;
        s.on(V1 + "CourseCategory2Api", c -> {
            c.user();
            JsonObject b = new JsonObject();
            List<JsonObject> ad = rows(st, "courseCategoryAdvert", r -> true);
            b.addProperty("advertImg", ad.isEmpty() ? "" : text(ad.get(0), "advertImg"));
            b.add("list", copies(rows(st, "courseCategory", r -> text(r, "pId").isEmpty())));
            return b;
        });
        // The sub-categories that hold video courses, one tab each.
        s.on(V1 + "CourseCategoryApi", c -> {
            c.user();
            JsonObject b = new JsonObject();
            b.add("list", copies(rows(st, "courseCategory", r -> !text(r, "pId").isEmpty()
                    && !rows(st, "course", k -> "1".equals(text(k, "type"))
                    && text(r, "id").equals(text(k, "categoryId"))).isEmpty())));
            return b;
        });
        s.on(V1 + "CourseSonCategoryApi", c -> {
            c.user();
            String pid = c.str("pId");
            if (pid.isEmpty() || st.find("courseCategory", "id", pid) == null) {
                throw new Fail("分类不存在");
            }
            JsonObject b = new JsonObject();
            b.add("list", copies(rows(st, "courseCategory", r -> pid.equals(text(r, "pId")))));
            return b;
        });
        // By category, a key in the title or description, and the level; paged.
        s.on(V1 + "CourseListApi", c -> {
            JsonObject u = c.user();
            String cat = c.str("categoryId"), key = c.str("key").trim(), level = c.str("courseLevel");
            JsonArray list = new JsonArray();
            for (JsonObject k : page(rows(st, "course", k -> (cat.isEmpty() || cat.equals(text(k, "categoryId")))
                    && (key.isEmpty() || text(k, "title").contains(key) || text(k, "description").contains(key))
                    && (level.isEmpty() || level.equals(text(k, "courseLevel")))), c)) {
                list.add(listItem(st, k, u));
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
        s.on(V1 + "CourseDetailApi", c -> {
            JsonObject u = c.user();
            JsonObject k = course(st, c.str("id"));
            JsonObject b = new JsonObject();
            b.add("courseVo", vo(st, k, u));
            JsonArray others = new JsonArray();
            for (JsonObject o : rows(st, "course", o -> text(o, "categoryId").equals(text(k, "categoryId"))
                    && !text(o, "id").equals(text(k, "id")))) {
                others.add(vo(st, o, u));
            }
            b.add("listaCourse", others);
            return b;
        });
        s.on(V1 + "CourseAddPlayCountApi", c -> {
            c.user();
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                add(k, "falsePlayCount", 1);
                add(k, "truePlayCount", 1);
            }
            return null;
        });
        // The comments on a course, newest first.
        s.on(V1 + "CourseCommentListApi", c -> {
            String me = id(c.user());
            String cid = text(course(st, c.str("id")), "id");
            JsonArray list = new JsonArray();
            for (JsonObject m : page(newestFirst(rows(st, "courseComment", m -> cid.equals(text(m, "courseId"))
                    && text(m, "pCommentId").isEmpty())), c)) {
                list.add(comment(st, m, me));
            }
            JsonObject b = new JsonObject();
            b.add("commentVoList", list);
            return b;
        });
        // The replies to one comment, oldest first.
        s.on(V1 + "CourseCommentDetailApi", c -> {
            String me = id(c.user());
            String pid = c.str("commentId");
            if (st.find("courseComment", "id", pid) == null) {
                throw new Fail("评论不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject m : page(rows(st, "courseComment", m -> pid.equals(text(m, "pCommentId"))), c)) {
                list.add(comment(st, m, me));
            }
            JsonObject b = new JsonObject();
            b.add("commentVoList", list);
            return b;
        });
        // A comment, or with pCommentId a reply to one (which raises that comment's reply count).
        s.on(V1 + "CourseAddCommentApi", c -> {
            JsonObject u = c.user();
            if (c.str("content").trim().isEmpty()) {
                throw new Fail("请输入您想评论的内容");
            }
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                String pid = c.str("pCommentId");
                JsonObject parent = pid.isEmpty() ? null : st.find("courseComment", "id", pid);
                if (!pid.isEmpty() && (parent == null || !text(parent, "courseId").equals(text(k, "id")))) {
                    throw new Fail("评论不存在");
                }
                JsonObject m = new JsonObject();
                m.addProperty("id", st.nextId());
                m.addProperty("courseId", text(k, "id"));
                m.addProperty("clientUserId", id(u));
                m.addProperty("pCommentId", pid);
                m.addProperty("pClientUserId", parent == null ? "" : text(parent, "clientUserId"));
                m.addProperty("content", c.str("content"));
                m.addProperty("createTime", now());
                st.table("courseComment").add(m);
                if (parent == null) {
                    add(k, "commentsCount", 1);
                }
            }
            return null;
        });
        s.on(V1 + "AddCommentPraiseApi", c -> {
            String me = id(c.user());
            String cid = c.str("commentId");
            synchronized (st) {
                if (st.find("courseComment", "id", cid) == null) {
                    throw new Fail("评论不存在");
                }
                if (commentPraised(st, cid, me)) {
                    throw new Fail("您已经点过赞了");
                }
                JsonObject p = new JsonObject();
                p.addProperty("commentId", cid);
                p.addProperty("userId", me);
                st.table("courseCommentPraise").add(p);
            }
            return null;
        });
        // type "2" a course comment; type "1" a forum comment, answered by the forum area.
        s.on("/wwb_api/api/v1/user/DelCommentPraiseApi", c -> {
            if ("1".equals(c.str("type"))) {
                return ForumApi.delCommentPraise(c, st);
            }
            String me = id(c.user());
            if (!"2".equals(c.str("type"))) {
                throw new Fail("参数错误");
            }
            String cid = c.str("commentId");
            synchronized (st) {
                if (!commentPraised(st, cid, me)) {
                    throw new Fail("您还没有点赞");
                }
                remove(st, "courseCommentPraise", p -> cid.equals(text(p, "commentId")) && me.equals(text(p, "userId")));
            }
            return null;
        });
        s.on(V1 + "CourseFavoriteApi", c -> {
            String me = id(c.user());
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                if (collected(st, text(k, "id"), "2", me)) {
                    throw new Fail("您已经收藏过了");
                }
                JsonObject r = new JsonObject();
                r.addProperty("userId", me);
                r.addProperty("dataId", text(k, "id"));
                r.addProperty("type", "2");
                r.addProperty("createTime", now());
                st.table("collections").add(r);
                add(k, "collectCount", 1);
            }
            return null;
        });
        // Shared by courses (type "2") and posts (type "1").
        s.on("/wwb_api/api/DelCollectApi", c -> {
            String me = id(c.user());
            String did = c.str("dataId"), type = c.str("type");
            synchronized (st) {
                if (!collected(st, did, type, me)) {
                    throw new Fail("您还没有收藏");
                }
                remove(st, "collections", r -> did.equals(text(r, "dataId")) && type.equals(text(r, "type"))
                        && me.equals(text(r, "userId")));
                JsonObject k = "2".equals(type) ? st.find("course", "id", did) : null;
                if (k != null) {
                    add(k, "collectCount", -1);
                }
            }
            return null;
        });
        s.on(V1 + "CourseAddPraiseApi", c -> {
            String me = id(c.user());
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                if (coursePraised(st, text(k, "id"), me)) {
                    throw new Fail("您已经点过赞了");
                }
                JsonObject p = new JsonObject();
                p.addProperty("courseId", text(k, "id"));
                p.addProperty("userId", me);
                st.table("coursePraise").add(p);
                add(k, "praiseCount", 1);
            }
            return null;
        });
        s.on(V1 + "CourseDelPraiseApi", c -> {
            String me = id(c.user());
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                String kid = text(k, "id");
                if (!coursePraised(st, kid, me)) {
                    throw new Fail("您还没有点赞");
                }
                remove(st, "coursePraise", p -> kid.equals(text(p, "courseId")) && me.equals(text(p, "userId")));
                add(k, "praiseCount", -1);
            }
            return null;
        });
        // The courses the user bought (paid course orders), latest first.
        s.on(V1 + "MyBuyCourseApi", c -> {
            JsonObject u = c.user();
            List<JsonObject> bought = new ArrayList<>();
            for (JsonObject o : rows(st, "orders", o -> id(u).equals(text(o, "userId"))
                    && "1".equals(text(o, "orderType")) && "1".equals(text(o, "status")))) {
                JsonObject k = st.find("course", "id", text(o, "courseId"));
                if (k != null && !bought.contains(k)) {
                    bought.add(k);
                }
            }
            Collections.reverse(bought);
            JsonArray list = new JsonArray();
            for (JsonObject k : page(bought, c)) {
                list.add(vo(st, k, u));
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
    }

    /** The course as CourseVo / ListaCourse for this user: collect, praise and purchase state. */
    static JsonObject vo(Store st, JsonObject k, JsonObject u) {
        String kid = text(k, "id");
        JsonObject o = k.deepCopy();
        o.addProperty("isCollect", collected(st, kid, "2", id(u)));
        o.addProperty("isPraise", coursePraised(st, kid, id(u)));
        o.addProperty("isBuyCourse", bought(st, kid, id(u)));
        if (locked(st, k, u)) {
            o.addProperty("videoFile", "");
        }
        return o;
    }

    /** The course as RequesterIndexList.List (the course list rows). */
    static JsonObject listItem(Store st, JsonObject k, JsonObject u) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "categoryId", "title", "description", "iconFileId", "courseLevel",
                "isFreeCharge", "createTime", "falsePlayCount", "truePlayCount", "commentsCount"}) {
            o.addProperty(f, text(k, f));
        }
        o.addProperty("videoFileId", locked(st, k, u) ? "" : text(k, "videoFile"));
        return o;
    }

    /** A paid course the user neither bought nor holds a membership for. */
    static boolean locked(Store st, JsonObject k, JsonObject u) {
        boolean member = u.has("isMember") && u.get("isMember").getAsBoolean();
        return "1".equals(text(k, "isFreeCharge")) && !member && !bought(st, text(k, "id"), id(u));
    }

    private static boolean bought(Store st, String courseId, String userId) {
        return !rows(st, "orders", o -> userId.equals(text(o, "userId")) && courseId.equals(text(o, "courseId"))
                && "1".equals(text(o, "orderType")) && "1".equals(text(o, "status"))).isEmpty();
    }

    /** A comment or reply as CommentVoList, with writer, replied-to user and counts. */
    private static JsonObject comment(Store st, JsonObject m, String me) {
        String cid = text(m, "id");
        JsonObject o = m.deepCopy();
        author(st, o, text(m, "clientUserId"), "");
        author(st, o, text(m, "pClientUserId"), "p");
        o.addProperty("praiseCount", String.valueOf(rows(st, "courseCommentPraise", p ->
                cid.equals(text(p, "commentId"))).size()));
        o.addProperty("isPraise", commentPraised(st, cid, me));
        o.addProperty("commontCount", String.valueOf(rows(st, "courseComment", r ->
                cid.equals(text(r, "pCommentId"))).size()));
        return o;
    }

    private static void author(Store st, JsonObject o, String userId, String prefix) {
        JsonObject u = userId.isEmpty() ? null : st.find("user", "id", userId);
        o.addProperty(prefix.isEmpty() ? "nickName" : "pNickName", u == null ? "" : text(u, "nickName"));
        o.addProperty(prefix.isEmpty() ? "icon" : "pIcon", u == null ? "" : text(u, "icon"));
        o.addProperty(prefix.isEmpty() ? "isMember" : "pIsMember", u != null && u.has("isMember")
                && u.get("isMember").getAsBoolean());
    }

    private static JsonObject course(Store st, String id) throws Fail {
        JsonObject k = id.isEmpty() ? null : st.find("course", "id", id);
        if (k == null) {
            throw new Fail("课程不存在");
        }
        return k;
    }

    private static boolean collected(Store st, String dataId, String type, String userId) {
        return !rows(st, "collections", r -> dataId.equals(text(r, "dataId")) && type.equals(text(r, "type"))
                && userId.equals(text(r, "userId"))).isEmpty();
    }

    private static boolean commentPraised(Store st, String cid, String userId) {
        return !rows(st, "courseCommentPraise", p -> cid.equals(text(p, "commentId"))
                && userId.equals(text(p, "userId"))).isEmpty();
    }

    private static boolean coursePraised(Store st, String kid, String userId) {
        return !rows(st, "coursePraise", p -> kid.equals(text(p, "courseId")) && userId.equals(text(p, "userId"))).isEmpty();
    }

    /** Adds d to a count kept as text, never below 0. */
    private static void add(JsonObject k, String field, int d) {
        int n;
        try {
            n = Integer.parseInt(text(k, field));
        } catch (NumberFormatException e) {
            n = 0;
        }
        k.addProperty(field, String.valueOf(Math.max(0, n + d)));
    }

    private static JsonArray copies(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r.deepCopy());
        }
        return a;
    }

    private static List<JsonObject> rows(Store st, String table, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (st) {
            for (JsonElement e : st.table(table)) {
                if (e.isJsonObject() && f.test(e.getAsJsonObject())) {
                    out.add(e.getAsJsonObject());
                }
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
