package com.normevo.wwbapp.t3social;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.PageTabActivity;
import com.normevo.wwbapp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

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
        shadowOf(getMainLooper()).idle();
        list = tabs.findViewById(R.id.fragment_social_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
    }

    /** The text of row i's content, after a layout. */
    private String content(int i) {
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
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(content(0).contains("茉莉花"));

        // A row opens the post's detail with the post.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("social_detail"));
    }

    @Test
    public void publishWithTwoImagesHeadsTheList() throws Exception {
        tabs.findViewById(R.id.fragment_social_release).performClick();
        ShadowActivity.IntentForResult open = shadowOf(tabs).getNextStartedActivityForResult();
        ReleaseSocialActivity release = Robolectric.buildActivity(ReleaseSocialActivity.class, open.intent).setup().get();
        RecyclerView grid = release.findViewById(R.id.activity_releasesocial_recyclerview);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // The "+" cell opens the picker; it answers with two image files on disk.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_releasesocial_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        for (String n : new String[]{"a.jpg", "b.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), n);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            }
            paths.add(f.getAbsolutePath());
        }
        shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        assertEquals(3, grid.getAdapter().getItemCount());

        int files = server.files.size();
        String text = "新帖子：今天练习了换声区 " + System.nanoTime();
        ((EditText) release.findViewById(R.id.activity_releasesocial_content)).setText(text);
        release.rightTextView.performClick();
        waitUntil(release::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(files + 2, server.files.size());
        JsonObject post = null;
        for (JsonElement e : server.store.table("forumThreads")) {
            if (text.equals(e.getAsJsonObject().get("content").getAsString())) {
                post = e.getAsJsonObject();
            }
        }
        assertEquals(2, post.getAsJsonArray("imgs").size());

        shadowOf(tabs).receiveResult(open.intent, 234, null);
        waitUntil(() -> text.equals(content(0)));
    }

    @Test
    public void publishWithoutTextShowsTip() {
        tabs.findViewById(R.id.fragment_social_release).performClick();
        ReleaseSocialActivity release = Robolectric.buildActivity(ReleaseSocialActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        ((EditText) release.findViewById(R.id.activity_releasesocial_content)).setText("   ");
        release.rightTextView.performClick();
        assertEquals("请填写您想发布的问题", ShadowToast.getTextOfLatestToast());
        assertTrue(!release.isFinishing());
    }
}
