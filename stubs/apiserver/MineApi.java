// API server replacement for the app's server (which can't be had): the Mine area handlers.
//
// Tables (seed/mine.json; all values text):
//   mineInfo        one row: about (the "关于我们" HTML), contactPhone
//   city            code, name, fullname, type ("1" province, "2" city), parentcode ("0" for a province)
//   serviceAnswers  keyword, content: the customer service's answer to a question holding the keyword
//                   (the last row, keyword "", answers any other question)
//   questions       id, userId, type ("0" the user's question, "1" the service's answer), content, status
//                   (answer: "0" unread, "1" read; question: "0" waiting, "1" answered), createTime
//   feedbacks       id, userId, content, createTime
// Read here, written by other areas: collections {userId, dataId, type: "1" post, "2" course},
// orders (PayApi), course (CourseApi), forumThreads (ForumApi).
// The service answers the waiting questions when the app next asks for the unread count (questionNum),
// that is between two visits to the chat; listQuestion marks the answers it hands out as read,
// questionNum counts the unread ones.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static apiserver.Store.each;
import static apiserver.Store.id;
import static apiserver.Store.now;
import static apiserver.Store.obj;
import static apiserver.Store.text;

final class MineApi {
    private static final String MY = "/wwb_api/api/v1/my/";

    static void register(ApiServer s) {
        Store st = s.store;
        s.on(MY + "AboutApi", c -> {
            c.user();
            JsonObject b = new JsonObject();
            b.addProperty("content", text(info(st), "about"));
            return b;
        });
        s.on(MY + "MyContactPhoneApi", c -> {
            c.user();
            JsonObject b = new JsonObject();
            b.addProperty("contactPhone", text(info(st), "contactPhone"));
            return b;
        });
        s.on(MY + "MyFeedBackApi", c -> {
            JsonObject u = c.user();
            c.need("content", "输入不能为空");
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId());
            f.addProperty("userId", id(u));
            f.addProperty("content", c.str("content"));
            f.addProperty("createTime", now());
            st.add("feedbacks", f);
            return null;
        });
        // type "1": the provinces; type "2": the cities of the province `code`.
        s.on(MY + "SearchCityApi", c -> {
            c.user();
            String type = c.str("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new Fail("参数错误");
            }
            String parent = "1".equals(type) ? "0" : c.str("code");
            return obj("list", each(st.rows("city", r -> type.equals(text(r, "type")) && parent.equals(text(r, "parentcode"))),
                    JsonObject::deepCopy));
        });
        s.on(MY + "addQuestion", c -> {
            JsonObject u = c.user();
            String content = c.str("content");
            if (content.isEmpty()) {
                throw new Fail("请输入内容");
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", st.nextId());
            q.addProperty("userId", id(u));
            q.addProperty("type", "0");
            q.addProperty("content", content);
            q.addProperty("status", "0");
            q.addProperty("createTime", now());
            st.add("questions", q);
            return null;
        });
        // The user's questions and answers, newest first, page by page; the answers handed out are read.
        s.on(MY + "listQuestion", c -> {
            String me = id(c.user());
            JsonArray list = new JsonArray();
            synchronized (st) {
                List<JsonObject> mine = st.rows("questions", r -> me.equals(text(r, "userId")));
                Collections.reverse(mine);
                for (JsonObject r : page(mine, c)) {
                    if ("1".equals(text(r, "type"))) {
                        r.addProperty("status", "1");
                    }
                    list.add(r.deepCopy());
                }
            }
            return obj("list", list);
        });
        s.on(MY + "questionNum", c -> {
            String me = id(c.user());
            for (JsonObject q : st.rows("questions", r -> me.equals(text(r, "userId"))
                    && "0".equals(text(r, "type")) && "0".equals(text(r, "status")))) {
                answer(st, q);
            }
            JsonObject b = new JsonObject();
            b.addProperty("num", st.rows("questions", r -> me.equals(text(r, "userId"))
                    && "1".equals(text(r, "type")) && "0".equals(text(r, "status"))).size());
            return b;
        });
        // The user's paid orders, newest first.
        s.on("/wwb_api/api/v1/course/MyOrderApi", c -> {
            String me = id(c.user());
            List<JsonObject> paid = st.rows("orders", o -> me.equals(text(o, "userId")) && "1".equals(text(o, "status")));
            Collections.reverse(paid);
            return obj("list", each(page(paid, c), o -> {
                JsonObject r = new JsonObject();
                r.addProperty("orderId", text(o, "id"));
                r.addProperty("courseName", text(o, "name"));
                r.addProperty("money", text(o, "money"));
                r.addProperty("createTime", text(o, "payTime").isEmpty() ? text(o, "createTime") : text(o, "payTime"));
                return r;
            }));
        });
        // type "2": collected courses (courseVos); type "1": collected posts (threadsVos); latest collected first.
        s.on(MY + "MyCollectApi", c -> {
            JsonObject u = c.user();
            String me = id(u);
            String type = c.str("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new Fail("参数错误");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject r : st.rows("collections", r -> me.equals(text(r, "userId")) && type.equals(text(r, "type")))) {
                JsonObject d = st.find("1".equals(type) ? "forumThreads" : "course", "id", text(r, "dataId"));
                if (d != null) {
                    items.add(d);
                }
            }
            Collections.reverse(items);
            JsonArray list = each(page(items, c), d -> "1".equals(type) ? ForumApi.thread(st, d, me) : CourseApi.vo(st, d, u));
            JsonObject b = new JsonObject();
            b.add("threadsVos", "1".equals(type) ? list : new JsonArray());
            b.add("courseVos", "2".equals(type) ? list : new JsonArray());
            return b;
        });
    }

    /** The service's answer to question q: the first answer whose keyword q holds ("" holds in any: the last row). */
    private static void answer(Store st, JsonObject q) {
        List<JsonObject> hits = st.rows("serviceAnswers", a -> text(q, "content").contains(text(a, "keyword")));
        String reply = hits.isEmpty() ? "" : text(hits.get(0), "content");
        JsonObject a = new JsonObject();
        a.addProperty("id", st.nextId());
        a.addProperty("userId", text(q, "userId"));
        a.addProperty("type", "1");
        a.addProperty("content", reply);
        a.addProperty("status", "0");
        a.addProperty("createTime", now());
        synchronized (st) {
            q.addProperty("status", "1");
            st.table("questions").add(a);
        }
        ApiServer.log("customer service answered question " + text(q, "id"));
    }

    private static JsonObject info(Store st) throws Fail {
        return st.first("mineInfo", "暂无信息");
    }

    /** The page asked for by page (from 1) and pageSize (10 when not set, at least 1). */
    private static List<JsonObject> page(List<JsonObject> rows, Call c) {
        return c.page(rows, Math.max(c.num("pageSize", 10), 1));
    }
}
