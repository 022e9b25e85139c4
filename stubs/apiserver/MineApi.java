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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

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
            if (c.str("content").trim().isEmpty()) {
                throw new Fail("输入不能为空");
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId());
            f.addProperty("userId", text(u, "id"));
            f.addProperty("content", c.str("content"));
            f.addProperty("createTime", now());
            add(st, "feedbacks", f);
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
            JsonArray list = new JsonArray();
            for (JsonObject r : rows(st, "city", r -> type.equals(text(r, "type")) && parent.equals(text(r, "parentcode")))) {
                list.add(r.deepCopy());
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
        s.on(MY + "addQuestion", c -> {
            JsonObject u = c.user();
            String content = c.str("content");
            if (content.isEmpty()) {
                throw new Fail("请输入内容");
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", st.nextId());
            q.addProperty("userId", text(u, "id"));
            q.addProperty("type", "0");
            q.addProperty("content", content);
            q.addProperty("status", "0");
            q.addProperty("createTime", now());
            add(st, "questions", q);
            return null;
        });
        // The user's questions and answers, newest first, page by page; the answers handed out are read.
        s.on(MY + "listQuestion", c -> {
            String me = text(c.user(), "id");
            JsonArray list = new JsonArray();
            synchronized (st) {
                List<JsonObject> mine = rows(st, "questions", r -> me.equals(text(r, "userId")));
                Collections.reverse(mine);
                for (JsonObject r : page(mine, c)) {
                    if ("1".equals(text(r, "type"))) {
                        r.addProperty("status", "1");
                    }
                    list.add(r.deepCopy());
                }
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
        s.on(MY + "questionNum", c -> {
            String me = text(c.user(), "id");
            for (JsonObject q : rows(st, "questions", r -> me.equals(text(r, "userId"))
                    && "0".equals(text(r, "type")) && "0".equals(text(r, "status")))) {
                answer(st, q);
            }
            JsonObject b = new JsonObject();
            b.addProperty("num", rows(st, "questions", r -> me.equals(text(r, "userId"))
                    && "1".equals(text(r, "type")) && "0".equals(text(r, "status"))).size());
            return b;
        });
        // The user's paid orders, newest first.
        s.on("/wwb_api/api/v1/course/MyOrderApi", c -> {
            String me = text(c.user(), "id");
            List<JsonObject> paid = rows(st, "orders", o -> me.equals(text(o, "userId")) && "1".equals(text(o, "status")));
            Collections.reverse(paid);
            JsonArray list = new JsonArray();
            for (JsonObject o : page(paid, c)) {
                JsonObject r = new JsonObject();
                r.addProperty("orderId", text(o, "id"));
                r.addProperty("courseName", text(o, "name"));
                r.addProperty("money", text(o, "money"));
                r.addProperty("createTime", text(o, "payTime").isEmpty() ? text(o, "createTime") : text(o, "payTime"));
                list.add(r);
            }
            JsonObject b = new JsonObject();
            b.add("list", list);
            return b;
        });
        // type "2": collected courses (courseVos); type "1": collected posts (threadsVos); latest collected first.
        s.on(MY + "MyCollectApi", c -> {
            JsonObject u = c.user();
            String me = text(u, "id");
            String type = c.str("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new Fail("参数错误");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject r : rows(st, "collections", r -> me.equals(text(r, "userId")) && type.equals(text(r, "type")))) {
                JsonObject d = st.find("1".equals(type) ? "forumThreads" : "course", "id", text(r, "dataId"));
                if (d != null) {
                    items.add(d);
                }
            }
            Collections.reverse(items);
            JsonArray list = new JsonArray();
            for (JsonObject d : page(items, c)) {
                list.add("1".equals(type) ? ForumApi.thread(st, d, me) : CourseApi.vo(st, d, u));
            }
            JsonObject b = new JsonObject();
            b.add("threadsVos", "1".equals(type) ? list : new JsonArray());
            b.add("courseVos", "2".equals(type) ? list : new JsonArray());
            return b;
        });
    }

    /** The service's answer to question q: the first answer whose keyword q holds ("" holds in any: the last row). */
    private static void answer(Store st, JsonObject q) {
        List<JsonObject> hits = rows(st, "serviceAnswers", a -> text(q, "content").contains(text(a, "keyword")));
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
        JsonArray t = st.table("mineInfo");
        if (t.size() == 0) {
            throw new Fail("暂无信息");
        }
        return t.get(0).getAsJsonObject();
    }

    private static void add(Store st, String table, JsonObject row) {
        synchronized (st) {
            st.table(table).add(row);
        }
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

    /** The page asked for by page (from 1) and pageSize. */
    private static List<JsonObject> page(List<JsonObject> rows, Call c) {
        int size = Math.max(c.num("pageSize", 10), 1);
        int from = (Math.max(c.num("page", 1), 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static String text(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
