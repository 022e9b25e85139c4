/*
 * Runs the annotation-driven requesters against the local test server and the polling helper
 * inherited from AppTestBase. The cases are a form post with a good and a bad password, an upload
 * of two files, failures that reach the callback as null, a finished host that gets no callback,
 * and a 401 answer that clears the cached login and opens the login screen. Every case goes
 * through call, which starts the request and then waits until the callback fires on another turn.
 */
package cn.quavobex.alib.network;

import android.app.ActivityManager;
import android.content.Intent;

import com.normevo.wwbapp.AppTestBase;
import com.normevo.wwbapp.service.RequesterUpdateUserInfo;
import com.normevo.wwbapp.service.RequesterUploadImage;
import com.normevo.wwbapp.service.RequesterUserLoginApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import apiserver.Raw;
import cn.quavobex.alib.ui.DefaultActivity;
import cn.quavobex.alib.util.CacheUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ABaseAndroidRequesterTest extends AppTestBase {
    /**
     * Sentinel for "callback not run yet". It has to differ from null because failed requests
     * deliver null.
     */
    private static final Object NONE = new Object();

    public static class Host extends DefaultActivity {
    }

    /**
     * Minimal requester declared only through annotations: a form post with an empty params field
     * and a one-field response.
     */
    @ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/test/text")
    public static class TextRequester extends ABaseAndroidRequester {
        @ARequestParam
        public String params = "";

        @ARequestResult
        public class Response {
            public String msg;
        }
    }

    /** Starts the request and waits for its callback, which must not run inside async. */
    private static Object call(ABaseAndroidRequester req, DefaultActivity host) {
        // A one-element array lets the lambda write a result the method can read back.
        Object[] box = {NONE};
        if (host == null) {
            req.async(r -> box[0] = r);
        } else {
            req.async(host, r -> box[0] = r);
        }
        // Proves that async returned before the callback ran.
        assertSame(NONE, box[0]);
        // Stops on any delivered value, including null.
        waitUntil(() -> box[0] != NONE);
        return box[0];
    }

    private static RequesterUserLoginApi login(String tel, String pwd) {
        RequesterUserLoginApi req = new RequesterUserLoginApi();
        // Params is an inner class, so it needs the requester as its enclosing instance.
        RequesterUserLoginApi.Params p = req.new Params();
        p.telNum = tel;
        p.password = pwd;
        req.setParams(p);
        return req;
    }

    @Test
    public void formRequestRoundTrip() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RequesterUserLoginApi.Response ok = (RequesterUserLoginApi.Response) call(login("13800000001", "123456"), host);
        assertTrue(ok.header.success);
        assertEquals("张三", ok.body.nickName);
        assertFalse(ok.body.token.isEmpty());
        // Same number with another password: the callback still gets a response, but the header
        // reports failure with the server's text.
        RequesterUserLoginApi.Response bad = (RequesterUserLoginApi.Response) call(login("13800000001", "654321"), host);
        assertFalse(bad.header.success);
        assertEquals("密码错误", bad.header.msg);
    }

    @Test
    public void uploadSendsEachFile() throws Exception {
        // Files of one and two bytes, so a mix-up between them shows in the byte comparison.
        File a = File.createTempFile("upa", ".jpg"), b = File.createTempFile("upb", ".jpg");
        Files.write(a.toPath(), "A".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "BB".getBytes(StandardCharsets.UTF_8));
        RequesterUploadImage req = new RequesterUploadImage();
        // the second path as PersonInfoActivity builds it: "file://" + a file:// uri
        req.file = "file://" + a.getPath() + ";file://file://" + b.getPath();
        RequesterUploadImage.Response res = (RequesterUploadImage.Response) call(req, null);
        // One id comes back for each file, in the order of the ';'-separated list. server.files
        // maps each id to the stored bytes.
        assertEquals(2, res.list.size());
        assertArrayEquals("A".getBytes(StandardCharsets.UTF_8), server.files.get(res.list.get(0)));
        assertArrayEquals("BB".getBytes(StandardCharsets.UTF_8), server.files.get(res.list.get(1)));
    }

    @Test
    public void failuresGiveNull() throws Exception {
        // The requester's path now answers with HTML, which cannot be parsed into the response
        // type, so the callback gets null.
        server.on("/test/text", c -> new Raw("<html>error</html>"));
        assertNull(call(new TextRequester(), null));
        String origin = System.getProperty("alib.server");
        int port;
        // Binding to port 0 yields a free port. Closing the socket leaves nothing listening there,
        // so the later connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("alib.server", "http://127.0.0.1:" + port);
        try {
            assertNull(call(login("13800000001", "123456"), null));
        } finally {
            // Restored in finally so later tests see the original origin even if the assertion
            // fails.
            System.setProperty("alib.server", origin);
        }
    }

    @Test
    public void finishedHostGetsNoCallback() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Makes the host the top activity of the running task, the state the delivery code
        // inspects.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = host.getComponentName();
        shadowOf(host.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        // The host is finished before the request starts, so delivery finds it gone.
        host.finish();
        boolean[] called = {false};
        RequesterUpdateUserInfo req = new RequesterUpdateUserInfo();
        RequesterUpdateUserInfo.Params p = req.new Params();
        p.token = "unknown";
        req.setParams(p);
        req.async(host, r -> called[0] = true);
        // the delivery sends the token-invalid broadcast just before it checks the host
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.normevo.wwbapp.LOGIN_FAILED".equals(i.getAction())));
        // By the time the broadcast is seen, the host check has already run, so the callback was
        // skipped rather than delayed.
        assertFalse(called[0]);
    }

    @Test
    public void unknownTokenForcesLogin() {
        // Leaves a cached login for the 401 handling to clear.
        loginAs("13800000002", "123456");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = host.getComponentName();
        shadowOf(host.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        RequesterUpdateUserInfo req = new RequesterUpdateUserInfo();
        RequesterUpdateUserInfo.Params p = req.new Params();
        p.token = "unknown";
        req.setParams(p);
        RequesterUpdateUserInfo.Response res = (RequesterUpdateUserInfo.Response) call(req, host);
        assertEquals("401", res.header.status);
        // Cleared asynchronously after the response, so the test polls instead of asserting at
        // once.
        waitUntil(() -> CacheUtil.getObject("resLogin") == null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.normevo.wwbapp.LoginActivity", next.getComponent().getClassName());
    }
}
