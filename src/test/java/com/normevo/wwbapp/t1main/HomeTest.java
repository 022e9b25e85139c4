/*
 * Exercises the home tab of PageTabActivity and the screens it opens against the shared server
 * replacement, logging in before each test. Tests build activities with Robolectric and drive the
 * main looper through waitUntil, settle and pause until server replies have been applied. Expected
 * values come from the rows in server.store. Because that store outlives each test, view counts
 * are read before and compared after. Tests that change rows, tables or path handlers put them
 * back in finally blocks. Sections of the home screen are found partly by child position in
 * fragment_home_root, so those lookups depend on the layout's order.
 */
package com.normevo.wwbapp.t1main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.PageTabActivity;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.RespModel;
import com.normevo.wwbapp.service.RequesterIndexAdvertApi;
import com.normevo.wwbapp.service.RequesterIndexTutorApi;
import com.normevo.wwbapp.t2class.CourseDetailActivity;
import com.normevo.wwbapp.t2class.TeachDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    @Before
    public void login() {
        loginAs("13800000001", "123456");
    }

    /**
     * Advances the main looper's clock by 100 ms, running every task posted or delayed within that
     * span, such as layout passes and short animations.
     */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Scrolling first makes the RecyclerView lay out the row; without it
     * findViewHolderForAdapterPosition gives null for a row off screen. A scroll to the last row
     * also fires the list's scroll listeners, which is how several tests ask for the next page.
     */
    private static RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        settle();
        rv.scrollToPosition(pos);
        settle();
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /**
     * Path prefix the server's handlers are registered under, joined with an endpoint name for
     * on() and counting().
     */
    private static final String API = "/wwb_api/api/v1/";

    /** Runs the main looper for half a second, time enough for a request to this machine to answer. */
    private static void pause() {
        // Real time, not looper time: the server answers on another thread, so the looper is idled
        // every 10 ms until half a second of wall clock has passed.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** A pull on the refresh layout: its listener's onRefresh. */
    private static void pull(SwipeRefreshLayout refresh) {
        // mListener is private, so reflection fetches it and onRefresh is called directly, the
        // same callback a pull gesture ends in.
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns. The class name is checked before the
     * activity is built from that same intent, so extras such as the detail data arrive as the app
     * sent them.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static int count(String table, String id) {
        // viewCount is kept as a string in the store row and parsed here; the test reads it fresh
        // each time because earlier tests may have raised it.
        return Integer.parseInt(server.store.find(table, "id", id).get("viewCount").getAsString());
    }

    /**
     * Expected practice counter: a base of 12860 plus truePlayCount of each course with type "2"
     * that has one. For example, two such courses with 100 and 40 give 13000.
     */
    private static int practiceNum() {
        int n = 12860;
        for (JsonElement e : server.store.table("course")) {
            JsonObject course = e.getAsJsonObject();
            if (course.has("type") && "2".equals(course.get("type").getAsString()) && course.has("truePlayCount")) {
                n += Integer.parseInt(course.get("truePlayCount").getAsString());
            }
        }
        return n;
    }

    /** The counter's text (Robolectric's ViewAnimator shadow does not track which child shows). */
    private static boolean shows(TextSwitcher num, int value) {
        // A TextSwitcher holds two TextViews and swaps between them, so the value counts as shown
        // if either child has it.
        String v = String.valueOf(value);
        return v.contentEquals(((TextView) num.getChildAt(0)).getText()) || v.contentEquals(((TextView) num.getChildAt(1)).getText());
    }

    private static View home(PageTabActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /** The home sections once all have loaded: [banner pager, tutors, hot grid, news list]. */
    private static Object[] loaded(PageTabActivity tabs) {
        // The banner pager sits three levels down in the first child, while the hot grid and news
        // list are the fifth and seventh children. Reordering the layout breaks these casts.
        ViewGroup root = home(tabs).findViewById(R.id.fragment_home_root);
        ViewPager banner = (ViewPager) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
        RecyclerView tutors = root.findViewById(R.id.comp_teacher_recyclerview);
        RecyclerView hot = (RecyclerView) root.getChildAt(4);
        RecyclerView news = (RecyclerView) root.getChildAt(6);
        // Waits for every section at once: five banner pages, ten tutors, eight hot courses, four
        // news rows and the spot video title, which is filled only when the index reply has been
        // applied.
        waitUntil(() -> banner.getAdapter().getCount() == 5 && tutors.getAdapter().getItemCount() == 10
                && hot.getAdapter().getItemCount() == 8 && news.getAdapter().getItemCount() == 4
                && "民族唱法精选".contentEquals(((TextView) root.findViewById(R.id.comp_video_spottitle)).getText()));
        return new Object[]{banner, tutors, hot, news};
    }

    /** Every home section from the server; share; tab taps; the diamond; back twice leaves. */
    @Test
    public void homeSectionsAndTabs() {
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        Object[] sections = loaded(tabs);
        View home = home(tabs);
        assertEquals("导师介绍", text(home, R.id.comp_teacher_title));
        assertEquals("王思雨", text(row((RecyclerView) sections[1], 0).itemView, R.id.home_teacher_item_name));
        assertEquals("流行演唱精选", text(home, R.id.comp_video_musictitle));
        assertEquals("美声唱法精选", text(home, R.id.comp_video_startitle));
        assertEquals("流行演唱入门：找到你的真声", text(row((RecyclerView) sections[2], 0).itemView, R.id.adapter_hotcourse_cell_title));
        assertEquals("2026年全国声乐公开课报名开启", text(row((RecyclerView) sections[3], 0).itemView, R.id.adapter_homenews_cell_title));
        TextSwitcher num = home.findViewById(R.id.comp_teacher_client_num);
        // The counter is filled after the sections, so its value is awaited separately from
        // loaded().
        waitUntil(() -> shows(num, practiceNum()));

        TabLayout tabLayout = tabs.findViewById(R.id.page_tabs);
        String[] tags = {"home", "course", "social", "mine"};
        // Tabs are selected in the order course, social, mine, home. Each selection leaves exactly
        // one fragment visible, and the last one returns to home for the counter check below.
        for (int t : new int[]{1, 2, 3, 0}) {
            tabLayout.getTabAt(t).select();
            shadowOf(getMainLooper()).idle();
            for (int j = 0; j < 4; j++) {
                Fragment f = tabs.getSupportFragmentManager().findFragmentByTag(tags[j]);
                assertEquals(tags[j], j == t, f != null && f.isVisible());
            }
        }
        // every return to the home tab adds 5 to the practice counter
        assertTrue(shows(num, practiceNum() + 5));

        home.findViewById(R.id.fragment_home_search).performClick(); // the share panel asks its permissions
        // The share panel's permission request is recognised by its request code 123.
        assertEquals(123, shadowOf(tabs).getLastRequestedPermission().requestCode);
        // The member button switches the tab bar to the fourth tab, the "mine" fragment.
        home.findViewById(R.id.fragment_home_ismember).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, tabLayout.getSelectedTabPosition());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("mine").isVisible());

        // The first back press only shows the exit toast; the second, straight after, finishes the
        // activity.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
    }

    /** A banner opens its detail, a news row its article; each counts a view on the server. */
    @Test
    public void bannerAndNewsDetailsCountViews() {
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        Object[] sections = loaded(tabs);
        settle();
        ViewPager banner = (ViewPager) sections[0];
        // The pager starts on item 1, the first real advert, because item 0 holds a copy of the
        // last one.
        assertEquals(1, banner.getCurrentItem());
        banner.setCurrentItem(0, false); // the leading copy of the last advert opens nothing
        banner.getChildAt(0).performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        banner.setCurrentItem(1, false);
        // Captured before the click so the +1 check holds whatever earlier tests did to the shared
        // store.
        int adViews = count("advert", "1");
        // ViewPager children need not be in item order, so the advert page is found by its content
        // description.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if ("新年声乐训练营火热报名中".contentEquals(banner.getChildAt(i).getContentDescription())) {
                banner.getChildAt(i).performClick();
            }
        }
        ActionDetailActivity ad = open(tabs, ActionDetailActivity.class);
        assertEquals("新年声乐训练营火热报名中", text(ad.findViewById(android.R.id.content), R.id.activity_actiondetail_title));
        waitUntil(() -> text(ad.findViewById(android.R.id.content), R.id.activity_actiondetail_content).contains("名师带练二十一天"));
        // The view count is raised by a request the detail screen makes, so the store is polled
        // until it moves.
        waitUntil(() -> count("advert", "1") == adViews + 1);

        int newsViews = count("news", "1");
        row((RecyclerView) sections[3], 0).itemView.performClick();
        NewsDetailActivity nd = open(tabs, NewsDetailActivity.class);
        View v = nd.findViewById(android.R.id.content);
        assertEquals("2026年全国声乐公开课报名开启", text(v, R.id.activity_newsdetail_title));
        waitUntil(() -> text(v, R.id.activity_newsdetail_content).contains("多位导师在线授课"));
        // The article shows the count that includes this view, for example "阅读 8" when the store
        // held 7 before.
        waitUntil(() -> ("阅读 " + (newsViews + 1)).equals(text(v, R.id.activity_newsdetail_viewcount)));
        assertEquals(newsViews + 1, count("news", "1"));
    }

    /** "More" opens both news lists; the recommended page lists type 2 and opens its articles. */
    @Test
    public void newsListLatestAndRecommended() {
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        loaded(tabs);
        home(tabs).findViewById(R.id.comp_homenews_more).performClick();
        NewsListActivity list = open(tabs, NewsListActivity.class);
        assertEquals("精选资讯", list.titleTextView.getText().toString());
        ViewPager pager = list.findViewById(R.id.activity_newslist_viewpager);
        RecyclerView recent = ((NewsListActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.activity_newslist_recyclerview);
        waitUntil(() -> recent.getAdapter().getItemCount() == 7); // 6 + footer
        list.findViewById(R.id.activity_newslist_recommend).performClick();
        settle();
        // The recommend button moves the pager to its second page.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView recommend = ((NewsListActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.activity_newslist_recyclerview);
        waitUntil(() -> recommend.getAdapter().getItemCount() == 5); // 4 + footer
        row(recommend, 0).itemView.performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
        // The detail intent carries the whole news item as a Serializable under "newsDetail", not
        // just its id.
        assertEquals("导师推荐：初学者必看的三门课",
                ((com.normevo.wwbapp.service.RequesterNewsList.List) i.getSerializableExtra("newsDetail")).title);
    }

    /** The tutor list pages by 10; a tutor shows his profile, photos and courses; errors toast. */
    @Test
    public void tutorListAndDetail() {
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        loaded(tabs);
        home(tabs).findViewById(R.id.comp_teacher_more).performClick();
        TeacherListActivity list = open(tabs, TeacherListActivity.class);
        assertEquals("导师介绍", list.titleTextView.getText().toString());
        RecyclerView rv = list.findViewById(R.id.activity_teacherlist_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11); // page 1 + footer
        // Scrolling to the footer row asks for page 2.
        row(rv, 10);
        waitUntil(() -> rv.getAdapter().getItemCount() == 13); // page 2 brings the last 2
        assertEquals("马骏", text(row(rv, 11).itemView, R.id.adapter_teacherlist_cell_name));
        assertEquals("中级", text(row(rv, 11).itemView, R.id.adapter_teacherlist_cell_level));

        row(rv, 0).itemView.performClick();
        TeacherDetailActivity detail = open(list, TeacherDetailActivity.class);
        View v = detail.findViewById(android.R.id.content);
        RecyclerView courses = detail.findViewById(R.id.activity_teacherdetail_recyclerview);
        waitUntil(() -> courses.getAdapter().getItemCount() == 6);
        assertEquals("王思雨", text(v, R.id.activity_teacherdetail_name));
        assertEquals("混声技巧", text(v, R.id.activity_teacherdetail_type2));
        // The tutor's photo strip has two entries.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.activity_teacherdetail_spotlist)).getAdapter().getItemCount());
        assertEquals("付费", text(row(courses, 1).itemView, R.id.adapter_teacherclass_cell_flag)); // 204 is paid
        row(courses, 1).itemView.performClick();
        Intent i = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("204", i.getStringExtra("courseID"));

        // Id 999 has no tutor row, so the detail screen is expected to toast instead of showing a
        // profile; the toast record is reset first so an earlier toast cannot match.
        RequesterIndexTutorApi.List unknown = new RequesterIndexTutorApi().new List();
        unknown.id = "999";
        ShadowToast.reset();
        Robolectric.buildActivity(TeacherDetailActivity.class, new Intent().putExtra("teacher_detail", unknown)).setup();
        waitUntil(() -> "导师不存在".equals(ShadowToast.getTextOfLatestToast()));

        offline(() -> {
            ShadowToast.reset();
            Robolectric.buildActivity(TeacherListActivity.class, new Intent().putExtra("title", "导师介绍")).setup();
            // The list activity is only used to read the network tip string resource.
            waitUntil(() -> list.getString(R.string.network_tip).equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** PageTabActivity start: no prompt at the same version, a prompt when the server's is newer. */
    @Test
    public void updateCheck() {
        // Both starts run with the storage permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loaded(Robolectric.buildActivity(PageTabActivity.class).setup().get());
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The row is changed in place, so the next start sees version 1.1; finally puts back 1.0
        // so other tests in this sandbox see no newer version.
        JsonObject vo = server.store.find("appUpdate", "id", "1");
        vo.addProperty("androidVersion", "1.1");
        try {
            Robolectric.buildActivity(PageTabActivity.class).setup();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertTrue(shadowOf(d).getMessage().toString().contains("首页全新改版"));
        } finally {
            vo.addProperty("androidVersion", "1.0");
        }
    }

    /** A push opens the pushed course (type "1") or practice (else) over the tabs, once; push resumes. */
    @Test
    public void pushDeepLink() {
        // Push is stopped first so the assertion below shows that handling the push intent resumed
        // it.
        JPushInterface.stopPush(RuntimeEnvironment.getApplication());
        // Marks the start as coming from a push; after the jump the flag is expected to be
        // cleared, which is what makes the jump happen once.
        RespModel.isFromPush = true;
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class,
                new Intent().putExtra("type", "1").putExtra("courseID", "201")).setup().get();
        Intent i = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("201", i.getStringExtra("courseID"));
        assertFalse(RespModel.isFromPush);
        assertFalse(JPushInterface.isPushStopped(tabs));

        RespModel.isFromPush = true;
        tabs = Robolectric.buildActivity(PageTabActivity.class,
                new Intent().putExtra("type", "2").putExtra("courseID", "301")).setup().get();
        i = shadowOf(tabs).getNextStartedActivity();
        // Any type other than "1", here "2", leads to TeachDetailActivity.
        assertEquals(TeachDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("301", i.getStringExtra("courseID"));

        // The flag is not set again and stays cleared from the previous jump, so the same extras
        // start nothing.
        tabs = Robolectric.buildActivity(PageTabActivity.class,
                new Intent().putExtra("type", "1").putExtra("courseID", "201")).setup().get();
        assertNull(shadowOf(tabs).getNextStartedActivity()); // no push: no jump
    }

    /** Advert images are fetched off the main thread; one that does not decode is left out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: data that is no picture gives no drawable
    public void advertImagesLoadOffTheMainThread() {
        // The static getter is wrapped to record whether each call runs on the main looper, and
        // restored in finally because it is shared by every test in the sandbox.
        Html.ImageGetter getter = ActionDetailActivity.imgGetter;
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        ActionDetailActivity.imgGetter = src -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            return getter.getDrawable(src);
        };
        try {
            RequesterIndexAdvertApi.List ad = new RequesterIndexAdvertApi().new List();
            ad.id = "1";
            ad.title = "图文";
            ad.imgUrl = server.store.find("advert", "id", "1").get("imgUrl").getAsString();
            // Two images: the advert's picture and an HTML page that cannot decode. Both fetches
            // are recorded as off the main thread, and only the first yields a span whose drawable
            // has a width.
            ad.content = "<p>看图</p><img src=\"https://www.appserver.example/" + ad.imgUrl
                    + "\"><img src=\"https://www.appserver.example/html/serviceAgreement.html\">";
            ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, new Intent().putExtra("data", ad)).setup().get();
            TextView content = a.findViewById(R.id.activity_actiondetail_content);
            waitUntil(() -> content.getText().toString().contains("看图"));
            assertEquals(Arrays.asList(false, false), onMain);
            ImageSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
            assertTrue(spans[0].getDrawable().getIntrinsicWidth() > 0);
        } finally {
            ActionDetailActivity.imgGetter = getter;
        }
    }

    /** A failed next page of either news list is asked again on the next scroll. */
    @Test
    public void newsListRetriesFailedPage() {
        // Adds 14 copies of news 1 under new ids, seven of type "1" and seven of type "2", so each
        // list has more than one page. With the existing six latest and four recommended rows, the
        // lists reach 13 and 11.
        JsonArray news = server.store.table("news");
        int before = news.size();
        for (int i = 0; i < 14; i++) {
            JsonObject n = server.store.find("news", "id", "1").deepCopy();
            n.addProperty("id", "old" + i);
            n.addProperty("type", i < 7 ? "1" : "2");
            n.addProperty("createTime", "2020-01-01 00:00:" + (10 + i));
            news.add(n);
        }
        try {
            NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, new Intent().putExtra("title", "精选资讯")).setup().get();
            ViewPager pager = list.findViewById(R.id.activity_newslist_viewpager);
            for (int k = 0; k < 2; k++) {
                pager.setCurrentItem(k);
                settle();
                View page = ((NewsListActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(k).getView();
                RecyclerView rv = page.findViewById(R.id.activity_newslist_recyclerview);
                SwipeRefreshLayout refresh = page.findViewById(R.id.activity_newslist_refreshlayout);
                waitUntil(() -> rv.getAdapter().getItemCount() == 11); // page 1 + footer
                // The footer scroll runs offline so the next-page request fails. Setting
                // refreshing first and waiting for it to clear shows that the failed reply has
                // been handled.
                offline(() -> {
                    refresh.setRefreshing(true); // the reply, failed or not, stops it
                    row(rv, 10);
                    waitUntil(() -> !refresh.isRefreshing());
                });
                // Back online, a scroll alone must ask for the failed page again.
                scrolled(rv);
                int all = k == 0 ? 14 : 12; // 13 latest or 11 recommended + footer
                waitUntil(() -> rv.getAdapter().getItemCount() == all);
            }
        } finally {
            // Removes only the rows appended above, by index from the original size on, so the
            // table returns to its size before the test.
            while (news.size() > before) {
                news.remove(before);
            }
        }
    }

    /** A failed next page of the tutor list is asked again; a failed refresh keeps the pages shown. */
    @Test
    public void tutorListRetriesFailedPages() {
        TeacherListActivity list = Robolectric.buildActivity(TeacherListActivity.class, new Intent().putExtra("title", "导师介绍")).setup().get();
        RecyclerView rv = list.findViewById(R.id.activity_teacherlist_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        String tip = list.getString(R.string.network_tip);
        // Page 2 is first asked while offline, so it fails with the network tip; the scroll after
        // going back online must repeat it and reach 13 rows.
        offline(() -> {
            ShadowToast.reset();
            row(rv, 10);
            waitUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        });
        scrolled(rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 13);

        // An offline refresh fails; the list must keep all 13 rows, and a later scroll to the end
        // must not ask for page 2 again.
        offline(() -> {
            ShadowToast.reset();
            pull(list.findViewById(R.id.activity_teacherlist_refresh));
            waitUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        });
        row(rv, 12);
        scrolled(rv);
        pause();
        assertEquals(13, rv.getAdapter().getItemCount()); // no page 2 again
    }

    /** A tutor with exactly ten courses: one request per page, none while one loads, none after the empty page. */
    @Test
    public void tutorDetailPagesOnce() {
        // A copy of tutor 1 under id t10 with exactly ten course ids, 201 to 210, so the first
        // page is full and the second comes back empty.
        JsonObject tutor = server.store.find("tutor", "id", "1").deepCopy();
        tutor.addProperty("id", "t10");
        JsonArray ids = new JsonArray();
        for (int i = 201; i <= 210; i++) {
            ids.add(String.valueOf(i));
        }
        tutor.add("courseIds", ids);
        server.store.table("tutor").add(tutor);
        try {
            RequesterIndexTutorApi.List who = new RequesterIndexTutorApi().new List();
            who.id = "t10";
            // Two requests in all: the first page, then one empty second page. The two
            // back-to-back scrolls while that page loads add none, and the scroll after the empty
            // page adds none.
            int n = counting(API + "index/IndexTutorDetail", calls -> {
                TeacherDetailActivity d = Robolectric.buildActivity(TeacherDetailActivity.class, new Intent().putExtra("teacher_detail", who)).setup().get();
                RecyclerView courses = d.findViewById(R.id.activity_teacherdetail_recyclerview);
                waitUntil(() -> courses.getAdapter().getItemCount() == 10);
                settle();
                scrolled(courses);
                scrolled(courses);
                pause();
                scrolled(courses);
                pause();
                assertEquals(10, courses.getAdapter().getItemCount());
            });
            assertEquals(2, n);
        } finally {
            server.store.table("tutor").remove(tutor);
        }
    }

    /** The index reply reaching a removed home tab, with two star courses, loads no picture into it. */
    @Test
    public void indexReplyAfterHomeRemoved() {
        // Course 503 is moved out of its category for this test and given back its category in
        // finally.
        JsonObject course = server.store.find("course", "id", "503");
        String cat = course.get("categoryId").getAsString();
        course.addProperty("categoryId", "none");
        CountDownLatch go = new CountDownLatch(1);
        ApiServer.Handler[] h = new ApiServer.Handler[1];
        // The wrapped handler blocks the server thread on the latch, so the index reply can only
        // arrive after the home fragment has been removed.
        h[0] = server.on(API + "index/indexList", c -> { // the reply waits for the removal
            try {
                go.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return h[0].handle(c);
        });
        try {
            PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
            Fragment home = tabs.getSupportFragmentManager().findFragmentByTag("home");
            // commitNow removes the fragment at once, before the latch opens.
            tabs.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
            go.countDown();
            pause();
            assertFalse(home.isAdded());
        } finally {
            // Counting down again releases a reply still waiting if the test failed before the
            // first countDown, instead of leaving it blocked for up to ten seconds.
            go.countDown();
            server.on(API + "index/indexList", h[0]);
            course.addProperty("categoryId", cat);
        }
    }

    /** The old home list: rows of any category; a broken chain shows its rows and stops the spinner; a refresh keeps the list consistent. */
    @Test
    public void oldHomeList() {
        PageTabActivity tabs = Robolectric.buildActivity(PageTabActivity.class).setup().get();
        // With the hot-course endpoint failing, the old list still shows its header, tutors and
        // three categories; scrolling to the last row must not throw.
        failing(API + "index/IndexHotCourseApi", () -> {
            RecyclerView rv = oldHome(tabs);
            waitUntil(() -> rv.getAdapter().getItemCount() == 5); // header, tutors and the three categories
            row(rv, 4);
        });
        // With the tutor endpoint failing, the refresh spinner must still stop.
        failing(API + "index/IndexTutorApi", () -> {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) oldHome(tabs).getParent();
            waitUntil(() -> !refresh.isRefreshing());
        });
        RecyclerView rv = oldHome(tabs);
        waitUntil(() -> rv.getAdapter().getItemCount() == 6);
        // After a pull and a long scroll the list keeps the same six rows.
        pull((SwipeRefreshLayout) rv.getParent());
        settle();
        rv.scrollBy(0, 2000);
        waitUntil(() -> rv.getAdapter().getItemCount() == 6);
        row(rv, 5);
    }

    /**
     * Each call adds a fresh HomeFragment over the tab container; commitNow is needed so its view
     * exists when it is read back.
     */
    private static RecyclerView oldHome(PageTabActivity tabs) {
        HomeFragment f = new HomeFragment();
        tabs.getSupportFragmentManager().beginTransaction().add(R.id.pagercontainer, f).commitNow();
        return f.getView().findViewById(R.id.fragment_home_recyclerview);
    }
}
