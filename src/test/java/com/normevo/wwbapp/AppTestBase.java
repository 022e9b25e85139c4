package com.normevo.wwbapp;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.normevo.wwbapp.service.RequesterUserLoginApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import apiserver.ApiServer;
import apiserver.Fail;
import cn.quavobex.alib.util.CacheUtil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one API server replacement per sandbox on a free port, with every request sent
 * to it (alib.server). Its store lives as long as the sandbox, so tests must not expect fresh data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final ApiServer server = ApiServer.start(0);

    /** Each sandbox (a test with its own graphics mode gets one) has its own server: point the requests at this one. */
    @Before
    public void useServer() {
        System.setProperty("alib.server", server.origin());
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs r with every request sent to a closed port of this machine, as with no network. */
    public static void offline(Runnable r) {
        String origin = System.getProperty("alib.server");
        System.setProperty("alib.server", "http://127.0.0.1:1");
        try {
            r.run();
        } finally {
            System.setProperty("alib.server", origin);
        }
    }

    /** Runs r while the server answers path with a failure header, then gives the path its handler back. */
    public static void failing(String path, Runnable r) {
        ApiServer.Handler h = server.on(path, c -> {
            throw new Fail("服务器错误");
        });
        try {
            r.run();
        } finally {
            server.on(path, h);
        }
    }

    /** Calls rv's scroll listeners, as a layout or a scroll of it does. */
    public static void scrolled(RecyclerView rv) {
        ReflectionHelpers.callInstanceMethod(rv, "dispatchOnScrolled",
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
    }

    /** Runs r with the requests to path counted, the count handed to r; returns the count. */
    public static int counting(String path, Consumer<IntSupplier> r) {
        AtomicInteger n = new AtomicInteger();
        ApiServer.Handler[] h = new ApiServer.Handler[1];
        h[0] = server.on(path, c -> {
            n.incrementAndGet();
            return h[0].handle(c);
        });
        try {
            r.accept(n::get);
        } finally {
            server.on(path, h[0]);
        }
        return n.get();
    }

    /** Logs in through the app's requester and stores the login as LoginActivity does. */
    public static RequesterUserLoginApi.Response loginAs(String tel, String pwd) {
        RequesterUserLoginApi req = new RequesterUserLoginApi();
        RequesterUserLoginApi.Params p = req.new Params();
        p.telNum = tel;
        p.password = pwd;
        req.setParams(p);
        Object[] box = new Object[1];
        boolean[] done = {false};
        req.async(response -> {
            box[0] = response;
            done[0] = true;
        });
        waitUntil(() -> done[0]);
        RequesterUserLoginApi.Response res = (RequesterUserLoginApi.Response) box[0];
        assertNotNull("no login response", res);
        assertTrue(res.header.msg, res.header.success);
        ((NavitationApplication) RuntimeEnvironment.getApplication()).setReslogin(res);
        CacheUtil.saveBoolean("isNeedAutoLogin", true);
        CacheUtil.saveObject("resLogin", res);
        CacheUtil.saveObject("resLoginAccount", tel);
        CacheUtil.saveObject("resLoginPsw", pwd);
        return res;
    }
}
