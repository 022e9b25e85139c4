/*
 * Drives the forum post detail screen end to end against the test server. Setup logs in, runs the
 * forum list request with a search key, and opens the detail activity with the first hit and its
 * counts as extras, so every test starts on that screen with comments loaded. The row, click and
 * has helpers find a rendered comment by its text, return the toast a click raises, and look up
 * rows in the server's store. This lets each test check both what the screen shows and what the
 * server kept.
 */
package com.normevo.wwbapp.t3social;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.ViewPagerImgsActivity;
import com.normevo.wwbapp.service.RequesterForumListApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionDetailTest extends AppTestBase {
    private QuestionDetailActivity detail;
    private RecyclerView comments;
    /**
     * The list entry handed to the detail screen; tests compare the returned counts and the
     * starting collect state against it.
     */
    private RequesterForumListApi.List post;

    /** Opens seed post f7 (nine images, comments c1 and c2) as the list hands it over. */
    @Before
    public void openPost() {
        // loginAs signs in and returns the login response; only its token is used here, to sign
        // the list request.
        String token = loginAs("13800000001", "123456").body.token;
        RequesterForumListApi req = new RequesterForumListApi();
        RequesterForumListApi.Params p = req.new Params();
        p.token = token;
        p.page = 1;
        p.pageSize = 5;
        p.key = "头腔共鸣";
        req.setParams(p);
        // A one-slot array lets the callback lambda store the response, since a captured local
        // must stay effectively final; waitUntil then polls until the callback has run.
        Object[] box = new Object[1];
        req.async(r -> box[0] = r);
        waitUntil(() -> box[0] != null);
        // The search key narrows the first page so that its first entry is the post this class
        // works on.
        post = ((RequesterForumListApi.Response) box[0]).body.list.get(0);
        // The counts are strings in the list entry and are parsed to ints here; a non-numeric
        // value would throw before the activity is built.
        Intent i = new Intent().putExtra("social_detail", post)
                .putExtra("agreeNumber", Integer.parseInt(post.collectCount))
                .putExtra("commentNumber", Integer.parseInt(post.commentsCount));
        // setup() takes the activity through create, start, resume and visible, so it starts
        // loading comments at once.
        detail = Robolectric.buildActivity(QuestionDetailActivity.class, i).setup().get();
        comments = detail.findViewById(R.id.activity_questiondetail_recyclerview);
        // Comments arrive asynchronously, so tests begin only once the adapter holds at least one
        // row.
        waitUntil(() -> comments.getAdapter().getItemCount() > 0);
    }

    /** The row of the comment with this text (rows laid out first). */
    private View row(String text) {
        // Idling the main looper for 100 ms lets the RecyclerView lay out, so view holders exist
        // for the rows searched below.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The loop leaves out the last adapter position and falls through to null when no row's
        // content equals the text, which lets callers wait for a row to appear.
        for (int i = 0; i < comments.getAdapter().getItemCount() - 1; i++) {
            View v = comments.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) v.findViewById(R.id.adapter_questiondetail_cell_content)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private String click(View v) {
        // Clearing earlier toasts makes the returned text belong to this click alone, even when
        // the same message was shown before.
        ShadowToast.reset();
        v.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Scans a store table for a row whose field equals value and whose userField equals user; e.g.
     * has("collections", "dataId", "f7", "userId", "1") is true only while user 1 holds a
     * collection row for f7.
     */
    private boolean has(String table, String field, String value, String userField, String user) {
        for (JsonElement e : server.store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(o.get(field).getAsString()) && user.equals(o.get(userField).getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsCommentsAndPostsOne() {
        // The seed comment must be on screen before anything is posted.
        assertTrue(row("恭喜恭喜！能说说是怎么找到的吗？") != null);
        EditText input = detail.findViewById(R.id.activity_questiondetail_evaluate_input);
        View send = detail.findViewById(R.id.activity_questiondetail_evaluate_send);
        // With the input still empty, send only shows a tip toast and posts nothing.
        assertEquals("请输入您想评论的内容", click(send));

        // The nanoTime suffix keeps the text unique, so the row wait below can match only the
        // comment posted now and never one left by an earlier run.
        String text = "学到了，谢谢分享 " + System.nanoTime();
        input.setText(text);
        send.performClick();
        waitUntil(() -> row(text) != null);
        // Leaving the screen hands back the comment count; e.g. a list count of "2" must come back
        // as 3.
        detail.onBackPressed();
        assertEquals(Integer.parseInt(post.commentsCount) + 1, shadowOf(detail).getResultIntent().getIntExtra("commentNumber", 0));
    }

    @Test
    public void praiseAndCollectToggleOnServer() {
        // The expected toasts follow from the list entry's state, so the test holds whichever way
        // the collection was left before.
        boolean was = post.isCollect;
        // Each tap of the title bar's right image flips the collection and the toast tells which
        // way; the store is checked after each flip.
        assertEquals(was ? "取消成功" : "点赞收藏", click(detail.rightImgView));
        assertEquals(!was, has("collections", "dataId", "f7", "userId", "1"));
        assertEquals(was ? "点赞收藏" : "取消成功", click(detail.rightImgView));
        assertEquals(was, has("collections", "dataId", "f7", "userId", "1"));

        String c1 = "恭喜恭喜！能说说是怎么找到的吗？";
        // The row is looked up afresh before each tap; praising comment c1 must add the user's
        // forumPraise row and the second tap must remove it.
        assertEquals("点赞成功", click(row(c1).findViewById(R.id.adapter_questiondetail_cell_prise)));
        assertTrue(has("forumPraise", "commentId", "c1", "userId", "1"));
        assertEquals("取消成功", click(row(c1).findViewById(R.id.adapter_questiondetail_cell_prise)));
        assertFalse(has("forumPraise", "commentId", "c1", "userId", "1"));
    }

    @Test
    public void replyRaisesTheCommentsCount() {
        // This cell shows the comment's reply count and also opens the reply screen.
        TextView count = row("恭喜恭喜！能说说是怎么找到的吗？").findViewById(R.id.adapter_questiondetail_cell_evaluate);
        int before = Integer.parseInt(count.getText().toString());
        count.performClick();
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        // The reply activity is built from the very intent the detail screen started for a result,
        // so it gets the same extras.
        CommentDetailActivity reply = Robolectric.buildActivity(CommentDetailActivity.class, open.intent).setup().get();
        RecyclerView replies = reply.findViewById(R.id.activity_commentdetail_recyclerview);
        // The reply list holds one row more than the shown count, e.g. a count of 3 means 4 rows.
        waitUntil(() -> replies.getAdapter().getItemCount() == before + 1);

        ((EditText) reply.findViewById(R.id.activity_commentdetail_evaluate_input)).setText("我也试了，确实有用");
        reply.findViewById(R.id.activity_commentdetail_evaluate_send).performClick();
        waitUntil(() -> shadowOf(reply).getResultCode() == Activity.RESULT_OK);
        // Robolectric does not route results between activities, so the reply screen's result
        // intent is handed to the detail screen by hand.
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        // The row must now read one more, e.g. "3" becomes "4".
        String after = String.valueOf(before + 1);
        assertEquals(after, ((TextView) row("恭喜恭喜！能说说是怎么找到的吗？")
                .findViewById(R.id.adapter_questiondetail_cell_evaluate)).getText().toString());
    }

    @Test
    public void replyPageThatFailedLoadsOnTheNextScroll() {
        String c2 = "补充一下：哼鸣练习很有帮助，每天十分钟。";
        // Twelve extra replies to comment c2 of post f7 make the reply list span more than one
        // page.
        for (int i = 0; i < 12; i++) {
            JsonObject m = new JsonObject();
            // Each reply takes a fresh id from the store so it never clashes with seed rows.
            m.addProperty("id", server.store.nextId());
            m.addProperty("threadsId", "f7");
            m.addProperty("parentId", "c2");
            m.addProperty("clientId", "2");
            m.addProperty("pClientUserId", "1");
            m.addProperty("content", "回复 " + i);
            m.addProperty("createTime", "2025-03-23 10:00:00");
            server.store.table("forumComments").add(m);
        }
        row(c2).findViewById(R.id.adapter_questiondetail_cell_evaluate).performClick();
        // Only create() runs here, so the first page loads while the activity is not yet shown;
        // showing it later is what asks for page 2.
        ActivityController<CommentDetailActivity> reply = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).create();
        RecyclerView replies = reply.get().findViewById(R.id.activity_commentdetail_recyclerview);
        waitUntil(() -> replies.getAdapter().getItemCount() == 11);

        // Shown, the full first page asks for page 2, which fails.
        failing("/wwb_api/api/v1/forum/ForumThreadsCommentDetailApi", () -> {
            reply.start().resume().visible();
            waitUntil(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The failed page added no rows, so the list keeps its 11.
        assertEquals(11, replies.getAdapter().getItemCount());
        // The next scroll asks for page 2 again.
        scrolled(replies);
        // The retry succeeds and adds two rows, taking the count from 11 to 13.
        waitUntil(() -> replies.getAdapter().getItemCount() == 13);
    }

    @Test
    public void imageTapOpensViewerOnThatImage() {
        ImageGridView grid = detail.findViewById(R.id.activity_questiondetail_cell_imagegrid);
        // Idling lets the grid lay out its children before the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping the third image, at position 2, must open the viewer on that same image.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        ViewPagerImgsActivity a = Robolectric.buildActivity(ViewPagerImgsActivity.class, viewer).setup().get();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        // The index label is 1-based over all nine images, so position 2 reads (3/9).
        assertEquals("(3/9)", ((TextView) a.findViewById(R.id.bottom_index)).getText().toString());
    }
}
