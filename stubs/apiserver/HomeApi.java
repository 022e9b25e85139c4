// API server replacement for the app's server (which can't be had): the home tab (adverts, tutors,
// featured categories, hot courses, the practice counter), news and the app update check.
//
// Tables (seed/home.json; all values text unless noted):
//   advert         id, title, imgUrl, content (HTML), createTime, viewCount
//   tutor          id, tutorName, headImg, rectangularIcon, sex, level ("1" 初级 "2" 中级 "3" 高级),
//                  description, info, works, profession, school, birthday, introduce (HTML),
//                  types (array of text), courseIds (array: the tutor's courses, ids in table
//                  "course"), activities (array of {id, title, iconFileId}: the 精选瞬间 photos)
//   indexCategory  id (a course category id), categoryName, orderNum: the featured categories,
//                  in order; each lists its video courses (type "1") from table "course"
//   news           id, type ("1" latest, "2" recommended), title, imgUrl, content (HTML),
//                  createTime ("yyyy-MM-dd HH:mm:ss"), viewCount
//   appUpdate      one row: id, androidVersion, androidDateTime, androidContent, androidUrl,
//                  isMandatoryUpdate (boolean)
//   homeInfo       one row: tutorTitle, hotTitle, newsTitle, practiceBase (the practice counter
//                  before the plays of the practice courses, type "2", are added)
// Read here: course (CourseApi; rows answered through CourseApi.listItem / CourseApi.vo).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static apiserver.Store.each;
import static apiserver.Store.flag;
import static apiserver.Store.num;
import static apiserver.Store.obj;
import static apiserver.Store.pick;
import static apiserver.Store.text;

final class HomeApi {
    private static final String V1 = "/wwb_api/api/v1/";
    private static final String[] TUTOR = {"id", "tutorName", "headImg", "rectangularIcon", "sex", "level", "description"};
    private static final String[] TUTOR_DETAIL = {"id", "tutorName", "description", "introduce", "info", "works",
            "profession", "school", "birthday"};

