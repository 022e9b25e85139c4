/*
 * Drives UpdateUtil's update dialog. An optional update shows its notes and date and can be
 * declined. A mandatory one offers no way out, and its confirm button downloads the package from a
 * local HTTP server, hands it to the installer through a FileProvider URI and then reports
 * updateListener. Calls counts each listener callback.
 */
package cn.quavobex.alib.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import cn.quavobex.alib.ui.DefaultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

    static class Calls implements UpdateUtil.IUpdateUtil {
        int updated, cancelled;

        @Override
        public void updateListener() {
            updated++;
        }

        @Override
        public void oncancel() {
            cancelled++;
        }
    }

    @Test
    public void optionalUpdateCanBeDeclined() {
        DefaultActivity act = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        Calls calls = new Calls();
        // false marks the update as optional, so the dialog keeps its cancel button.
        new UpdateUtil(act).startUpdateInfo("http://127.0.0.1:1/a.apk", "2026-12-01", "修复已知问题", false, calls);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("2026-12-01"));
        assertTrue(shadowOf(d).getMessage().toString().contains("修复已知问题"));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper by the button, which includes the callback and
        // the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.cancelled);
        assertFalse(d.isShowing());
    }

    @Test
    public void mandatoryUpdateDownloadsAndOpensTheInstaller() throws Exception {
        // FileProvider keeps its roots statically: drop those of an earlier test's temporary folder
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // Only the length of these bytes is checked later, so they need not form a real package.
        byte[] apk = "PK-not-really-an-apk".getBytes("UTF-8");
        // Port 0 binds a free local port, and the server's address reports the chosen one.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        http.start();
        // the package is fetched at the origin in alib.server, with the URL's own path
        String origin = System.getProperty("alib.server");
        // Points the download at the local server, so the host in the URL below is never
        // contacted.
        System.setProperty("alib.server", "http://127.0.0.1:" + http.getAddress().getPort());
        try {
            DefaultActivity act = Robolectric.buildActivity(DefaultActivity.class).setup().get();
            Calls calls = new Calls();
            new UpdateUtil(act).startUpdateInfo("https://www.app-host.example/app.apk", "2026-12-01", "必须升级", true, calls);
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // no way out: no cancel button, back does not dismiss
            assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertFalse(shadowOf(d).isCancelable());
            // Starts the download on another thread. The loop below polls for its callback.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Polls for up to 10 s, idling the main looper each time so the callbacks the download
            // posts can run.
            long end = System.currentTimeMillis() + 10000;
            while (calls.updated == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, calls.updated);
            Intent install = shadowOf(act).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The URI authority is the package name plus ".provider", the FileProvider authority
            // the app uses.
            assertEquals(act.getPackageName() + ".provider", install.getData().getAuthority());
            // Reading the URI through the content resolver gives back every downloaded byte.
            assertEquals(apk.length, act.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
        } finally {
            http.stop(0);
            // System.setProperty rejects a null value, so an originally absent property is cleared
            // instead.
            if (origin == null) {
                System.clearProperty("alib.server");
            } else {
                System.setProperty("alib.server", origin);
            }
        }
    }
}
