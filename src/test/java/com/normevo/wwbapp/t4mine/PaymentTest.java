/*
 * Robolectric tests of buying a membership and a single course, driving RechargeActivity,
 * RechargeDownActivity and RechargeCourseActivity against the test server's store. Every test logs
 * in as the same fixed user in signIn. ShadowPayTask.paid decides whether the in-app payment step
 * reports success, and PayApi.markPaid settles an order on the server. Because that user and the
 * store are shared with other classes, restore runs after each test: it resets paid, clears the
 * membership and deletes this user's orders. lastOrder and answer let a test read the store
 * directly and wait on a request's callback.
 */
package com.normevo.wwbapp.t4mine;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseDetailApi;
import com.normevo.wwbapp.service.RequesterMemberMoneyApi;
import com.normevo.wwbapp.service.RequesterUserLoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import apiserver.PayApi;
import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.util.CacheUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Membership and course purchase against the server replacement and the Alipay stand-in. */
public class PaymentTest extends AppTestBase {
    /**
     * Id of the fixed login user, set before each test; restore and lastOrder use it to pick out
     * this user's rows.
     */
    private String userId;

    @Before
    public void signIn() {
        userId = loginAs("13800000002", "123456").body.id;
    }

    /** The server's store outlives this class: take back the membership and the orders made here. */
    @After
    public void restore() {
        ShadowPayTask.paid = false;
        synchronized (server.store) {
            JsonObject u = server.store.find("user", "id", userId);
            u.addProperty("isMember", false);
            u.addProperty("memberStartTime", "");
            u.addProperty("memberEndTime", "");
            JsonArray orders = server.store.table("orders");
            // Walks backward so that removing an element does not shift the ones not yet checked.
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (userId.equals(orders.get(i).getAsJsonObject().get("userId").getAsString())) {
                    orders.remove(i);
                }
            }
        }
    }

    /**
     * Returns the last of this user's orders in table order, which is the newest added, or null
     * when there are none.
     */
    private JsonObject lastOrder() {
        JsonObject last = null;
        synchronized (server.store) {
            for (JsonElement e : server.store.table("orders")) {
                if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
                    last = e.getAsJsonObject();
                }
            }
        }
        return last;
    }

    /**
     * Starts the request and blocks in waitUntil until its callback has run. The one-element
     * arrays let the lambda store values that the method reads afterwards.
     */
    private static Object answer(ABaseAndroidRequester req) {
        Object[] box = {null};
        boolean[] done = {false};
        req.async(o -> {
            box[0] = o;
            done[0] = true;
        });
        waitUntil(() -> done[0]);
        return box[0];
    }

    private static boolean toastIs(String text) {
        // Written as text.equals so that when there is no toast, and the latest text is null, the
        // result is simply false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static RequesterUserLoginApi.Body login() {
        // The login body the application holds in memory, which the payment screens update without
        // a new login call.
        return ((NavitationApplication) RuntimeEnvironment.getApplication()).getResLogin().body;
    }

    private RechargeActivity openMembership() {
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TextView money = a.findViewById(R.id.activity_recharge_money);
        // The price text shows that the price answer has arrived, which the pay steps below depend
        // on.
        waitUntil(() -> "198元/年".contentEquals(money.getText()));
        return a;
    }

    @Test
    public void membershipShowsPriceAndImageAndUnpaidAnswerFails() throws Exception {
        RechargeActivity a = openMembership();
        ImageView top = a.findViewById(R.id.activity_recharge_top_imag);
        waitUntil(() -> top.getTag() != null);
        // The image view's tag holds the load request; its private model field, read here by
        // reflection, is the address being loaded.
        Field model = top.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://www.app-host.example/img/member_top.jpg", model.get(top.getTag()));

        // the single pay way starts chosen; a tap unchooses it
        RecyclerView ways = a.findViewById(R.id.activity_recharge_payway);
        ways.findViewHolderForAdapterPosition(0).itemView.performClick();
        a.findViewById(R.id.activity_recharge_pay).performClick();
        assertTrue(toastIs("请选择支付方式"));
        // With no pay way chosen, the pay button stops at a toast before any order is made.
        assertNull(lastOrder());

        ways.findViewHolderForAdapterPosition(0).itemView.performClick();
        a.findViewById(R.id.activity_recharge_pay).performClick();
        // paid is false here, so the order is created with status 0 and the payment step then
        // fails.
        waitUntil(() -> toastIs("支付失败"));
        assertEquals("0", lastOrder().get("status").getAsString());
        assertEquals("198", lastOrder().get("money").getAsString());
        // On failure the screen stays open, and neither the app's login nor the store's user
        // becomes a member.
        assertFalse(a.isFinishing());
        assertFalse(login().isMember);
        assertFalse(server.store.find("user", "id", userId).get("isMember").getAsBoolean());
    }

    @Test
    public void paidMembershipMakesMemberAndReceiptRefreshesLogin() {
        ShadowPayTask.paid = true;
        RechargeActivity a = openMembership();
        a.findViewById(R.id.activity_recharge_pay).performClick();
        waitUntil(() -> lastOrder() != null);
        // Marking the order paid on the server is what lets the screen finish and the app refresh
        // its login.
        PayApi.markPaid(server, lastOrder().get("id").getAsString());
        waitUntil(a::isFinishing);
        assertTrue(toastIs("支付成功"));
        assertTrue(login().isMember);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargeDownActivity.class.getName(), next.getComponent().getClassName());

        RechargeDownActivity d = Robolectric.buildActivity(RechargeDownActivity.class, next).setup().get();
        assertEquals("198", ((TextView) d.findViewById(R.id.activity_rechargedown_rechargemoney)).getText().toString());
        // The expected end date is today with the year raised by one, in yyyy-MM-dd form, matching
        // the refreshed login's memberEndTime.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        String end = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        waitUntil(() -> end.equals(login().memberEndTime));
        assertTrue(login().isMember);
        // The cached resLogin object is updated too, not only the copy in memory.
        assertEquals(end, ((RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin")).body.memberEndTime);
        d.findViewById(R.id.activity_rechargedown_ok).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void noPriceShowsNetworkError() {
        JsonArray info = server.store.table("memberInfo");
        // Removing the first price row makes the price request fail. The finally block puts it
        // back because the store outlives this test.
        JsonElement row = info.remove(0);
        try {
            RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
            // wait for a later price request of our own, by then the screen's failed answer is in
            RequesterMemberMoneyApi req = new RequesterMemberMoneyApi();
            RequesterMemberMoneyApi.Params p = req.new Params();
            p.token = login().token;
            req.setParams(p);
            answer(req);
            a.findViewById(R.id.activity_recharge_pay).performClick();
            // Paying without a price shows the network error toast and creates no order.
            assertTrue(toastIs("网络错误，无法获取金额，请退出当前页面重新进入"));
            assertNull(lastOrder());
        } finally {
            info.add(row);
        }
    }

    @Test
    public void buyingOneCourseWithPaidAnswer() {
        JsonObject row = server.store.find("course", "id", "203");
        // Course 203 is turned into the same value object the screen expects in its response
        // extra.
        RequesterCourseDetailApi.CourseVo vo = new Gson().fromJson(row, RequesterCourseDetailApi.CourseVo.class);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RechargeCourseActivity.class).putExtra("response", vo);
        ShadowPayTask.paid = true;
        RechargeCourseActivity a = Robolectric.buildActivity(RechargeCourseActivity.class, in).setup().get();
        assertEquals(vo.money + "元", ((TextView) a.findViewById(R.id.activity_recharge_total)).getText().toString());
        a.findViewById(R.id.activity_rechargecourse_pay).performClick();
        waitUntil(() -> lastOrder() != null);
        JsonObject order = lastOrder();
        // orderType 1 marks a course order, tied to the course through courseId.
        assertEquals("1", order.get("orderType").getAsString());
        assertEquals(vo.id, order.get("courseId").getAsString());
        PayApi.markPaid(server, order.get("id").getAsString());
        waitUntil(a::isFinishing);
        assertTrue(toastIs("支付成功"));
        // A course purchase leaves the membership flag false.
        assertFalse(login().isMember);
        // the course detail now answers bought (CourseDetailActivity reloads it on resume)
        RequesterCourseDetailApi req = new RequesterCourseDetailApi();
        RequesterCourseDetailApi.Params p = req.new Params();
        p.token = login().token;
        p.clientUserId = userId;
        p.id = vo.id;
        req.setParams(p);
        assertTrue(((RequesterCourseDetailApi.Response) answer(req)).body.courseVo.isBuyCourse);
    }

    @Test
    public void backOpensCancelDialog() {
        RechargeActivity a = openMembership();
        // Back on this screen opens the cancel dialog instead of leaving.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // pay on: asks the server for an order
        dialog.findViewById(R.id.dialog_cancelrecharge_pay).performClick();
        waitUntil(() -> toastIs("支付失败"));
        // paid is false, so paying from the dialog creates an order and then fails.
        assertNotNull(lastOrder());
        // give up: leaves the screen
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cancel closes the dialog and finishes the screen.
        dialog.findViewById(R.id.dialog_cancelrecharge_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }
}
