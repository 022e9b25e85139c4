/*
 * Drives the course and practice detail screens end to end: every test logs in, opens a screen
 * with a courseID extra, acts on its views, then checks both the views and the rows of the test
 * server's JSON store. The private helpers open a screen and wait for its title, read a course
 * field, click and capture the resulting toast, register a video with the media player shadow, tap
 * play, and count one user's rows in a table. Playback is observed through the activity's private
 * mPlayer and mController fields read by reflection, so renaming them breaks these tests. List
 * scrolling and request counting reuse CourseListTest's static row, toBottom and requests helpers.
 */
package com.normevo.wwbapp.t2class;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.VipDialog;
import com.normevo.wwbapp.service.RequesterCourseCommentListApi;
import com.normevo.wwbapp.t4mine.RechargeCourseActivity;

import apiserver.PayApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.normevo.wwbapp.t2class.CourseListTest.requests;
import static com.normevo.wwbapp.t2class.CourseListTest.row;
import static com.normevo.wwbapp.t2class.CourseListTest.toBottom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseDetailTest extends AppTestBase {

    /**
     * Runs before each test, so every screen talks to the server as the same account; rows() below
     * counts only rows with userId "1", the account those counts are meant for.
     */
    @Before
    public void login() {
        loginAs("13800000001", "123456");
    }

    /**
     * setup() runs the activity through create, start and resume; the wait on a non-empty title
     * means the detail answer has been bound, so callers can read views filled from it.
     */
    private static <T extends Activity> T open(Class<T> cls, String courseId) {
        T a = Robolectric.buildActivity(cls, new Intent().putExtra("courseID", courseId)).setup().get();
        waitUntil(() -> ((TextView) a.findViewById(R.id.activity_video_title)).getText().length() > 0);
        return a;
    }

    private static String count(String courseId, String field) {
        // Returns the field as a string, so callers parse it for arithmetic; a course row without
        // that field fails here, because get returns null.
        return server.store.find("course", "id", courseId).get(field).getAsString();
    }

    private static String click(View v) {
        // Resetting first keeps a toast left by an earlier click from being taken as this click's
        // answer.
        ShadowToast.reset();
        v.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers the course's video with the player stand-in; it prepares after delay ms. */
    private static void media(String courseId, int delay) {
        // The URI must equal the one the activity gives its player, e.g. course 202 gives origin +
        // "/video/course202.mp4"; the media lasts 60000 ms and prepares after delay ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.origin() + "/video/course" + courseId + ".mp4")), new ShadowMediaPlayer.MediaInfo(60000, delay));
    }

    /** Taps the play icon and accepts the non-wifi question if it comes. */
    private static void play(Activity a) {
        a.findViewById(R.id.activity_questiondetail_videoStatus).performClick();
        // The latest dialog may be null or an older one; instanceof rejects null and isShowing
        // rejects a dismissed dialog, so the tap on the positive button only happens when the
        // question is actually up.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Counts rows of table whose field equals value and whose userId is "1"; e.g. after one
     * collect of course 207, rows("collections", "dataId", "207") gives 1. A row lacking field or
     * userId throws, because get returns null.
     */
    private static int rows(String table, String field, String value) {
        int n = 0;
        for (JsonElement e : server.store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(o.get(field).getAsString()) && "1".equals(o.get("userId").getAsString())) n++;
        }
        return n;
    }

    /** A free course plays through MediaPlayer (after the non-wifi question) and its play count rises. */
    @Test
    public void freeCoursePlays() {
        // The same registration media("202", 0) makes, so the player can prepare course 202 at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.origin() + "/video/course202.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CourseDetailActivity a = open(CourseDetailActivity.class, "202");
        // Read before the click, so the checks below compare against the count as it stood when
        // the screen opened.
        int before = Integer.parseInt(count("202", "falsePlayCount"));
        a.findViewById(R.id.activity_questiondetail_videoStatus).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
        // Waits for both the player and the server: playing alone would not prove the play was
        // recorded.
        waitUntil(() -> player.isPlaying() && count("202", "falsePlayCount").equals(String.valueOf(before + 1)));
        TextView listen = a.findViewById(R.id.activity_classdetail_listencount);
        // The listen count on screen must show the same raised number as the store.
        waitUntil(() -> listen.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(View.GONE, a.findViewById(R.id.activity_classdetail_videoBg).getVisibility());
        // A touch down at (1, 1) on the video view is what brings up the controller checked next.
        a.findViewById(R.id.activity_classdetail_video).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Controller c = ReflectionHelpers.getField(a, "mController");
        assertTrue(c.isShowing());
        // With the video playing, the controller's play button pauses it.
        c.findViewById(R.id.layout_controller_play).performClick();
        assertFalse(player.isPlaying());
    }

    /** A screen switched to another course plays that course's video on its fresh player. */
    @Test
    public void switchedCoursePlaysItsVideo() {
        for (Class<? extends Activity> cls : Arrays.asList(CourseDetailActivity.class, TeachDetailActivity.class)) {
            // Each screen class gets its own pair of ids: the course screen switches from 202 to
            // 201, the practice screen from 301 to 304.
            String first = cls == CourseDetailActivity.class ? "202" : "301";
            String second = cls == CourseDetailActivity.class ? "201" : "304";
            // Both videos are registered before the screen opens, since the switched-to course
            // must prepare too.
            media(first, 0);
            media(second, 0);
            Activity a = open(cls, first);
            play(a);
            MediaPlayer old = ReflectionHelpers.getField(a, "mPlayer");
            waitUntil(old::isPlaying);
            // setCourseId is private, so it is called by reflection with an explicit String
            // parameter type.
            ReflectionHelpers.callInstanceMethod(a, "setCourseId", ClassParameter.from(String.class, second));
            String title = server.store.find("course", "id", second).get("title").getAsString();
            // The new course's title on screen marks that its details have been bound.
            waitUntil(() -> ((TextView) a.findViewById(R.id.activity_video_title)).getText().toString().equals(title));
            // Read again after the switch: the test expects the screen to hold a fresh player, and
            // the buffering listener check shows that player was wired like the first.
            MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
            assertNotNull(ReflectionHelpers.getField(player, "mOnBufferingUpdateListener"));
            play(a);
            waitUntil(player::isPlaying);
        }
    }

    /** A screen left while its video prepares does not start it; back on screen, its play icon does. */
    @Test
    public void leftWhilePreparingDoesNotPlay() {
        // A 500 ms preparation delay leaves room to pause the screen while the player is still
        // preparing.
        media("302", 500);
        ActivityController<TeachDetailActivity> c = Robolectric.buildActivity(TeachDetailActivity.class,
                new Intent().putExtra("courseID", "302")).setup();
        TeachDetailActivity a = c.get();
        waitUntil(() -> ((TextView) a.findViewById(R.id.activity_video_title)).getText().length() > 0);
        play(a);
        // idle() runs only tasks already due, so the click's work happens but the 500 ms
        // preparation has not yet finished.
        shadowOf(getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
        c.pause();
        // One second passes the preparation delay, so the prepared callback arrives while the
        // screen is paused; the player must stay stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        View icon = a.findViewById(R.id.activity_questiondetail_videoStatus);
        // The play icon stays visible, so the user can start the video again on return.
        assertEquals(View.VISIBLE, icon.getVisibility());
        c.resume();
        play(a);
        waitUntil(player::isPlaying);
    }

    /** A paid course stays closed to a non-member who did not buy it: VipDialog offers membership or buying. */
    @Test
    public void paidCourseShowsVipDialog() {
        // Course 205 is paid and the logged-in account has not bought it.
        CourseDetailActivity a = open(CourseDetailActivity.class, "205");
        String before = count("205", "falsePlayCount");
        a.findViewById(R.id.activity_questiondetail_videoStatus).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof VipDialog && d.isShowing());
        // The buy button must start RechargeCourseActivity with a serializable "response" extra
        // and close the dialog.
        d.findViewById(R.id.vip_dialog_buy).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargeCourseActivity.class.getName(), buy.getComponent().getClassName());
        assertNotNull(buy.getSerializableExtra("response"));
        assertFalse(d.isShowing());
        MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
        assertFalse(player.isPlaying());
        // Play count unchanged: the refused play reached no play-count update.
        assertEquals(before, count("205", "falsePlayCount"));

        // A buyer (a paid course order, set paid as the payment service would) plays it.
        JsonObject u = server.store.find("user", "id", "1").deepCopy();
        // The copy keeps the other fields of user 1 and gets its own id and phone number, so its
        // orders are not counted as user 1's.
        u.addProperty("id", "c9");
        u.addProperty("telNum", "13800000909");
        u.addProperty("token", "");
        server.store.table("user").add(u);
        JsonObject o = new JsonObject();
        // Builds a course order (orderType "1") for course 205 owned by c9, status "0" until
        // markPaid below.
        for (String[] f : new String[][]{{"id", "c9-205"}, {"userId", "c9"}, {"orderType", "1"}, {"courseId", "205"}, {"status", "0"}}) {
            o.addProperty(f[0], f[1]);
        }
        server.store.table("orders").add(o);
        PayApi.markPaid(server, "c9-205");
        loginAs("13800000909", "123456");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.origin() + "/video/course205.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CourseDetailActivity b = open(CourseDetailActivity.class, "205");
        // The price label reads as bought, shown from the detail answer for this buyer.
        assertEquals("已购买", ((TextView) b.findViewById(R.id.comp_course_detail_money)).getText().toString());
        b.findViewById(R.id.activity_questiondetail_videoStatus).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        // No membership dialog for a buyer; an AlertDialog, the non-wifi question, may still come
        // and is accepted.
        assertFalse(d2 instanceof VipDialog && d2.isShowing());
        if (d2 instanceof AlertDialog && d2.isShowing()) {
            ((AlertDialog) d2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        MediaPlayer bought = ReflectionHelpers.getField(b, "mPlayer");
        waitUntil(bought::isPlaying);
    }

    /** An empty comment is refused; a posted one leads the list; praising it and taking it back. */
    @Test
    public void commentAndPraise() {
        CourseDetailActivity a = open(CourseDetailActivity.class, "203");
        EditText input = a.findViewById(R.id.activity_classdetail_evaluate_input);
        View send = a.findViewById(R.id.activity_classdetail_evaluate_send);
        // Blanks only count as empty, so the screen must refuse this as it refuses no text at all.
        input.setText("   ");
        assertEquals("请输入您想评论的内容", click(send));
        input.setText("咬字练习很实用，谢谢老师");
        assertEquals("发布成功", click(send));
        // A successful post clears the input.
        assertEquals("", input.getText().toString());
        RecyclerView rv = a.findViewById(R.id.activity_classdetail_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        // Row 0 must be the new comment: posted comments lead the list.
        View cell = row(rv, 0).itemView;
        assertEquals("咬字练习很实用，谢谢老师", ((TextView) cell.findViewById(R.id.adapter_classdetail_cell_content)).getText().toString());
        // The comment's id is looked up by its content, so that text must occur in only one row of
        // the store.
        String cid = server.store.find("courseComment", "content", "咬字练习很实用，谢谢老师").get("id").getAsString();

        assertEquals("点赞成功", click(cell.findViewById(R.id.adapter_classdetail_cell_collect)));
        assertEquals(1, rows("courseCommentPraise", "commentId", cid));
        // Row 0 is fetched again rather than reusing cell, because the list may rebind its rows
        // after the toggle.
        assertEquals("1", ((TextView) row(rv, 0).itemView.findViewById(R.id.adapter_classdetail_cell_collection)).getText().toString());
        assertEquals("取消成功", click(row(rv, 0).itemView.findViewById(R.id.adapter_classdetail_cell_collect)));
        assertEquals(0, rows("courseCommentPraise", "commentId", cid));
        assertEquals("0", ((TextView) row(rv, 0).itemView.findViewById(R.id.adapter_classdetail_cell_collection)).getText().toString());
    }

    /** Collecting and un-collecting a course change its count and the user's collection. */
    @Test
    public void collectCourse() {
        CourseDetailActivity a = open(CourseDetailActivity.class, "207");
        int before = Integer.parseInt(count("207", "collectCount"));
        View collect = a.findViewById(R.id.activity_classdetail_collection);
        assertEquals("收藏成功", click(collect));
        assertEquals(1, rows("collections", "dataId", "207"));
        assertEquals(String.valueOf(before + 1), count("207", "collectCount"));
        assertEquals("取消成功", click(collect));
        assertEquals(0, rows("collections", "dataId", "207"));
        assertEquals(String.valueOf(before), count("207", "collectCount"));

        // A related course replaces this screen.
        RecyclerView others = a.findViewById(R.id.activity_classdetail_otherlist);
        waitUntil(() -> others.getAdapter().getItemCount() == 11);
        row(others, 0).itemView.performClick();
        assertTrue(a.isFinishing());
        assertEquals("201", shadowOf(a).getNextStartedActivity().getStringExtra("courseID"));
    }

    /** A reply in EvaluateDetailActivity raises the reply count shown on the course's comment. */
    @Test
    public void replyRaisesCount() {
        CourseDetailActivity a = open(CourseDetailActivity.class, "201");
        RecyclerView rv = a.findViewById(R.id.activity_classdetail_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        // pos stays -1 if no row matches, and row(rv, -1) then gives null and the next line fails;
        // the last adapter position is not searched.
        int pos = -1;
        for (int i = 0; i < rv.getAdapter().getItemCount() - 1 && pos < 0; i++) {
            TextView t = row(rv, i).itemView.findViewById(R.id.adapter_classdetail_cell_content);
            if (t.getText().toString().startsWith("请问真声和假声")) pos = i;
        }
        TextView replies = row(rv, pos).itemView.findViewById(R.id.adapter_classdetail_cell_evaluate);
        // The reply count shown on the cell, parsed so the detail list's size can be compared with
        // it.
        int before = Integer.parseInt(replies.getText().toString());
        replies.performClick();
        // The detail screen is started for a result, and that same intent builds it here.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        EvaluateDetailActivity ev = Robolectric.buildActivity(EvaluateDetailActivity.class, i).setup().get();
        RecyclerView list = ev.findViewById(R.id.activity_evaluatedetail_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == before);
        EditText input = ev.findViewById(R.id.activity_evaluatedetail_evaluate_input);
        View send = ev.findViewById(R.id.activity_evaluatedetail_evaluate_send);
        assertEquals("请输入您想评论的内容", click(send));
        input.setText("谢谢，我试试哼鸣练习");
        // Sent without click(): success is judged by the list growing, not by a toast.
        send.performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == before + 1);
        assertEquals(Activity.RESULT_OK, shadowOf(ev).getResultCode());
        // The result is handed back by hand, as the two activities are not linked by the test
        // framework; the course screen must then update the cell.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(ev).getResultIntent());
        TextView shown = row(rv, pos).itemView.findViewById(R.id.adapter_classdetail_cell_evaluate);
        assertEquals(String.valueOf(before + 1), shown.getText().toString());
    }

    /** Replies page in by scrolling, one page at a time, and an empty page after a full one is their end. */
    @Test
    public void replyPaging() {
        // Takes the last comment with a non-empty pCommentId, i.e. a reply; with none in the
        // store, reply stays null and the loop below fails.
        JsonObject reply = null;
        for (JsonElement e : server.store.table("courseComment")) {
            if (!e.getAsJsonObject().get("pCommentId").getAsString().isEmpty()) reply = e.getAsJsonObject();
        }
        for (int i = 0; i <= 20; i++) { // the shown comment (a reply to none shown elsewhere) and its 20 replies
            JsonObject r = reply.deepCopy();
            // i from 0 to 19 makes replies c19-0 to c19-19 under c19; i == 20 makes c19 itself, a
            // reply to c19-none, so c19 has exactly 20 replies.
            r.addProperty("id", i == 20 ? "c19" : "c19-" + i);
            r.addProperty("pCommentId", i == 20 ? "c19-none" : "c19");
            server.store.table("courseComment").add(r);
        }
        JsonObject top = reply.deepCopy();
        top.addProperty("id", "c19");
        // The count the detail screen starts from; the evaluate_detail extra is the JSON converted
        // by Gson into the comment type the screen reads.
        top.addProperty("commontCount", "20");
        Intent i = new Intent().putExtra("course_id", reply.get("courseId").getAsString()).putExtra("evaluate_detail",
                new com.google.gson.Gson().fromJson(top, RequesterCourseCommentListApi.CommentVoList.class));
        // Opening the gate first lets the server answer at once; the first page fills 20 rows, the
        // next request returns nothing, and the third scroll must ask no more: two requests in
        // all.
        assertEquals(2, requests("/wwb_api/api/v1/course/CourseCommentDetailApi", gate -> {
            gate.countDown();
            EvaluateDetailActivity ev = Robolectric.buildActivity(EvaluateDetailActivity.class, i).setup().get();
            RecyclerView list = ev.findViewById(R.id.activity_evaluatedetail_recyclerview);
            waitUntil(() -> list.getAdapter().getItemCount() == 20);
            toBottom(list);
            toBottom(list);
            toBottom(list);
        }));
    }

    /** The practice detail's own praise toggles, on screen and on the server. */
    @Test
    public void practicePraiseToggles() {
        TeachDetailActivity a = open(TeachDetailActivity.class, "302");
        TextView thumb = a.findViewById(R.id.activity_classdetail_thumb);
        // Waits for the praise count to be bound before reading it.
        waitUntil(() -> thumb.getText().length() > 0);
        int before = Integer.parseInt(count("302", "praiseCount"));
        assertEquals(String.valueOf(before), thumb.getText().toString());
        // Each click toggles the praise, and both the label and the store's praiseCount move
        // together, up then back down.
        assertEquals("点赞成功", click(thumb));
        assertEquals(String.valueOf(before + 1), thumb.getText().toString());
        assertEquals(String.valueOf(before + 1), count("302", "praiseCount"));
        assertEquals("取消成功", click(thumb));
        assertEquals(String.valueOf(before), thumb.getText().toString());
        assertEquals(String.valueOf(before), count("302", "praiseCount"));
    }
}
