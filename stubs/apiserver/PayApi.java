// API server replacement for the app's server (which can't be had): membership price and images,
// and payment orders.
//
// Table "orders", one row per order the app asks for (all values text):
//   id          order number (MyOrderApi answers it as orderId)
//   userId      the buyer's user id
//   orderType   "0" yearly membership, "1" one course
//   courseId    the course's id ("" for membership)
//   money       amount in yuan, e.g. "198"
//   status      "0" unpaid, "1" paid; only a paid order makes a member or a buyer
//   name        what was bought: "年度会员" or the course title
//   createTime  "yyyy-MM-dd HH:mm:ss"; payTime is added when paid
// Table "memberInfo" (seed/pay.json), one row: money (yearly price), imgUrl (shown to non-members),
// imgUrl2 (top image of the membership screen), imgUrl3 (shown to members).
// An order is marked paid only by markPaid, the payment service's notice to the server; the Alipay
// stand-in never pays, so only tests call it.
package apiserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class PayApi {
    static void register(ApiServer s) {
        Store st = s.store;
        s.on("/wwb_api/api/v1/my/MemberMoneyApi", c -> {
            c.user();
            JsonObject b = new JsonObject();
            b.addProperty("money", info(st).get("money").getAsString());
            return b;
        });
        s.on("/wwb_api/api/v1/my/MemberImgsApi", c -> {
            c.user();
            JsonObject b = new JsonObject();
            for (String f : new String[]{"imgUrl", "imgUrl2", "imgUrl3"}) {
                b.addProperty(f, info(st).get(f).getAsString());
            }
            return b;
        });
        // Creates an unpaid order and answers the order string the app hands to Alipay.
        s.on("/wwb_api/api/v1/my/AliPayOrderInfoApi", c -> {
            JsonObject u = c.user();
            String type = c.str("orderType");
            JsonObject o = new JsonObject();
            o.addProperty("id", st.nextId());
            o.addProperty("userId", u.get("id").getAsString());
            o.addProperty("orderType", type);
            if ("0".equals(type)) {
                o.addProperty("courseId", "");
                o.addProperty("money", info(st).get("money").getAsString());
                o.addProperty("name", "年度会员");
            } else if ("1".equals(type)) {
                JsonObject course = st.byId("course", c.str("courseId"), "课程不存在");
                o.addProperty("courseId", c.str("courseId"));
                o.addProperty("money", course.get("money").getAsString());
                o.addProperty("name", course.get("title").getAsString());
            } else {
                throw new Fail("订单类型错误");
            }
            o.addProperty("status", "0");
            o.addProperty("createTime", Store.now());
            st.add("orders", o);
            JsonObject b = new JsonObject();
            b.addProperty("orderinfo", "out_trade_no=" + o.get("id").getAsString() + "&total_amount="
                    + o.get("money").getAsString() + "&subject=" + o.get("name").getAsString());
            return b;
        });
    }

    /**
     * The payment service's notice that the order is paid: a membership order makes its user a
     * member for a year more (from today or the current end), a course order makes them its buyer.
     */
    public static void markPaid(ApiServer s, String orderId) {
        synchronized (s.store) {
            JsonObject o = s.store.find("orders", "id", orderId);
            if (o == null || "1".equals(o.get("status").getAsString())) {
                return;
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date();
            o.addProperty("status", "1");
            o.addProperty("payTime", Store.time(now));
            if ("0".equals(o.get("orderType").getAsString())) {
                JsonObject u = s.store.find("user", "id", o.get("userId").getAsString());
                Calendar end = Calendar.getInstance();
                try {
                    if (u.get("isMember").getAsBoolean() && day.parse(u.get("memberEndTime").getAsString()).after(now)) {
                        end.setTime(day.parse(u.get("memberEndTime").getAsString()));
                    } else {
                        u.addProperty("memberStartTime", day.format(now));
                    }
                } catch (ParseException e) {
                    u.addProperty("memberStartTime", day.format(now));
                }
                end.add(Calendar.YEAR, 1);
                u.addProperty("isMember", true);
                u.addProperty("memberEndTime", day.format(end.getTime()));
            }
        }
    }

    private static JsonObject info(Store st) throws Fail {
        return st.first("memberInfo", "暂无会员信息");
    }
}
