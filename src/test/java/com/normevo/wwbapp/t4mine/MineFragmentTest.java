/*
 * Robolectric tests of the fourth tab's profile menu, and of the order list and customer-service
 * chat it leads to, run against the test server's in-memory store. Each test first calls newUser
 * so it has a user of its own. It then builds the activity, waits with waitUntil for server
 * answers to reach the adapters, and reads rows through row and text. mineTab is the shared way
 * into the tab and must run before any menu row is read, because the fragment and its nine rows
 * appear only after the tab switch. Paging tests wrap their steps in counting so they can check
 * how many requests one path received.
 */
package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.normevo.wwbapp.PageTabActivity;
import com.normevo.wwbapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.StreamSupport;

import apiserver.PayApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends MineTestBase {

    /**
     * Switches to the fourth tab and waits for the fragment tagged mine to have a view. It then
     * waits for its list to reach nine rows: the head at 0 and menu rows 1 to 8, which the tests
     * address by position.
     */
    private static RecyclerView mineTab(ActivityController<PageTabActivity> c) {
        c.get().scrollTo4();
        waitUntil(() -> c.get().getSupportFragmentManager().findFragmentByTag("mine") != null
                && c.get().getSupportFragmentManager().findFragmentByTag("mine").getView() != null);
        RecyclerView rv = c.get().getSupportFragmentManager().findFragmentByTag("mine").getView()
                .findViewById(R.id.fragment_mine_recyclerview);
        waitUntil(() -> count(rv) == 9);
        return rv;
    }

    /**
     * Taps the cell at pos and returns the class of the activity that tap started.
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only the
     * screen its own tap opened.
     */
    private static String opened(ActivityController<PageTabActivity> c, RecyclerView rv, int pos) {
        row(rv, pos).findViewById(R.id.adapter_mine_cell_rootview).performClick();
        return shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Counts this user's rows of type 1 in the questions table, which the chat shows on the left
     * as replies. It takes the same lock on the store that newUser and addRow take when they write
     * to it.
     */
    private static long answers(String user) {
        synchronized (server.store) {
            return StreamSupport.stream(server.store.table("questions").spliterator(), false).map(e -> e.getAsJsonObject())
                    .filter(q -> user.equals(q.get("userId").getAsString()) && "1".equals(q.get("type").getAsString())).count();
        }
    }


    /** Lets a request that a wrong scroll may have sent reach the server. */
    private static void settle() {
        try {
            // Half a second lets a request set off by the last scroll arrive and be answered, so
            // the counts checked afterwards include it.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> true);
    }

    @Test
    public void menuRowsShowWhenTheMemberPictureRequestFails() {
        newUser();
        ActivityController<PageTabActivity> c = Robolectric.buildActivity(PageTabActivity.class).setup();
        // No assertion follows: mineTab's wait for nine rows is the check. It runs inside offline,
        // so the menu rows must appear there too.
        offline(() -> mineTab(c));
    }

    @Test
    public void showsNameAndPurchaseLineAndRowsOpenTheirScreens() {
        newUser();
        ActivityController<PageTabActivity> c = Robolectric.buildActivity(PageTabActivity.class).setup();
        RecyclerView rv = mineTab(c);
        View head = row(rv, 0);
        assertEquals("测试用户", text(head, R.id.adapter_mine_head_cell_name));
        // newUser leaves isMember false and memberEndTime empty, so the head shows the
        // not-yet-purchased line instead of an end date.
        assertTrue(text(head, R.id.adapter_mine_head_cell_content).startsWith("您还未购买"));
        head.findViewById(R.id.adapter_mine_head_cell_rl_openvip).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        head.findViewById(R.id.adapter_mine_head_cell).performClick();
        assertEquals(PersonInfoActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Row 3, the customer-service row with the badge, is covered by the badge test below.
        assertEquals(MyCollectActivity.class.getName(), opened(c, rv, 1));
        assertEquals(MyCardActivity.class.getName(), opened(c, rv, 2));
        assertEquals(MyOrderListActivity.class.getName(), opened(c, rv, 4));
        row(rv, 5).findViewById(R.id.adapter_mine_cell_rootview).performClick(); // share: a panel, no screen
        Intent share = shadowOf(c.get()).getNextStartedActivity();
        // The share row may start nothing, or an intent with no component; either way no screen of
        // the app opens.
        assertTrue(share == null || share.getComponent() == null);
        assertEquals(FeedbackActivity.class.getName(), opened(c, rv, 6));
        assertEquals(AboutUsActivity.class.getName(), opened(c, rv, 7));
        assertEquals(SettingActivity.class.getName(), opened(c, rv, 8));
    }

    @Test
    public void paidMembershipShowsEndDateAndTheOrder() {
        String id = newUser();
        // With no orders yet the list shows its empty view, which is checked before any order rows
        // exist.
        MyOrderListActivity none = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        waitUntil(() -> none.findViewById(R.id.fragment_myorderlist_nodata).getVisibility() == View.VISIBLE);

        String order = server.store.nextId();
        addRow("orders", "id", order, "userId", id, "orderType", "0", "courseId", "", "money", "198",
                "status", "0", "name", "年度会员", "createTime", "2026-01-02 10:00:00");
        // A second order with the same fields is never marked paid. The list further down must
        // therefore show one row, not two.
        addRow("orders", "id", server.store.nextId(), "userId", id, "orderType", "0", "courseId", "", "money", "198",
                "status", "0", "name", "年度会员", "createTime", "2026-01-03 10:00:00");
        PayApi.markPaid(server, order);
        // Logging in again gives the app a login copy that reflects what markPaid changed, so the
        // head row can be compared with the store's memberEndTime.
        loginAs(field("user", id, "telNum"), "123456");

        ActivityController<PageTabActivity> c = Robolectric.buildActivity(PageTabActivity.class).setup();
        RecyclerView rv = mineTab(c);
        assertEquals("会员截止日期：" + field("user", id, "memberEndTime"),
                text(row(rv, 0), R.id.adapter_mine_head_cell_content));

        MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        RecyclerView orders = a.findViewById(R.id.activity_myorderlist_recyclerview);
        waitUntil(() -> count(orders) == 1);
        // The title is the name followed by the money in brackets with 元, so 年度会员 and 198 give
        // 年度会员(198元).
        assertEquals("年度会员(198元)", text(row(orders, 0), R.id.adapter_myorderlist_cell_title));
        assertEquals("订单编号：" + order, text(row(orders, 0), R.id.adapter_myorderlist_cell_orderid));
        assertEquals(View.GONE, a.findViewById(R.id.fragment_myorderlist_nodata).getVisibility());
    }

    @Test
    public void customerServiceQuestionShowsInTheChatAndItsAnswerOnTheBadge() {
        String me = newUser();
        ActivityController<PageTabActivity> c = Robolectric.buildActivity(PageTabActivity.class).setup();
        RecyclerView rv = mineTab(c);
        // A new user has no replies yet, so the badge on row 3 starts hidden.
        waitUntil(() -> row(rv, 3).findViewById(R.id.adapter_mine_cell_num).getVisibility() != View.VISIBLE);

        ActivityController<MyCustServiceActivity> chat = Robolectric.buildActivity(MyCustServiceActivity.class).setup();
        RecyclerView list = chat.get().findViewById(R.id.activity_cust_recyclerview);
        chat.get().findViewById(R.id.activity_cust_evaluate_send).performClick();
        // Sending with an empty input shows only a toast and adds no row.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        EditText input = chat.get().findViewById(R.id.activity_cust_evaluate_input);
        input.setText("怎么开通会员？");
        chat.get().findViewById(R.id.activity_cust_evaluate_send).performClick();
        waitUntil(() -> count(list) == 1);
        assertEquals("怎么开通会员？", text(row(list, 0), R.id.item_cust_service_right_text));
        assertEquals("", input.getText().toString());
        // Destroying the chat means the next visit builds a fresh one that loads from the server
        // again.
        chat.pause().stop().destroy();

        // the service answers between two visits: the badge counts it until the chat shows it
        c.pause().resume();
        waitUntil(() -> "1".equals(text(row(rv, 3), R.id.adapter_mine_cell_num))
                && row(rv, 3).findViewById(R.id.adapter_mine_cell_num).getVisibility() == View.VISIBLE);
        // The badge's 1 matches the single reply row the server stored for this user.
        assertEquals(1, answers(me));
        RecyclerView again = Robolectric.buildActivity(MyCustServiceActivity.class).setup().get()
                .findViewById(R.id.activity_cust_recyclerview);
        // The fresh chat holds the question and, below it on the left, the reply.
        waitUntil(() -> count(again) == 2);
        assertTrue(text(row(again, 1), R.id.item_cust_service_left_text).contains("会员"));
        c.pause().resume();
        // Once the chat has shown the reply, resuming the tab hides the badge again.
        waitUntil(() -> row(rv, 3).findViewById(R.id.adapter_mine_cell_num).getVisibility() != View.VISIBLE);
    }

    @Test
    public void ordersLoadEachPageOnceAndStopAfterTheLast() {
        String id = newUser();
        // Twelve orders with status 1 fill one page of ten and a second page of two.
        for (int i = 0; i < 12; i++) {
            addRow("orders", "id", server.store.nextId(), "userId", id, "orderType", "0", "courseId", "", "money", "198",
                    "status", "1", "name", "订单" + i, "createTime", "2026-01-02 10:00:00");
        }
        counting("/wwb_api/api/v1/course/MyOrderApi", calls -> {
            RecyclerView rv = Robolectric.buildActivity(MyOrderListActivity.class).setup().get()
                    .findViewById(R.id.activity_myorderlist_recyclerview);
            waitUntil(() -> count(rv) == 10);
            atBottom(rv);
            atBottom(rv); // page 2 is still on its way
            waitUntil(() -> count(rv) == 12);
            atBottom(rv); // page 2 was short: the end
            settle();
            // settle gives a stray third request time to land; neither the row count nor the call
            // total may change.
            assertEquals(12, count(rv));
            // The order added first, 订单0, ends up last, at position 11.
            assertEquals("订单0(198元)", text(row(rv, 11), R.id.adapter_myorderlist_cell_title));
            // Two calls: neither the extra scroll while page 2 was loading nor the scroll after
            // the short page sent a request.
            assertEquals(2, calls.getAsInt());
        });
    }

    @Test
    public void chatPagesOlderQuestionsAboveAndASentQuestionShowsTheNewest() {
        String me = newUser();
        // Twenty of the user's own questions, type 0, make two full pages of ten.
        for (int i = 1; i <= 20; i++) {
            addRow("questions", "id", server.store.nextId(), "userId", me, "type", "0", "content", "问题" + i,
                    "status", "1", "createTime", "2026-01-02 10:00:00");
        }
        counting("/wwb_api/api/v1/my/listQuestion", calls -> {
            MyCustServiceActivity chat = Robolectric.buildActivity(MyCustServiceActivity.class).setup().get();
            RecyclerView list = chat.findViewById(R.id.activity_cust_recyclerview);
            waitUntil(() -> count(list) == 10);
            // The first page is the newest ten, 问题11 to 问题20, with the oldest of them at the top.
            assertEquals("问题11", text(row(list, 0), R.id.item_cust_service_right_text));
            atBottom(list);
            atBottom(list); // page 2 is still on its way
            waitUntil(() -> count(list) == 20);
            // Page 2 goes above the first, so 问题1 is at 0 and the earlier top row has moved to 10.
            assertEquals("问题1", text(row(list, 0), R.id.item_cust_service_right_text));
            assertEquals("问题11", text(row(list, 10), R.id.item_cust_service_right_text));
            atBottom(list); // page 2 was full: page 3 comes back empty, and that is the end
            // The empty third page adds no rows, so the test waits on its call count instead.
            waitUntil(() -> calls.getAsInt() == 3);
            settle();
            atBottom(list);
            settle();
            // The scroll after the empty page sends nothing, so the total stays at three.
            assertEquals(3, calls.getAsInt());
            assertEquals(20, count(list));

            ((EditText) chat.findViewById(R.id.activity_cust_evaluate_input)).setText("新问题");
            chat.findViewById(R.id.activity_cust_evaluate_send).performClick();
            // A send reloads the first page. With 21 questions, the newest ten are 问题12 to 问题20
            // plus 新问题, so the list drops from 20 rows to 10 with the new one last.
            waitUntil(() -> count(list) == 10 && "新问题".equals(text(row(list, 9), R.id.item_cust_service_right_text)));
            assertEquals("问题12", text(row(list, 0), R.id.item_cust_service_right_text));
        });
    }
}
