/*
 * Tests the Mine section's collection screen and own-posts screen against the test server store.
 * Each test makes a fresh user, seeds rows straight into the store with addRow and addPost, then
 * builds the activity and waits for its list. Rows are opened by tap and removed by a confirmed
 * long press, after which the store is checked for the delete. sevenAfterNine binds one view
 * holder to two posts in turn to check that cells hidden for the shorter grid stay hidden after
 * the longer one.
 */
package com.normevo.wwbapp.t4mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterForumListApi;
import com.normevo.wwbapp.t2class.TeachDetailActivity;
import com.normevo.wwbapp.t3social.QuestionDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectAndPostsTest extends MineTestBase {

    /** Long-presses v: the press must be taken (no click after it) and open only the delete prompt, which is confirmed. */
    private static void deleteByLongPress(Activity a, View v, String prompt) {
        // performLongClick returns true only when a listener took the press, and no activity may
        // start alongside the prompt.
        assertTrue(v.performLongClick());
        assertNull(shadowOf(a).getNextStartedActivity());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(prompt, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Confirming with the positive button carries out the delete.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean collected(String user, String dataId) {
        // Matches on the table's JSON text, so it relies on userId being stored right before
        // dataId as addRow writes them; e.g. user 7 and f1 look for "userId":"7","dataId":"f1".
        return server.store.table("collections").toString().contains("\"userId\":\"" + user + "\",\"dataId\":\"" + dataId + "\"");
    }

    /**
     * Adds a forum thread owned by owner with images img/p0.jpg up to img/p(images-1).jpg and
     * returns its new id.
     */
    private static String addPost(String owner, String time, String content, int images) {
        JsonObject t = new JsonObject();
        t.addProperty("id", server.store.nextId());
        t.addProperty("createClientId", owner);
        t.addProperty("forumId", "1");
        t.addProperty("name", "");
        t.addProperty("createTime", time);
        t.addProperty("content", content);
        JsonArray imgs = new JsonArray();
        for (int k = 0; k < images; k++) {
            imgs.add("img/p" + k + ".jpg");
        }
        t.add("imgs", imgs);
        // The add holds the store's monitor so it can't interleave with other code that locks the
        // store.
        synchronized (server.store) {
            server.store.table("forumThreads").add(t);
        }
        return t.get("id").getAsString();
    }

    /** A row holder bound to the 9-image post and then to the 7-image one shows just 7 image cells. */
    private static void sevenAfterNine(RecyclerView rv, int nine, int seven) {
        RecyclerView.Adapter ad = rv.getAdapter();
        // One holder of view type 1 is created and bound twice, first to position nine then to
        // seven, as a recycled row would be.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, 1);
        ad.bindViewHolder(h, nine);
        ad.bindViewHolder(h, seven);
        LinearLayout grid = h.itemView.findViewById(R.id.adapter_social_cell_imagegrid);
        // The grid's third line holds images 7 to 9; with seven images only its first cell is
        // visible, since 7 = 3 + 3 + 1.
        LinearLayout third = (LinearLayout) grid.getChildAt(2);
        assertEquals(View.VISIBLE, third.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, third.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, third.getChildAt(2).getVisibility());
    }

    @Test
    public void collectedVideosAndPostsListOpenAndDeleteOnLongPress() {
        // A fresh user keeps this test's collections apart from seed data and other tests.
        String me = newUser();
        String course = server.store.nextId();
        addRow("course", "id", course, "type", "2", "title", "气息练习：慢吸快呼", "description", "每天十分钟的气息训练",
                "isFreeCharge", "0", "falsePlayCount", "120", "commentsCount", "3");
        // Type 2 collects a course and type 1 a post; they show on the video and card tabs.
        addRow("collections", "userId", me, "dataId", course, "type", "2");
        addRow("collections", "userId", me, "dataId", "f1", "type", "1");
        // The nine-image post is a day older, so the seven-image one sorts first, as
        // sevenAfterNine(posts, 1, 0) expects.
        addRow("collections", "userId", me, "dataId", addPost("2", "2026-01-01 10:00:00", "九张图", 9), "type", "1");
        addRow("collections", "userId", me, "dataId", addPost("2", "2026-01-02 10:00:00", "七张图", 7), "type", "1");
        MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();

        RecyclerView videos = a.findViewById(R.id.fragment_mycollectvideo_recyclerview);
        // One collected course yields a count of 2.
        waitUntil(() -> count(videos) == 2);
        View cell = row(videos, 0).findViewById(R.id.adapter_mybuyclass_cell_rootview);
        assertEquals("气息练习：慢吸快呼", text(cell, R.id.adapter_mybuyclass_cell_tittle));
        cell.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TeachDetailActivity.class.getName(), open.getComponent().getClassName());
        // The course id is handed over as courseID.
        assertEquals(course, open.getStringExtra("courseID"));
        deleteByLongPress(a, cell, "您确认要删除此收藏吗？");
        waitUntil(() -> count(videos) == 0 && !collected(me, course));

        a.findViewById(R.id.activity_mycollect_card).performClick();
        RecyclerView posts = a.findViewById(R.id.fragment_mycollectcard_recyclerview);
        // Three collected posts yield a count of 4.
        waitUntil(() -> count(posts) == 4);
        sevenAfterNine(posts, 1, 0);
        // Position 2 is the seed post f1, after the two new ones.
        View post = row(posts, 2);
        assertTrue(text(post, R.id.adapter_social_cell_content).startsWith("今天练了一小时的气息"));
        post.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A post opened from the collection arrives marked as collected.
        assertTrue(((RequesterForumListApi.List) detail.getSerializableExtra("social_detail")).isCollect);
        deleteByLongPress(a, post, "您确认要删除此收藏吗？");
        // Deleting it drops the count to 3 and removes the user's f1 collection.
        waitUntil(() -> count(posts) == 3 && !collected(me, "f1"));
    }

    @Test
    public void myPostsListOnlyMineOpenAndDeleteOnLongPress() {
        String me = newUser();
        // Two posts of the new user, nine images then seven, one day apart.
        String[] ids = {addPost(me, "2026-01-01 10:00:00", "我的第1条帖子", 9),
                addPost(me, "2026-01-02 10:00:00", "我的第2条帖子", 7)};
        MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.fragment_mycard_recyclerview);
        // The list shows only this user's two posts, newest first, plus one more row.
        waitUntil(() -> count(rv) == 3);
        assertEquals("我的第2条帖子", text(row(rv, 0), R.id.adapter_social_cell_content));
        assertEquals("我的第1条帖子", text(row(rv, 1), R.id.adapter_social_cell_content));
        sevenAfterNine(rv, 1, 0);
        row(rv, 1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is the newer post, ids[1], which must be gone from the store afterwards.
        deleteByLongPress(a, row(rv, 0), "您确认要删除此帖子吗？");
        waitUntil(() -> count(rv) == 2 && server.store.find("forumThreads", "id", ids[1]) == null);
        assertEquals("我的第1条帖子", text(row(rv, 0), R.id.adapter_social_cell_content));
    }

    @Test
    public void myPostsPageOnAfterADelete() {
        String me = newUser();
        // Twenty-two posts one second apart, seconds 01 to 22, give a fixed order.
        for (int i = 1; i <= 22; i++) {
            addPost(me, String.format("2026-01-01 10:00:%02d", i), "帖子" + i, 0);
        }
        MyCardActivity a = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.fragment_mycard_recyclerview);
        // The first page gives 11 rows; reaching the bottom loads the second, giving 21.
        waitUntil(() -> count(rv) == 11);
        atBottom(rv);
        waitUntil(() -> count(rv) == 21);
        // the row as the screen shows it: a taller layout would show the footer and fetch page 3
        deleteByLongPress(a, rv.findViewHolderForAdapterPosition(0).itemView, "您确认要删除此帖子吗？");
        // The delete takes one row off, from 21 to 20.
        waitUntil(() -> count(rv) == 20);
        atBottom(rv); // 19 posts shown, yet page 2 was full
        // Paging on after the delete brings the count back to 21.
        waitUntil(() -> count(rv) == 21);
    }
}
