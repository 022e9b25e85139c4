/*
 * Tests the social tab of the main tab screen against the test server: paging, search, opening a
 * post and publishing one. Setup logs in, selects the third tab and waits for its first page of
 * five posts, and content reads a row's text after scrolling it into view and laying it out. The
 * publish test follows a post from the release screen through the picker result and the upload to
 * the head of the list, and on into the image viewer.
 */
package com.normevo.wwbapp.t3social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.PageTabActivity;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.ViewPagerImgsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialFragmentTest extends AppTestBase {
    private PageTabActivity tabs;
    private RecyclerView list;

    @Before
    public void openSocialTab() {
        loginAs("13800000001", "123456");
        tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.page_tabs)).getTabAt(2).select();
        // Idling lets the tab switch attach the social fragment before its list is looked up.
        shadowOf(getMainLooper()).idle();
        list = tabs.findViewById(R.id.fragment_social_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
    }

    /** The text of row i's content, after a layout. */
    private String content(int i) {
        // Scrolling first gives row i a view holder, which findViewHolderForAdapterPosition needs
        // after the layout.
        list.scrollToPosition(i);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView
                .findViewById(R.id.adapter_social_cell_content)).getText().toString();
    }

    @Test
    public void listPagesAndSearchNarrowsIt() {
        // Reaching the last row of a full page loads the next one.
        list.scrollToPosition(4);
        waitUntil(() -> list.getAdapter().getItemCount() > 5);

        EditText key = tabs.findViewById(R.id.social_search_key);
        key.setText("茉莉花");
        // Firing the search action on the key field runs the search; one post matches, so the list
        // shrinks to one row.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(content(0).contains("茉莉花"));

        // A row opens the post's detail with the post.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The post travels as a Serializable extra under social_detail.
        assertNotNull(detail.getSerializableExtra("social_detail"));
    }

    @Test
    public void publishWithTwoImagesHeadsTheListAndTheViewerShowsThem() throws Exception {
        tabs.findViewById(R.id.fragment_social_release).performClick();
        // Release is started for a result; open is kept so that result can be handed back to the
        // tab screen later.
        ShadowActivity.IntentForResult open = shadowOf(tabs).getNextStartedActivityForResult();
        ReleaseSocialActivity release = Robolectric.buildActivity(ReleaseSocialActivity.class, open.intent).setup().get();
        RecyclerView grid = release.findViewById(R.id.activity_releasesocial_recyclerview);
        // Idling lets the picture grid lay out its add cell at position 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // The "+" cell opens the picker; it answers with two 40x30 pictures on disk.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_releasesocial_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        for (String n : new String[]{"a.png", "b.png"}) {
            // Two 40x30 PNGs are written to the app's cache dir so the picker result points at
            // real files.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), n);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getAbsolutePath());
        }
        // The picker's answer carries the file paths under SELECTED_PHOTOS.
        shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        // Two pictures plus the add cell make three grid items.
        assertEquals(3, grid.getAdapter().getItemCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView picked = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_releasesocial_image);
        // Glide may set its own drawable or a crossfade TransitionDrawable, so the wait accepts
        // either.
        waitUntil(() -> picked.getDrawable() instanceof GlideDrawable || picked.getDrawable() instanceof TransitionDrawable);

        // Counting uploads before publishing lets the check below ask for exactly two new files.
        int files = server.files.size();
        String text = "新帖子：今天练习了换声区 " + System.nanoTime();
        ((EditText) release.findViewById(R.id.activity_releasesocial_content)).setText(text);
        // The title bar's right text publishes; the wait for finishing marks the end of the upload
        // and post.
        release.rightTextView.performClick();
        waitUntil(release::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(files + 2, server.files.size());
        JsonObject post = null;
        // Finds the stored thread by its unique text; it must carry both images.
        for (JsonElement e : server.store.table("forumThreads")) {
            if (text.equals(e.getAsJsonObject().get("content").getAsString())) {
                post = e.getAsJsonObject();
            }
        }
        assertEquals(2, post.getAsJsonArray("imgs").size());

        // The release result is delivered by hand with code 234, after which the list's first row
        // must show the new post.
        shadowOf(tabs).receiveResult(open.intent, 234, null);
        waitUntil(() -> text.equals(content(0)));

        // Its first picture opens the viewer, which loads the upload from the server and closes on a tap on it.
        ViewGroup grid0 = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_social_cell_imagegrid);
        ((ViewGroup) ((ViewGroup) grid0.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        ViewPagerImgsActivity viewer = Robolectric.buildActivity(ViewPagerImgsActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        ImageView photo = (ImageView) ((ViewGroup) viewer.findViewById(R.id.view_pager)).getChildAt(0);
        // A width of 40 matches the 40x30 picture written above, so the viewer shows the uploaded
        // image.
        waitUntil(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 40);
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // A down and an up 50 ms apart at the photo's centre make one tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms gives the tap time to be handled before the check that the viewer closes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void publishWithoutTextShowsTip() {
        tabs.findViewById(R.id.fragment_social_release).performClick();
        ReleaseSocialActivity release = Robolectric.buildActivity(ReleaseSocialActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        ((EditText) release.findViewById(R.id.activity_releasesocial_content)).setText("   ");
        // Whitespace alone counts as no text, so publishing only shows the tip.
        release.rightTextView.performClick();
        assertEquals("请填写您想发布的问题", ShadowToast.getTextOfLatestToast());
        // The screen stays open so text can still be filled in.
        assertTrue(!release.isFinishing());
    }
}
