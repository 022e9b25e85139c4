/*
 * Tests the course category, sub-category, course grid, class list and practice list screens, and
 * holds the static helpers CourseDetailTest reuses. row and clickRow scroll a RecyclerView and
 * idle the main looper so the wanted view holder exists; toBottom imitates a scroll to the end;
 * requests wraps a server path's handler to count calls and hold them behind a latch. category and
 * subCategory turn a store row into the objects screens take as extras. Tests that change the
 * server address or a handler restore it in a finally block.
 */
package com.normevo.wwbapp.t2class;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;

import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.PageTabActivity;
import com.normevo.wwbapp.R;

import apiserver.ApiServer;
import apiserver.Fail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseListTest extends AppTestBase {

    @Before
    public void login() {
        loginAs("13800000001", "123456");
    }

    /** Lays the list out and clicks the row at adapter position pos. */
    static void clickRow(RecyclerView rv, int pos) {
        // Idling first lets pending adapter updates and layout land before the scroll is asked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.scrollToPosition(pos);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition gives null if the row is not laid out, and the click
        // then fails.
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        // 100 ms of looper time lets the list lay out after the scroll; the holder returned is
        // null if pos still has no view.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /** Lays the list out at its last row and tells its scroll listeners, as a scroll to the end does. */
    static void toBottom(RecyclerView rv) {
        // The last adapter position, e.g. 19 for 20 items, is laid out before the listeners hear
        // of a scroll.
        row(rv, rv.getAdapter().getItemCount() - 1);
        scrolled(rv);
    }

    /** Runs r, the server answering path only once r opens the gate; returns how many requests came on path. */
    static int requests(String path, Consumer<CountDownLatch> r) {
        AtomicInteger n = new AtomicInteger();
        CountDownLatch gate = new CountDownLatch(1);
        // server.on is used as returning the handler it replaces: the wrapper forwards to that
        // handler, and the finally block puts it back; the array lets the lambda reach it.
        ApiServer.Handler[] h = new ApiServer.Handler[1];
        h[0] = server.on(path, c -> {
            // Counted before waiting, so requests still held at the gate are counted.
            n.incrementAndGet();
            try {
                // The 10-second limit keeps a gate never opened from holding the server for good;
                // when it runs out, the request is answered anyway.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new Fail("interrupted");
            }
            return h[0].handle(c);
        });
        try {
            r.accept(gate);
            // 300 ms more, so a request sent late by r is still counted.
            long end = System.currentTimeMillis() + 300;
            waitUntil(() -> System.currentTimeMillis() > end); // lets a stray request arrive
        } finally {
            // Opening the gate again in finally frees any held request even when r throws.
            gate.countDown();
            server.on(path, h[0]);
        }
        return n.get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // The next intent started by from; it must target cls before the activity is built from
        // it.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static String cellTitle(RecyclerView rv, int pos) {
        return ((TextView) row(rv, pos).itemView.findViewById(R.id.adapter_omclass_cell_title)).getText().toString();
    }

    /** The courses tab, a category, its first sub-category's grid; search key and level narrow it. */
    @Test
    public void categoryToCourseGridWithSearchAndLevel() {
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.page_tabs)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        RecyclerView cats = tabs.findViewById(R.id.fragment_newclass_recyclerview);
        waitUntil(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() == 4); // banner + 3
        // Row 0 is the banner, so row 1 is the first category.
        clickRow(cats, 1);
        NewClassChooseListActivity choose = open(tabs, NewClassChooseListActivity.class);
        assertEquals("流行演唱", choose.titleTextView.getText().toString());
        RecyclerView subs = choose.findViewById(R.id.activity_newclasschooselist_recyclerview);
        waitUntil(() -> subs.getAdapter().getItemCount() == 4); // header + 3
        clickRow(subs, 3);
        assertEquals(null, shadowOf(choose).getNextStartedActivity()); // a third row leads nowhere
        clickRow(subs, 1);
        OMNewClassActivity grid = open(choose, OMNewClassActivity.class);
        RecyclerView rv = grid.findViewById(R.id.fragment_omclass_recyclerview);
        // 12 rows are the header, the first 10 courses and the footer.
        waitUntil(() -> rv.getAdapter().getItemCount() == 12); // header + 10 + footer: page 1 of 12
        assertEquals("流行演唱入门：找到你的真声", cellTitle(rv, 1));

        // The search key sits in the header, row 0.
        EditText key = row(rv, 0).itemView.findViewById(R.id.adapter_class_search_key);
        key.setText("高音");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("高音突破：轻松唱上去", cellTitle(rv, 1));

        // The header is fetched again, as the list has rebound since the search.
        key = row(rv, 0).itemView.findViewById(R.id.adapter_class_search_key);
        // Clearing the key lets the level below narrow the grid by itself.
        key.setText("");
        grid.rightTextView.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) pop.getContentView().findViewById(R.id.pop_course_level_list)).getChildAt(2).performClick();
        assertEquals("中级", grid.rightTextView.getText().toString());
        // 5 rows are the header, courses 204, 207 and 211, and the footer.
        waitUntil(() -> rv.getAdapter().getItemCount() == 5); // 204, 207, 211
        assertEquals("混声入门：打通真假声", cellTitle(rv, 1));

        key = row(rv, 0).itemView.findViewById(R.id.adapter_class_search_key);
        key.setText("没有这样的课");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> grid.findViewById(R.id.fragment_omclass_nodata).getVisibility() == View.VISIBLE);

        key.setText("");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Clearing the key while the level stays picked gives the same 5 rows, so the level holds
        // across searches.
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        // Row 2 is the second course of 204, 207, 211, hence courseID "207".
        clickRow(rv, 2);
        Intent detail = shadowOf(grid).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("207", detail.getStringExtra("courseID"));
    }

    /** The second sub-category opens the practice lists, male (level 4) and female (level 5). */
    @Test
    public void practiceListsByVoice() {
        // Passing category "1" as the "response" extra opens the sub-category list without the tab
        // screen.
        Intent i = new Intent().putExtra("response", category("1"));
        NewClassChooseListActivity choose = Robolectric.buildActivity(NewClassChooseListActivity.class, i).setup().get();
        RecyclerView subs = choose.findViewById(R.id.activity_newclasschooselist_recyclerview);
        waitUntil(() -> subs.getAdapter().getItemCount() == 4);
        // Each row's title keeps its own colour, though the rows share one background resource.
        row(subs, 3);
        assertEquals(Color.parseColor("#B71C1C"), ((GradientDrawable) row(subs, 1).itemView
                .findViewById(R.id.adapter_newclasschooselist_cell_title).getBackground()).getColor().getDefaultColor());
        // Row 2 is the second sub-category, after the header.
        clickRow(subs, 2);
        TeachListManAndWomanActivity practice = open(choose, TeachListManAndWomanActivity.class);
        assertEquals("在线练习", practice.titleTextView.getText().toString());
        ViewPager pager = practice.findViewById(R.id.activity_newslist_viewpager);
        RecyclerView men = ((TeacherListFragment) ((TeachListManAndWomanActivity.SectionsPagerAdapter) pager.getAdapter())
                .getItem(0)).getView().findViewById(R.id.activity_teachlist_recyclerview);
        waitUntil(() -> men.getAdapter().getItemCount() == 4); // 301-303 + footer
        assertEquals("男生练声：五度音阶", ((TextView) row(men, 0).itemView.findViewById(R.id.adapter_teachlist_cell_title)).getText());

        // This button moves the pager to the second page, the women's list.
        practice.findViewById(R.id.activity_newslist_recommend).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView women = ((TeacherListFragment) ((TeachListManAndWomanActivity.SectionsPagerAdapter) pager.getAdapter())
                .getItem(1)).getView().findViewById(R.id.activity_teachlist_recyclerview);
        waitUntil(() -> women.getAdapter().getItemCount() == 4); // 304-306 + footer
        // Row 1 of 304-306 is 305.
        row(women, 1).itemView.findViewById(R.id.adapter_teachlist_cell_rootview).performClick();
        Intent detail = shadowOf(practice).getNextStartedActivity();
        assertEquals(TeachDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("305", detail.getStringExtra("courseID"));
    }

    /** The course list of one category; the course grid's guard against a missing category, and a failed request. */
    @Test
    public void categoryCourseListAndErrors() {
        Intent i = new Intent().putExtra("category_name", "视频课程").putExtra("category_id", "11");
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class, i).setup().get();
        RecyclerView rv = list.findViewById(R.id.activity_classlist_recyclerview);
        // All 12 courses fit in one page of 20.
        waitUntil(() -> rv.getAdapter().getItemCount() == 12); // one page of 20 holds all 12
        // The bottom marker shows on the last row, 11.
        assertEquals(View.VISIBLE, row(rv, 11).itemView.findViewById(R.id.adapter_classlist_cell_bottom).getVisibility());
        // Row 4 is the fifth course, 205.
        clickRow(rv, 4);
        assertEquals("205", shadowOf(list).getNextStartedActivity().getStringExtra("courseID"));

        // Without a category extra the course grid finishes at once.
        assertTrue(Robolectric.buildActivity(OMNewClassActivity.class).setup().get().isFinishing());

        String origin = System.getProperty("alib.server");
        // Port 1 on the loopback address refuses the connection, so the grid's first request
        // fails.
        System.setProperty("alib.server", "http://127.0.0.1:1");
        try {
            ShadowToast.reset();
            Robolectric.buildActivity(OMNewClassActivity.class, new Intent().putExtra("category", subCategory("11"))).setup();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The failed request must show the network_tip toast.
            assertEquals(list.getString(R.string.network_tip), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("alib.server", origin);
        }
    }

    /** Hot courses: a failed page is asked again; one page request at a time; none past the end. */
    @Test
    public void hotCoursePaging() {
        String path = "/wwb_api/api/v1/index/IndexHotCourseApi"; // 20 hot courses, pages of 10
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class,
                new Intent().putExtra("category_name", "热门课程")).setup().get();
        RecyclerView rv = list.findViewById(R.id.activity_classlist_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        // With the server cut off, the page-2 request fails and a toast appears; the later block
        // counts that page's retry.
        offline(() -> {
            ShadowToast.reset();
            toBottom(rv);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals(2, requests(path, gate -> {
            toBottom(rv);
            // Must not send a second request while the first waits at the gate.
            toBottom(rv); // while page 2 is on its way
            gate.countDown();
            waitUntil(() -> rv.getAdapter().getItemCount() == 20);
            toBottom(rv); // page 3 (asked here, or already by the layout of page 2) is empty: the end
            // The last row, 19, shows the bottom marker once the empty page has arrived.
            waitUntil(() -> row(rv, 19).itemView.findViewById(R.id.adapter_classlist_cell_bottom).getVisibility() == View.VISIBLE);
            toBottom(rv);
        }));
    }

    /** The practice list of a category: a short first page is its end, and no further page is asked for. */
    @Test
    public void practiceListStopsAtShortPage() {
        // Only one request: the first page holds fewer rows than a full page, so the screen treats
        // it as the end.
        assertEquals(1, requests("/wwb_api/api/v1/course/CourseListApi", gate -> {
            gate.countDown();
            TeachListActivity list = Robolectric.buildActivity(TeachListActivity.class,
                    new Intent().putExtra("category", subCategory("12"))).setup().get();
            RecyclerView rv = list.findViewById(R.id.activity_teachlist_recyclerview);
            // 6 rows, and the scroll to the bottom must not ask for more.
            waitUntil(() -> rv.getAdapter().getItemCount() == 6);
            toBottom(rv);
        }));
    }

    /** A level picked after paging on shows that level from its first page. */
    @Test
    public void levelAfterPagingStartsAtFirstPage() {
        OMNewClassActivity grid = Robolectric.buildActivity(OMNewClassActivity.class,
                new Intent().putExtra("category", subCategory("11"))).setup().get();
        RecyclerView rv = grid.findViewById(R.id.fragment_omclass_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        toBottom(rv);
        // 14 rows are the header, all 12 courses and the footer, so a second page has come.
        waitUntil(() -> rv.getAdapter().getItemCount() == 14); // header + 12 + footer
        grid.rightTextView.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) pop.getContentView().findViewById(R.id.pop_course_level_list)).getChildAt(2).performClick();
        // Only level-2 courses, from the first page: header, 204, 207, 211 and footer.
        waitUntil(() -> rv.getAdapter().getItemCount() == 5); // 204, 207, 211
    }

    /** The category pages with one level popup: a level picked before the pages come, and after the view is made anew. */
    @Test
    public void classTabsLevel() {
        ClassListActivity host = Robolectric.buildActivity(ClassListActivity.class).setup().get();
        ClassFragment f = new ClassFragment();
        // commitNow creates the fragment's view at once, so its level view can be clicked next.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // Picked before the category list comes, so the level must survive the category pages
        // being built.
        pickLevel(f); // the categories are still on their way
        java.util.List<Fragment> pages = ReflectionHelpers.getField(f, "fragments");
        waitUntil(() -> pages.size() == 5 && pages.get(0).isAdded());
        // Detaching and attaching again destroys and recreates the fragment's view.
        host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        waitUntil(() -> pages.size() == 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(pages.get(0).isAdded());
        // A pick on the recreated view must still reach the first page.
        pickLevel(f);
        RecyclerView rv = pages.get(0).getView().findViewById(R.id.fragment_omclass_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4); // level 2 of 视频课程: 204, 207, 211
    }

    private static void pickLevel(ClassFragment f) {
        // Child 2 of the popup list is the level chosen by every test here, the one shown as 中级.
        f.getView().findViewById(R.id.fragment_class_levelview).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) pop.getContentView().findViewById(R.id.pop_course_level_list)).getChildAt(2).performClick();
    }

    /** A refresh the server refuses empties the category list on screen as well as under it. */
    @Test
    public void refusedCategoryRefresh() {
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.page_tabs)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        RecyclerView cats = tabs.findViewById(R.id.fragment_newclass_recyclerview);
        waitUntil(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() == 4);
        // Lays out row 0, so the list is on screen before the refresh.
        row(cats, 0);
        NewClassFragment f = null;
        for (Fragment x : tabs.getSupportFragmentManager().getFragments()) {
            if (x instanceof NewClassFragment) f = (NewClassFragment) x;
        }
        // A final copy, because the lambda below cannot use f, which is assigned in the loop.
        NewClassFragment fragment = f;
        failing("/wwb_api/api/v1/course/CourseCategory2Api", () -> {
            // true asks for a refresh; the server refuses it.
            fragment.asyncData(true);
            // 1 row: the banner alone stays after the categories are emptied.
            waitUntil(() -> cats.getAdapter().getItemCount() == 1);
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The views on screen are checked too, not just the adapter count.
        assertEquals(1, cats.getChildCount());
    }

    static com.normevo.wwbapp.service.RequesterCourseCategory2Api.List category(String id) {
        // Gson fills the fields the List type declares from the store row and skips the other
        // members.
        return new com.google.gson.Gson().fromJson(server.store.find("courseCategory", "id", id),
                com.normevo.wwbapp.service.RequesterCourseCategory2Api.List.class);
    }

    static com.normevo.wwbapp.service.RequesterCourseSonCategoryApi.List subCategory(String id) {
        // The same store row, converted to the sub-category type the grid and practice list take
        // as their category extra.
        return new com.google.gson.Gson().fromJson(server.store.find("courseCategory", "id", id),
                com.normevo.wwbapp.service.RequesterCourseSonCategoryApi.List.class);
    }
}