    static void register(ApiServer s) {
        Store st = s.store;
        s.on(V1 + "index/IndexAdvertApi", c -> {
            c.user();
            return obj("list", each(st.rows("advert", r -> true), JsonObject::deepCopy));
        });
        // Counts one view of an advert; answers the new total.
        s.on(V1 + "advert/IndexAdvertViewCountApi", c -> {
            c.user();
            return addView(st, "advert", c.str("id"), "广告不存在");
        });
        s.on(V1 + "index/IndexTutorApi", c -> {
            c.user();
            JsonObject b = new JsonObject();
            b.addProperty("title", info(st, "tutorTitle", "导师介绍"));
            b.add("list", each(c.page(st.rows("tutor", r -> true)), t -> pick(t, TUTOR)));
            return b;
        });
        // The tutor's profile, a page of his courses and his activity photos.
        s.on(V1 + "index/IndexTutorDetail", c -> {
            JsonObject u = c.user();
            JsonObject t = st.byId("tutor", c.str("id"), "导师不存在");
            JsonObject b = pick(t, TUTOR_DETAIL);
            b.add("types", t.has("types") ? t.get("types").deepCopy() : new JsonArray());
            List<JsonObject> courses = new ArrayList<>();
            if (t.has("courseIds")) {
                for (JsonElement id : t.getAsJsonArray("courseIds")) {
                    JsonObject k = st.find("course", "id", id.getAsString());
                    if (k != null) {
                        courses.add(k);
                    }
                }
            }
            b.add("listaCourse", each(c.page(courses), k -> CourseApi.vo(st, k, u)));
            b.add("listaActivity", t.has("activities") ? t.get("activities").deepCopy() : new JsonArray());
            return b;
        });
        s.on(V1 + "index/practiceNum", c -> {
            c.user();
            int num = num(info(st, "practiceBase", "0"), 0);
            for (JsonObject k : st.rows("course", k -> "2".equals(text(k, "type")))) {
                num += num(text(k, "truePlayCount"), 0);
            }
            JsonObject b = new JsonObject();
            b.addProperty("num", num);
            return b;
        });
        // Each featured category with the first page of its video courses.
        s.on(V1 + "index/indexList", c -> {
            JsonObject u = c.user();
            List<JsonObject> cats = st.rows("indexCategory", r -> true);
            cats.sort((a, b) -> num(text(a, "orderNum"), 0) - num(text(b, "orderNum"), 0));
            JsonArray indexList = new JsonArray();
            for (JsonObject cat : cats) {
                String id = text(cat, "id");
                JsonArray list = each(c.page(st.rows("course", k -> "1".equals(text(k, "type"))
                        && id.equals(text(k, "categoryId")))), k -> CourseApi.listItem(st, k, u));
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("categoryName", text(cat, "categoryName"));
                o.addProperty("orderNum", num(text(cat, "orderNum"), 0));
                o.add("list", list);
                indexList.add(o);
            }
            return obj("indexList", indexList);
        });
        // Video courses by play count, most played first.
        s.on(V1 + "index/IndexHotCourseApi", c -> {
            JsonObject u = c.user();
            List<JsonObject> hot = st.rows("course", k -> "1".equals(text(k, "type")));
            hot.sort((a, b) -> num(text(b, "falsePlayCount"), 0) - num(text(a, "falsePlayCount"), 0));
            JsonObject b = new JsonObject();
            b.addProperty("title", info(st, "hotTitle", "热门课程"));
            b.add("list", each(c.page(hot), k -> CourseApi.listItem(st, k, u)));
            return b;
        });
        // News of one type (and a key in the title, if given), newest first.
        s.on(V1 + "news/NewsList", c -> {
            c.user();
            String type = c.str("type"), key = c.str("key").trim();
            List<JsonObject> news = st.rows("news", n -> (type.isEmpty() || type.equals(text(n, "type")))
                    && (key.isEmpty() || text(n, "title").contains(key)));
            news.sort((a, b) -> text(b, "createTime").compareTo(text(a, "createTime")));
            JsonObject b = new JsonObject();
            b.addProperty("title", info(st, "newsTitle", "精选资讯"));
            b.add("list", each(c.page(news), JsonObject::deepCopy));
            return b;
        });
        s.on(V1 + "news/AddNewViewCount", c -> {
            c.user();
            return addView(st, "news", c.str("id"), "资讯不存在");
        });
        // isUpdate only when the version here is newer than the one the app sends.
        s.on(V1 + "update/AppUpdate", c -> {
            List<JsonObject> rows = st.rows("appUpdate", r -> true);
            JsonObject vo = rows.isEmpty() ? new JsonObject() : rows.get(0);
            JsonObject b = new JsonObject();
            b.add("appUpdateVo", pick(vo, new String[]{"id", "androidVersion", "androidDateTime", "androidContent", "androidUrl"}));
            b.addProperty("isUpdate", newer(text(vo, "androidVersion"), c.str("version")));
            b.addProperty("isMandatoryUpdate", flag(vo, "isMandatoryUpdate"));
            return b;
        });
    }

    /** Whether version a is newer than b, compared number by number ("1.10" > "1.9" > "1"). */
    static boolean newer(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static JsonObject addView(Store st, String table, String id, String missing) throws Fail {
        synchronized (st) {
            JsonObject r = st.byId(table, id, missing);
            r.addProperty("viewCount", String.valueOf(num(text(r, "viewCount"), 0) + 1));
            JsonObject b = new JsonObject();
            b.addProperty("viewCount", text(r, "viewCount"));
            return b;
        }
    }

    private static String info(Store st, String field, String def) {
        List<JsonObject> r = st.rows("homeInfo", x -> x.has(field));
        return r.isEmpty() ? def : text(r.get(0), field);
    }
}
