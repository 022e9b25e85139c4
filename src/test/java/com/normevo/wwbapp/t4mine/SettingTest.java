/*
 * Robolectric tests that drive the settings screens (SettingActivity, AboutUsActivity,
 * FeedbackActivity, ChangePassWardActivity and IntroduceActivity) against the test server held by
 * MineTestBase. Each test first calls newUser(), builds an activity with setup(), clicks its views
 * and then checks toasts, started intents, cached values or the server's stored rows. Results that
 * depend on a server answer are polled with waitUntil instead of being asserted at once.
 */
package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normevo.wwbapp.LoginActivity;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.RespModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.quavobex.alib.util.CacheUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends MineTestBase {

    private static void click(RecyclerView rv, int pos) {
        row(rv, pos).findViewById(R.id.adapter_personinfo_cell_rootview).performClick();
    }

    private static String content(RecyclerView rv, int pos) {
        return text(row(rv, pos), R.id.adapter_personinfo_cell_content);
    }

    /**
     * Rows are used by adapter position: 0 clears the cache, 1 toggles 4G downloads, 2 dials the
     * phone number, 3 opens the introduction and 4 checks for an update.
     */
    @Test
    public void settingsClearCacheToggle4gCallIntroduceUpdateAndSignOut() throws IOException {
        newUser();
        // A 4096-byte file in the cache dir makes the size in row 0 non-zero before clearing, so
        // the later "0.00KB" check shows that the click did the clearing.
        try (FileOutputStream out = new FileOutputStream(new File(
                org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "junk"))) {
            out.write(new byte[4096]);
        }
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.activity_setting_recyclerview);
        assertTrue(content(rv, 0), !content(rv, 0).equals("0.00KB"));
        click(rv, 0);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00KB", content(rv, 0));

        // The flag is static and shared across tests, so its current value is read rather than
        // assumed, and the second click restores it.
        boolean was = RespModel.allowedDounloadIn4G;
        click(rv, 1);
        assertEquals(!was, RespModel.allowedDounloadIn4G);
        assertEquals(!was, CacheUtil.getBoolean("allowDownloadIn4G"));
        // Row 1 reads "是" when 4G downloads are now allowed and "否" when they are not.
        assertEquals(was ? "否" : "是", content(rv, 1));
        click(rv, 1);
        assertEquals(was, RespModel.allowedDounloadIn4G);

        // The number in row 2 only appears after the server answers, so clicking before then would
        // dial nothing.
        waitUntil(() -> "4008001234".equals(content(rv, 2)));
        click(rv, 2);
        // getNextStartedActivity removes the intent it returns, so each click is followed by a
        // single read of its own intent.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        click(rv, 3);
        Intent intro = shadowOf(a).getNextStartedActivity();
        // Building IntroduceActivity from the captured intent gives it whatever extras the
        // settings screen passed.
        IntroduceActivity i = Robolectric.buildActivity(IntroduceActivity.class, intro).setup().get();
        assertEquals("4008001234", ((TextView) i.findViewById(R.id.activity_introduce_telnumber)).getText().toString());
        assertTrue(((TextView) i.findViewById(R.id.activity_introduce_version)).getText().toString().contains("Android版"));

        click(rv, 4);
        waitUntil(() -> "您已升级到最新版本".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.activity_setting_signout).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK must be set so that signing out leaves no screen of the old session on the
        // back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(CacheUtil.getObject("resLogin"));
        // A default of true means a missing key would fail too: the sign-out must write false.
        assertFalse(CacheUtil.getBoolean("isNeedAutoLogin", true));
    }

    @Test
    public void aboutUsShowsTheServersText() {
        newUser();
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The activity's root layout holds the WebView as its first child.
        WebView web = (WebView) ((LinearLayout) a.findViewById(R.id.activity_aboutus_rootview)).getChildAt(0);
        waitUntil(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("专注声乐教学"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        String id = newUser();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText input = a.findViewById(R.id.activity_feedback_input);
        // Input made only of spaces counts as empty, and the activity must stay open.
        input.setText("   ");
        a.findViewById(R.id.activity_feedback_submit).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        input.setText("希望增加更多民族唱法的课程");
        a.findViewById(R.id.activity_feedback_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The match is on the stored row's JSON text, so it needs userId and content to sit next
        // to each other in that order.
        assertTrue(server.store.table("feedbacks").toString().contains("\"userId\":\"" + id + "\",\"content\":\"希望增加更多民族唱法的课程\""));
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheOldPassword() {
        String id = newUser();
        ChangePassWardActivity a = Robolectric.buildActivity(ChangePassWardActivity.class).setup().get();
        EditText old = a.findViewById(R.id.activity_resetpassword_oldpwd);
        EditText pwd = a.findViewById(R.id.activity_changepassword_pwd);
        EditText again = a.findViewById(R.id.activity_changepassword_pwd_again);
        // Each row holds the old password, the new one, the repeat and the expected toast. The
        // cases assume the user's password is 123456, and only the last one succeeds, so every
        // earlier case still runs against that password.
        String[][] cases = {
                {"", "654321", "654321", "请输入旧密码"},
                {"123456", "", "654321", "请输入新密码"},
                {"123456", "654321", "", "请重复输入新密码"},
                {"123456", "654321", "654322", "重复新密码输入错误，请重新输入"},
                {"111111", "654321", "654321", "原密码错误"},
                {"123456", "654321", "654321", "修改成功，下次登录时请使用新密码"}};
        for (String[] k : cases) {
            old.setText(k[0]);
            pwd.setText(k[1]);
            again.setText(k[2]);
            // Clearing the toast first means the wait can only be met by a toast raised by this
            // click.
            ShadowToast.reset();
            a.findViewById(R.id.activity_changepassword_sign).performClick();
            waitUntil(() -> k[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(a.isFinishing());
        // The new password is checked in the server's user row, not only through the toast.
        assertEquals("654321", field("user", id, "password"));
    }
}
