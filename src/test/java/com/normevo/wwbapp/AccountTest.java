/*
 * Runs the app's start-up and account screens against the local test server from AppTestBase,
 * waiting for asynchronous answers by polling. open builds an activity through the full setup
 * lifecycle. next waits for the next started intent of one activity, or of the whole application.
 * inFront makes a chosen activity the top of the running task. Several tests reset state that
 * outlives a single activity: DefaultActivity's static first-run answer, the CacheUtil entries,
 * the login held by NavitationApplication and RespModel.isFromPush.
 */
package com.normevo.wwbapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.normevo.wwbapp.service.RequesterUserLoginApi;
import com.normevo.wwbapp.service.RequesterUserUpdatePwdApi;
import com.normevo.wwbapp.t4mine.UserServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import cn.quavobex.alib.ui.DefaultActivity;
import cn.quavobex.alib.util.CacheUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and account jobs: login, register, reset, auto-login, notice, push, forced logout. */
public class AccountTest extends AppTestBase {
    /**
     * Compared by class name only.
     */
    private static final String PAGE_TAB = "com.normevo.wwbapp.PageTabActivity";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Waits for the next activity the given activity (or the app, when null) starts. */
    private static Intent next(Activity a) {
        Intent[] box = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the predicate keeps it in box
        // instead of calling the method again.
        waitUntil(() -> (box[0] = a == null ? shadowOf(app()).getNextStartedActivity()
                : shadowOf(a).getNextStartedActivity()) != null);
        return box[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void toastIs(String text) {
        // Toasts that follow server answers appear later, so the latest toast text is polled.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes the given activity the top of the running task (what the receivers check). */
    private static void inFront(String activity) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app(), activity);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    private static String smsCode(String tel) {
        // Reads the code the server stored for this number, so tests need no fixed code.
        return server.store.find("smsCode", "telNum", tel).get("code").getAsString();
    }

    @Test
    public void splashOpensTheGuideOnFirstRunAndTheLandingPageAfter() {
        // Clears the static answer so this run is decided from storage as a first run.
        ReflectionHelpers.setStaticField(DefaultActivity.class, "firstAppRunning", null);
        AdvertActivity ad = open(AdvertActivity.class);
        // On a first run, skipping goes to the guide pages.
        ad.findViewById(R.id.activity_advert_skip).performClick();
        assertEquals(LoddingActivity.class.getName(), next(ad).getComponent().getClassName());

        LoddingActivity guide = open(LoddingActivity.class);
        // Jumps to index 4 without smooth scrolling before the join button is pressed.
        pager(guide.findViewById(R.id.activity_lodding_viewpager)).setCurrentItem(4, false);
        guide.findViewById(R.id.join).performClick();
        assertEquals(LoginPageActivity.class.getName(), next(guide).getComponent().getClassName());

        // the next start: the video ends and the landing page opens
        ReflectionHelpers.setStaticField(DefaultActivity.class, "firstAppRunning", null);
        // The flag stored by the previous run persists within this test, so this start is not a
        // first run.
        ad = open(AdvertActivity.class);
        // Calls the completion listener directly with a null player, in place of real playback
        // ending.
        shadowOf((VideoView) ad.findViewById(R.id.activity_advert_videoview)).getOnCompletionListener().onCompletion(null);
        assertEquals(LoginPageActivity.class.getName(), next(ad).getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first ViewPager under v, or null. A view that is not a
     * group ends the loop at once.
     */
    private static ViewPager pager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = pager(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void loginWithRightPasswordOpensTabsAndCachesTheAccount() {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.activity_login_account, "13800000001");
        type(a, R.id.activity_login_password, "123456");
        a.findViewById(R.id.activity_login_login).performClick();
        Intent tabs = next(a);
        assertEquals(PAGE_TAB, tabs.getComponent().getClassName());
        // the tabs replace the login screens: back does not return to them
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be present. Other flags are masked out.
        assertEquals(task, tabs.getFlags() & task);
        assertEquals("13800000001", CacheUtil.getObject("resLoginAccount"));
        assertEquals("123456", CacheUtil.getObject("resLoginPsw"));
        // Set by a successful login, so the next start can log in from the cache.
        assertTrue(CacheUtil.getBoolean("isNeedAutoLogin"));
        assertEquals("张三", ((RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin")).body.nickName);
        // The application holds the login as well as the cache.
        assertEquals("13800000001", ((NavitationApplication) app()).getResLogin().body.telNum);
    }

    private static int ringThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts only live threads whose class is declared inside MyProgreeeBar.
            if (t.isAlive() && t.getClass().getEnclosingClass() == MyProgreeeBar.class) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void progressRingRunsOneThreadThatEndsWithItsScreen() {
        ActivityController<DefaultActivity> c = Robolectric.buildActivity(DefaultActivity.class).setup();
        MyProgreeeBar bar = new MyProgreeeBar(c.get(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.speed, "10").build());
        c.get().setContentView(bar);
        bar.start();
        // A second start must not add a second thread.
        bar.start();
        waitUntil(() -> ringThreads() == 1);
        // Tearing the activity down must stop the ring's thread.
        c.pause().stop().destroy();
        waitUntil(() -> ringThreads() == 0);
    }

    @Test
    public void loginChecksInputAndShowsTheServersMessage() {
        LoginActivity a = open(LoginActivity.class);
        // Ten digits fail the length check before anything is sent.
        type(a, R.id.activity_login_account, "1380000000");
        a.findViewById(R.id.activity_login_login).performClick();
        toastIs("请输入11位有效的手机号");
        type(a, R.id.activity_login_account, "13800000001");
        a.findViewById(R.id.activity_login_login).performClick();
        toastIs("请输入密码");
        // A wrong password reaches the server, and its message is shown as the toast.
        type(a, R.id.activity_login_password, "wrong");
        a.findViewById(R.id.activity_login_login).performClick();
        toastIs("密码错误");
        // No screen is started after a failed login.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewPassword() {
        // An unregistered number, so the register flow creates a new user.
        String tel = "13900000071";
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.activity_register_account, tel);
        type(r, R.id.activity_register_password, "abc123");
        // Registering before a code is entered only prompts for the code.
        r.findViewById(R.id.activity_register_register).performClick();
        toastIs("请输入验证码");
        r.findViewById(R.id.activity_register_getcode).performClick();
        toastIs("验证码已发送");
        type(r, R.id.activity_register_code, smsCode(tel));
        r.findViewById(R.id.activity_register_register).performClick();
        assertEquals(PAGE_TAB, next(r).getComponent().getClassName());
        // Registration logs in at once: the cache and the application both hold the new number.
        assertEquals(tel, ((RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin")).body.telNum);
        assertEquals(tel, ((NavitationApplication) app()).getResLogin().body.telNum);

        LoginActivity a = open(LoginActivity.class);
        // No account is typed: the login screen fills it in from the registration just done.
        type(a, R.id.activity_login_password, "abc123");
        a.findViewById(R.id.activity_login_login).performClick();
        assertEquals(PAGE_TAB, next(a).getComponent().getClassName());
    }

    @Test
    public void resetPasswordWithTheSmsCode() {
        String tel = "13900000072";
        JsonObject u = new JsonObject();
        u.addProperty("id", server.store.nextId());
        u.addProperty("telNum", tel);
        u.addProperty("password", "old111");
        // Seeds an existing user directly in the server's store, with a known old password.
        server.store.table("user").add(u);

        ResetPasswordActivity r = open(ResetPasswordActivity.class);
        type(r, R.id.activity_resetpassword_account, tel);
        r.findViewById(R.id.activity_resetpassword_getcode).performClick();
        toastIs("验证码已发送");
        // Picks a code that differs from the stored one, whatever that is, to trigger the
        // wrong-code answer.
        type(r, R.id.activity_resetpassword_code, "000000".equals(smsCode(tel)) ? "111111" : "000000");
        type(r, R.id.activity_resetpassword_pwd, "new222");
        r.findViewById(R.id.activity_resetpassword_sign).performClick();
        toastIs("验证码错误");
        type(r, R.id.activity_resetpassword_code, smsCode(tel));
        r.findViewById(R.id.activity_resetpassword_sign).performClick();
        // A successful reset finishes the screen.
        waitUntil(r::isFinishing);
        assertEquals("new222", server.store.find("user", "telNum", tel).get("password").getAsString());
    }

    @Test
    public void cachedLoginOpensTheTabsWithoutTheLoginScreen() {
        loginAs("13800000001", "123456");
        ((NavitationApplication) app()).setReslogin(null);
        // With a cached login and auto-login, the landing page goes straight to the tabs and
        // closes itself.
        LoginPageActivity p = open(LoginPageActivity.class);
        assertEquals(PAGE_TAB, next(p).getComponent().getClassName());
        assertTrue(p.isFinishing());
        // The application's login is rebuilt from the cache.
        assertEquals("13800000001", ((NavitationApplication) app()).getResLogin().body.telNum);

        // an expired membership logs in again and caches the server's answer
        RequesterUserLoginApi.Response cached = (RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin");
        cached.body.isMember = true;
        // An end date in the past forces a fresh login, whose answer replaces the cached one.
        cached.body.memberEndTime = "2000-01-01";
        CacheUtil.saveObject("resLogin", cached);
        p = open(LoginPageActivity.class);
        assertEquals(PAGE_TAB, next(p).getComponent().getClassName());
        // The server's answer marks the account as no longer a member.
        assertFalse(((RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin")).body.isMember);
    }

    @Test
    public void theNoticeLinksTheServersAgreementAndAcceptingOpensLogin() throws IOException {
        LoginPageActivity p = open(LoginPageActivity.class);
        p.findViewById(R.id.activity_loginpage_login).performClick();
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_content);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        UserServiceActivity agreement = Robolectric.buildActivity(UserServiceActivity.class, next(p)).setup().get();
        ViewGroup root = agreement.findViewById(R.id.activity_aboutus_rootview);
        // The agreement WebView is the root view's last child.
        String url = shadowOf((WebView) root.getChildAt(root.getChildCount() - 1)).getLastLoadedUrl();
        assertEquals(server.origin() + "/html/serviceAgreement.html", url);
        // Fetches the URL to prove the server serves the agreement page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }

        // Accepting the notice stores isNotice and opens login.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_rightchoose).performClick();
        assertEquals(LoginActivity.class.getName(), next(p).getComponent().getClassName());
        assertTrue(CacheUtil.getBoolean("isNotice"));
        // Once accepted, the login button opens login directly.
        p.findViewById(R.id.activity_loginpage_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(p).getComponent().getClassName());

        p.findViewById(R.id.activity_loginpage_register).performClick();
        assertEquals(RegisterActivity.class.getName(), next(p).getComponent().getClassName());
    }

    @Test
    public void openedPushGoesThroughTheLandingPageWhenTheAppIsNotInFront() {
        loginAs("13800000001", "123456");
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        // The extra carries a JSON payload with a type and a course id.
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1\",\"id\":\"c1\"}");
        push.setPackage(app().getPackageName());
        app().sendBroadcast(push);
        // No task was set, so the app counts as not in front and the push opens the landing page.
        Intent landing = next(null);
        assertEquals(LoginPageActivity.class.getName(), landing.getComponent().getClassName());

        // Built from the landing intent, the landing page passes the course id and type on to the
        // tabs.
        LoginPageActivity p = Robolectric.buildActivity(LoginPageActivity.class, landing).setup().get();
        Intent tabs = next(p);
        assertEquals(PAGE_TAB, tabs.getComponent().getClassName());
        assertEquals("c1", tabs.getStringExtra("courseID"));
        assertEquals("1", tabs.getStringExtra("type"));
        // Static flag shared across screens. Resetting it keeps the next broadcast from being
        // treated as a pending push.
        RespModel.isFromPush = false;

        // with the app in front the course opens at once
        inFront(PAGE_TAB);
        // With the tabs on top, the same push opens the course page directly.
        app().sendBroadcast(push);
        Intent course = next(null);
        assertEquals("com.normevo.wwbapp.t2class.CourseDetailActivity", course.getComponent().getClassName());
        assertEquals("c1", course.getStringExtra("courseID"));
    }

    @Test
    public void expiredTokenLandsOnLoginWithTheCachedLoginCleared() {
        loginAs("13800000001", "123456");
        inFront(PAGE_TAB);

        // A live host, so unlike a finished one it still gets its callback.
        UserServiceActivity host = open(UserServiceActivity.class);
        RequesterUserUpdatePwdApi req = new RequesterUserUpdatePwdApi();
        RequesterUserUpdatePwdApi.Params params = req.new Params();
        params.token = "expired";
        req.setParams(params);
        boolean[] done = {false};
        req.async(host, response -> done[0] = true);
        // The callback runs before the forced logout finishes, so the checks below wait for it.
        waitUntil(() -> done[0]);

        // Started from the application, not from the host activity.
        assertEquals(LoginActivity.class.getName(), next(null).getComponent().getClassName());
        assertNull(CacheUtil.getObject("resLogin"));
    }
}
