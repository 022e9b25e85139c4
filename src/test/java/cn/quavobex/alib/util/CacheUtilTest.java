/*
 * Checks that CacheUtil keeps objects, strings and booleans in SharedPreferences across a
 * simulated process restart. Saving null removes a key, and a missing key reads as null or false.
 * newProcess drops both the platform's preferences cache and CacheUtil's static preferences, so
 * the following init has to reread from storage.
 */
package cn.quavobex.alib.util;

import android.content.Context;

import com.google.gson.Gson;
import com.normevo.wwbapp.service.RequesterUserLoginApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    /** Forgets what the process holds in memory (SharedPreferences cache, CacheUtil's state). */
    static void newProcess() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        // Without this, CacheUtil would keep serving its in-memory preferences and the restart
        // would prove nothing.
        ReflectionHelpers.setStaticField(CacheUtil.class, "sp", null);
    }

    @Test
    public void valuesOutliveTheProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CacheUtil.init(app);
        // A response parsed from JSON, shaped like the server's login answer.
        RequesterUserLoginApi.Response login = new Gson().fromJson(
                "{\"header\":{\"success\":true},\"body\":{\"token\":\"tk1\",\"nickName\":\"张三\"}}",
                RequesterUserLoginApi.Response.class);
        CacheUtil.saveObject("resLogin", login);
        CacheUtil.saveObject("resLoginAccount", "13800000001");
        CacheUtil.saveBoolean("isNeedAutoLogin", true);
        CacheUtil.saveObject("gone", "x");
        // Saving null over "x" removes the entry, so it reads back as null.
        CacheUtil.saveObject("gone", null);
        // stored by value: later edits of the object do not reach the store
        login.body.token = "changed";

        newProcess();
        // init must run again after the reset, before any read.
        CacheUtil.init(app);
        RequesterUserLoginApi.Response back = (RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin");
        assertEquals("tk1", back.body.token);
        assertTrue(back.header.success);
        assertEquals("13800000001", CacheUtil.getObject("resLoginAccount"));
        // The stored true wins over the default false.
        assertTrue(CacheUtil.getBoolean("isNeedAutoLogin", false));
        assertNull(CacheUtil.getObject("gone"));
        assertNull(CacheUtil.getObject("never"));
        assertFalse(CacheUtil.getBoolean("isNotice"));
        // a value that is no serialised object reads as null
        app.getSharedPreferences("alib_cache", Context.MODE_PRIVATE).edit().putString("bad", "bm90IGFuIG9iamVjdA==").commit();
        assertNull(CacheUtil.getObject("bad"));
    }
}
