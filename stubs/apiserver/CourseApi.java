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
// Shared with the forum area (ForumApi): the likes (praise/unpraise, also of forum comments, whose
// DelCommentPraiseApi type "1" is answered here), collecting, and comment lists, replies and counts.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static apiserver.Store.each;
import static apiserver.Store.flag;
import static apiserver.Store.id;
import static apiserver.Store.newestFirst;
import static apiserver.Store.now;
import static apiserver.Store.num;
import static apiserver.Store.obj;
import static apiserver.Store.pick;
import static apiserver.Store.text;

final class CourseApi {
    private static final String COURSE = "/wwb_api/api/v1/course/";
    private static final String[] LIST_ITEM = {"id", "categoryId", "title", "description", "iconFileId", "courseLevel",
            "isFreeCharge", "createTime", "falsePlayCount", "truePlayCount", "commentsCount"};

    static void register(ApiServer s) {
        Store st = s.store;
        s.on(COURSE + "CourseCategory2Api", c -> {
            c.user();
            JsonObject b = new JsonObject();
            List<JsonObject> ad = st.rows("courseCategoryAdvert", r -> true);
            b.addProperty("advertImg", ad.isEmpty() ? "" : text(ad.get(0), "advertImg"));
            b.add("list", each(st.rows("courseCategory", r -> text(r, "pId").isEmpty()), JsonObject::deepCopy));
            return b;
        });
        // The sub-categories that hold video courses, one tab each.
        s.on(COURSE + "CourseCategoryApi", c -> {
            c.user();
            return obj("list", each(st.rows("courseCategory", r -> !text(r, "pId").isEmpty()
                    && !st.rows("course", k -> "1".equals(text(k, "type"))
                    && text(r, "id").equals(text(k, "categoryId"))).isEmpty()), JsonObject::deepCopy));
        });
        s.on(COURSE + "CourseSonCategoryApi", c -> {
            c.user();
            String pid = c.str("pId");
            st.byId("courseCategory", pid, "分类不存在");
            return obj("list", each(st.rows("courseCategory", r -> pid.equals(text(r, "pId"))), JsonObject::deepCopy));
        });
        // By category, a key in the title or description, and the level; paged.
        s.on(COURSE + "CourseListApi", c -> {
            JsonObject u = c.user();
            String cat = c.str("categoryId"), key = c.str("key").trim(), level = c.str("courseLevel");
            return obj("list", each(c.page(st.rows("course", k -> (cat.isEmpty() || cat.equals(text(k, "categoryId")))
                    && (key.isEmpty() || text(k, "title").contains(key) || text(k, "description").contains(key))
                    && (level.isEmpty() || level.equals(text(k, "courseLevel"))))), k -> listItem(st, k, u)));
        });
        s.on(COURSE + "CourseDetailApi", c -> {
            JsonObject u = c.user();
            JsonObject k = course(st, c.str("id"));
            JsonObject b = new JsonObject();
            b.add("courseVo", vo(st, k, u));
            b.add("listaCourse", each(st.rows("course", o -> text(o, "categoryId").equals(text(k, "categoryId"))
                    && !text(o, "id").equals(text(k, "id"))), o -> vo(st, o, u)));
            return b;
        });
        s.on(COURSE + "CourseAddPlayCountApi", c -> {
            c.user();
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                add(k, "falsePlayCount", 1);
                add(k, "truePlayCount", 1);
            }
            return null;
        });
        // The comments on a course, newest first.
        s.on(COURSE + "CourseCommentListApi", c -> {
            String me = id(c.user());
            String cid = text(course(st, c.str("id")), "id");
            return obj("commentVoList", each(c.page(comments(st, "courseComment", "courseId", cid, "pCommentId")),
                    m -> comment(st, m, me)));
        });
        // The replies to one comment, oldest first.
        s.on(COURSE + "CourseCommentDetailApi", c -> {
            String me = id(c.user());
            return obj("commentVoList", each(c.page(replies(st, "courseComment", "pCommentId", c.str("commentId"))),
                    m -> comment(st, m, me)));
        });
        // A comment, or with pCommentId a reply to one (which raises that comment's reply count).
        s.on(COURSE + "CourseAddCommentApi", c -> {
            JsonObject u = c.user();
            c.need("content", "请输入您想评论的内容");
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                String pid = c.str("pCommentId");
                JsonObject parent = pid.isEmpty() ? null : st.byId("courseComment", pid, "评论不存在");
                if (parent != null && !text(parent, "courseId").equals(text(k, "id"))) {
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
        s.on(COURSE + "AddCommentPraiseApi", c -> {
            String me = id(c.user());
            String cid = c.str("commentId");
            synchronized (st) {
                st.byId("courseComment", cid, "评论不存在");
                praise(st, "courseCommentPraise", "commentId", cid, me);
            }
            return null;
        });
        // type "2" a course comment; type "1" a forum comment.
        s.on("/wwb_api/api/v1/user/DelCommentPraiseApi", c -> {
            String me = id(c.user());
            String type = c.str("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new Fail("参数错误");
            }
            unpraise(st, "1".equals(type) ? "forumPraise" : "courseCommentPraise", "commentId", c.str("commentId"), me);
            return null;
        });
        s.on(COURSE + "CourseFavoriteApi", c -> {
            String me = id(c.user());
            synchronized (st) {
                JsonObject k = course(st, c.str("courseId"));
                collect(st, text(k, "id"), "2", me).addProperty("createTime", now());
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
                st.remove("collections", r -> did.equals(text(r, "dataId")) && type.equals(text(r, "type"))
                        && me.equals(text(r, "userId")));
                JsonObject k = "2".equals(type) ? st.find("course", "id", did) : null;
                if (k != null) {
                    add(k, "collectCount", -1);
                }
            }
            return null;
        });
        s.on(COURSE + "CourseAddPraiseApi", c -> praiseCourse(st, c, true));
        s.on(COURSE + "CourseDelPraiseApi", c -> praiseCourse(st, c, false));
        // The courses the user bought (paid course orders), latest first.
        s.on(COURSE + "MyBuyCourseApi", c -> {
            JsonObject u = c.user();
            List<JsonObject> bought = new ArrayList<>();
            for (JsonObject o : st.rows("orders", o -> id(u).equals(text(o, "userId"))
                    && "1".equals(text(o, "orderType")) && "1".equals(text(o, "status")))) {
                JsonObject k = st.find("course", "id", text(o, "courseId"));
                if (k != null && !bought.contains(k)) {
                    bought.add(k);
                }
            }
            Collections.reverse(bought);
            return obj("list", each(c.page(bought), k -> vo(st, k, u)));
        });
    }

    /** Adds (on) or takes back the user's like of the course courseId, and its praiseCount with it. */
    private static Object praiseCourse(Store st, Call c, boolean on) throws Fail {
        String me = id(c.user());
        synchronized (st) {
            JsonObject k = course(st, c.str("courseId"));
            if (on) {
                praise(st, "coursePraise", "courseId", text(k, "id"), me);
            } else {
                unpraise(st, "coursePraise", "courseId", text(k, "id"), me);
            }
            add(k, "praiseCount", on ? 1 : -1);
        }
        return null;
    }

    /** The course as CourseVo / ListaCourse for this user: collect, praise and purchase state. */
    static JsonObject vo(Store st, JsonObject k, JsonObject u) {
        String kid = text(k, "id");
        JsonObject o = k.deepCopy();
        o.addProperty("isCollect", collected(st, kid, "2", id(u)));
        o.addProperty("isPraise", praised(st, "coursePraise", "courseId", kid, id(u)));
        o.addProperty("isBuyCourse", bought(st, kid, id(u)));
        if (locked(st, k, u)) {
            o.addProperty("videoFile", "");
        }
        return o;
    }

    /** The course as RequesterIndexList.List (the course list rows). */
    static JsonObject listItem(Store st, JsonObject k, JsonObject u) {
        JsonObject o = pick(k, LIST_ITEM);
        o.addProperty("videoFileId", locked(st, k, u) ? "" : text(k, "videoFile"));
        return o;
    }

    /** A paid course the user neither bought nor holds a membership for. */
    static boolean locked(Store st, JsonObject k, JsonObject u) {
        return "1".equals(text(k, "isFreeCharge")) && !flag(u, "isMember") && !bought(st, text(k, "id"), id(u));
    }

    private static boolean bought(Store st, String courseId, String userId) {
        return !st.rows("orders", o -> userId.equals(text(o, "userId")) && courseId.equals(text(o, "courseId"))
                && "1".equals(text(o, "orderType")) && "1".equals(text(o, "status"))).isEmpty();
    }

    /** A comment or reply as CommentVoList, with writer, replied-to user and counts. */
    private static JsonObject comment(Store st, JsonObject m, String me) {
        JsonObject o = m.deepCopy();
        author(o, user(st, text(m, "clientUserId")), "");
        author(o, user(st, text(m, "pClientUserId")), "p");
        counts(st, o, me, "courseComment", "pCommentId", "courseCommentPraise");
        return o;
    }

    private static JsonObject user(Store st, String userId) {
        return userId.isEmpty() ? null : st.find("user", "id", userId);
    }

    /** Copies the user's nickName, icon and isMember under the prefix ("" and false without a user). */
    static void author(JsonObject o, JsonObject u, String prefix) {
        o.addProperty(prefix.isEmpty() ? "nickName" : "pNickName", u == null ? "" : text(u, "nickName"));
        o.addProperty(prefix.isEmpty() ? "icon" : "pIcon", u == null ? "" : text(u, "icon"));
        o.addProperty(prefix.isEmpty() ? "isMember" : "pIsMember", u != null && flag(u, "isMember"));
    }

    /**
     * Adds to comment o (a row of table) its praiseCount and isPraise (likes in table praises) and its
     * commontCount (the rows of table whose parentField is its id).
     */
    static void counts(Store st, JsonObject o, String me, String table, String parentField, String praises) {
        String cid = text(o, "id");
        o.addProperty("praiseCount", String.valueOf(st.rows(praises, p -> cid.equals(text(p, "commentId"))).size()));
        o.addProperty("isPraise", praised(st, praises, "commentId", cid, me));
        o.addProperty("commontCount", String.valueOf(st.rows(table, r -> cid.equals(text(r, parentField))).size()));
    }

    /** The comments on one course or post (rows of table whose field is id and without parent), newest first. */
    static List<JsonObject> comments(Store st, String table, String field, String id, String parentField) {
        return newestFirst(st.rows(table, m -> id.equals(text(m, field)) && text(m, parentField).isEmpty()));
    }

    /** The replies to comment pid in table, oldest first; a Fail when there is no such comment. */
    static List<JsonObject> replies(Store st, String table, String parentField, String pid) throws Fail {
        st.byId(table, pid, "评论不存在");
        return st.rows(table, m -> pid.equals(text(m, parentField)));
    }

    private static JsonObject course(Store st, String id) throws Fail {
        return st.byId("course", id, "课程不存在");
    }

    static boolean collected(Store st, String dataId, String type, String userId) {
        return !st.rows("collections", r -> dataId.equals(text(r, "dataId")) && type.equals(text(r, "type"))
                && userId.equals(text(r, "userId"))).isEmpty();
    }

    /** Adds the user's collection {userId, dataId, type} and answers it; a Fail when it is there already. */
    static JsonObject collect(Store st, String dataId, String type, String userId) throws Fail {
        synchronized (st) {
            if (collected(st, dataId, type, userId)) {
                throw new Fail("您已经收藏过了");
            }
            JsonObject r = new JsonObject();
            r.addProperty("userId", userId);
            r.addProperty("dataId", dataId);
            r.addProperty("type", type);
            st.table("collections").add(r);
            return r;
        }
    }

    /** Whether the user liked the row: praises holds {field: value, userId}. */
    static boolean praised(Store st, String praises, String field, String value, String userId) {
        return !st.rows(praises, p -> value.equals(text(p, field)) && userId.equals(text(p, "userId"))).isEmpty();
    }

    /** Adds the user's like {field: value, userId} to praises; a Fail when it is there already. */
    static void praise(Store st, String praises, String field, String value, String userId) throws Fail {
        synchronized (st) {
            if (praised(st, praises, field, value, userId)) {
                throw new Fail("您已经点过赞了");
            }
            JsonObject p = new JsonObject();
            p.addProperty(field, value);
            p.addProperty("userId", userId);
            st.table(praises).add(p);
        }
    }

    /** Takes the user's like back; a Fail when there is none. */
    static void unpraise(Store st, String praises, String field, String value, String userId) throws Fail {
        synchronized (st) {
            if (!praised(st, praises, field, value, userId)) {
                throw new Fail("您还没有点赞");
            }
            st.remove(praises, p -> value.equals(text(p, field)) && userId.equals(text(p, "userId")));
        }
    }

    /** Adds d to a count kept as text, never below 0. */
    private static void add(JsonObject k, String field, int d) {
        k.addProperty(field, String.valueOf(Math.max(0, num(text(k, field), 0) + d)));
    }
}
