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

    private static RecyclerView mineTab(ActivityController<PageTabActivity> c) {
        c.get().scrollTo4();
        waitUntil(() -> c.get().getSupportFragmentManager().findFragmentByTag("mine") != null
                && c.get().getSupportFragmentManager().findFragmentByTag("mine").getView() != null);
        RecyclerView rv = c.get().getSupportFragmentManager().findFragmentByTag("mine").getView()
                .findViewById(R.id.fragment_mine_recyclerview);
        waitUntil(() -> count(rv) == 9);
        return rv;
    }

    private static String opened(ActivityController<PageTabActivity> c, RecyclerView rv, int pos) {
        row(rv, pos).findViewById(R.id.adapter_mine_cell_rootview).performClick();
        return shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName();
    }

    private static long answers(String user) {
        synchronized (server.store) {
            return StreamSupport.stream(server.store.table("questions").spliterator(), false).map(e -> e.getAsJsonObject())
                    .filter(q -> user.equals(q.get("userId").getAsString()) && "1".equals(q.get("type").getAsString())).count();
        }
    }

    @Test
    public void showsNameAndPurchaseLineAndRowsOpenTheirScreens() {
        newUser();
        ActivityController<PageTabActivity> c = Robolectric.buildActivity(PageTabActivity.class).setup();
        RecyclerView rv = mineTab(c);
        View head = row(rv, 0);
        assertEquals("测试用户", text(head, R.id.adapter_mine_head_cell_name));
        assertTrue(text(head, R.id.adapter_mine_head_cell_content).startsWith("您还未购买"));
        head.findViewById(R.id.adapter_mine_head_cell_rl_openvip).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        head.findViewById(R.id.adapter_mine_head_cell).performClick();
        assertEquals(PersonInfoActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MyCollectActivity.class.getName(), opened(c, rv, 1));
        assertEquals(MyCardActivity.class.getName(), opened(c, rv, 2));
        assertEquals(MyOrderListActivity.class.getName(), opened(c, rv, 4));
        row(rv, 5).findViewById(R.id.adapter_mine_cell_rootview).performClick(); // share: a panel, no screen
        Intent share = shadowOf(c.get()).getNextStartedActivity();
        assertTrue(share == null || share.getComponent() == null);
        assertEquals(FeedbackActivity.class.getName(), opened(c, rv, 6));
        assertEquals(AboutUsActivity.class.getName(), opened(c, rv, 7));
        assertEquals(SettingActivity.class.getName(), opened(c, rv, 8));
    }

    @Test
    public void paidMembershipShowsEndDateAndTheOrder() {
        String id = newUser();
        MyOrderListActivity none = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        waitUntil(() -> none.findViewById(R.id.fragment_myorderlist_nodata).getVisibility() == View.VISIBLE);

        String order = server.store.nextId();
        addRow("orders", "id", order, "userId", id, "orderType", "0", "courseId", "", "money", "198",
                "status", "0", "name", "年度会员", "createTime", "2026-01-02 10:00:00");
        addRow("orders", "id", server.store.nextId(), "userId", id, "orderType", "0", "courseId", "", "money", "198",
                "status", "0", "name", "年度会员", "createTime", "2026-01-03 10:00:00");
        PayApi.markPaid(server, order);
        loginAs(field("user", id, "telNum"), "123456");

        ActivityController<PageTabActivity> c = Robolectric.buildActivity(PageTabActivity.class).setup();
        RecyclerView rv = mineTab(c);
        assertEquals("会员截止日期：" + field("user", id, "memberEndTime"),
                text(row(rv, 0), R.id.adapter_mine_head_cell_content));

        MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        RecyclerView orders = a.findViewById(R.id.activity_myorderlist_recyclerview);
        waitUntil(() -> count(orders) == 1);
        assertEquals("年度会员(198元)", text(row(orders, 0), R.id.adapter_myorderlist_cell_title));
        assertEquals("订单编号：" + order, text(row(orders, 0), R.id.adapter_myorderlist_cell_orderid));
        assertEquals(View.GONE, a.findViewById(R.id.fragment_myorderlist_nodata).getVisibility());
    }

    @Test
    public void customerServiceQuestionShowsInTheChatAndItsAnswerOnTheBadge() {
        String me = newUser();
        ActivityController<PageTabActivity> c = Robolectric.buildActivity(PageTabActivity.class).setup();
        RecyclerView rv = mineTab(c);
        waitUntil(() -> row(rv, 3).findViewById(R.id.adapter_mine_cell_num).getVisibility() != View.VISIBLE);

        ActivityController<MyCustServiceActivity> chat = Robolectric.buildActivity(MyCustServiceActivity.class).setup();
        RecyclerView list = chat.get().findViewById(R.id.activity_cust_recyclerview);
        chat.get().findViewById(R.id.activity_cust_evaluate_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        EditText input = chat.get().findViewById(R.id.activity_cust_evaluate_input);
        input.setText("怎么开通会员？");
        chat.get().findViewById(R.id.activity_cust_evaluate_send).performClick();
        waitUntil(() -> count(list) == 1);
        assertEquals("怎么开通会员？", text(row(list, 0), R.id.item_cust_service_right_text));
        assertEquals("", input.getText().toString());
        chat.pause().stop().destroy();

        // the service answers between two visits: the badge counts it until the chat shows it
        c.pause().resume();
        waitUntil(() -> "1".equals(text(row(rv, 3), R.id.adapter_mine_cell_num))
                && row(rv, 3).findViewById(R.id.adapter_mine_cell_num).getVisibility() == View.VISIBLE);
        assertEquals(1, answers(me));
        RecyclerView again = Robolectric.buildActivity(MyCustServiceActivity.class).setup().get()
                .findViewById(R.id.activity_cust_recyclerview);
        waitUntil(() -> count(again) == 2);
        assertTrue(text(row(again, 1), R.id.item_cust_service_left_text).contains("会员"));
        c.pause().resume();
        waitUntil(() -> row(rv, 3).findViewById(R.id.adapter_mine_cell_num).getVisibility() != View.VISIBLE);
    }
}
