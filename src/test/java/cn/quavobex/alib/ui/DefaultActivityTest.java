/*
 * Tests three DefaultActivity behaviours: the first-run answer, exit on a second back press within
 * two seconds, and a permission callback that runs only after a grant. The first-run answer lives
 * in a static field, which the hook below clears around every test.
 */
package cn.quavobex.alib.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

    // the answer is kept per process (static); tests share one JVM
    @Before
    @After
    public void forgetFirstRunAnswer() {
        // Resetting the private static to null makes the next isFirstAppRunning read the stored
        // state again.
        ReflectionHelpers.setStaticField(DefaultActivity.class, "firstAppRunning", null);
    }

    @Test
    public void firstRunIsAnsweredOncePerInstall() throws Exception {
        DefaultActivity first = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        // A fresh install reports a first run.
        assertTrue(first.isFirstAppRunning());
        // asked again in the same launch (skip, then video end): same answer
        assertTrue(Robolectric.buildActivity(DefaultActivity.class).setup().get().isFirstAppRunning());

        // next launch: a new process
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        // Dropping both the preferences cache and this static answer imitates a new process, so
        // the flag stored during the earlier run now makes the answer false.
        forgetFirstRunAnswer();
        assertFalse(Robolectric.buildActivity(DefaultActivity.class).setup().get().isFirstAppRunning());
    }

    @Test
    public void exitAppClosesOnlyOnASecondPressWithinTwoSeconds() {
        DefaultActivity act = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        // A first press only shows the hint toast.
        act.exitApp();
        assertFalse(act.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        // too late: counts as a first press again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds exceed the two-second window, so this press shows the hint again without
        // finishing.
        act.exitApp();
        assertFalse(act.isFinishing());

        // This press follows the previous one at once, inside the window, so the activity
        // finishes.
        act.exitApp();
        assertTrue(act.isFinishing());
    }

    @Test
    public void permissionCallbackRunsOnlyOnceGranted() {
        DefaultActivity act = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        int[] calls = {0};
        // Nothing is granted by default, so a permission request is issued instead of a direct
        // callback.
        act.checkSelfPermission(Manifest.permission.CAMERA, p -> calls[0]++);
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(0, calls[0]);
        // A denied result must not run the callback.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, calls[0]);

        act.checkSelfPermission(Manifest.permission.CAMERA, p -> calls[0]++);
        // The earlier request's code and permission array are reused. Only the granted result lets
        // the pending callback run, exactly once.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, calls[0]);
    }
}
