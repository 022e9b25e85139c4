/*
 * Drives one launch of the app inside a Robolectric sandbox with native graphics. The server
 * replacement's origin goes into alib.server before any activity exists. The saved preferences are
 * then copied in and their in-memory cache dropped. Activities are opened one after another by
 * following each intent the current one starts. It ends by printing the visible texts, drawing the
 * last screen to a PNG and copying the preferences back out, so pending preference writes must be
 * flushed before that last copy.
 */
package com.normevo.wwbapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import apiserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs the server replacement on a free port of this machine, lets
 * Robolectric create NavitationApplication and the launcher activity from the manifest, taps the
 * splash's skip button, follows the screens the app opens, then prints the screen it reaches and
 * saves target/start.png. The app's saved settings are kept in target/app-data between starts, so
 * the first start shows the guide and the next one the landing page. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Relative to the working directory; holds the preference files carried from one start to the
     * next.
     */
    private static final File SAVED = new File("target/app-data/shared_prefs");

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port; its origin is read back for alib.server.
        ApiServer server = ApiServer.start(0);
        System.setProperty("alib.server", server.origin());
        Context app = RuntimeEnvironment.getApplication();
        File prefs = new File(app.getDataDir(), "shared_prefs");
        // On a first start SAVED does not exist yet, so nothing is copied and the app starts with
        // empty preferences.
        copy(SAVED, prefs);
        // Clearing ContextImpl's shared-preferences cache makes the app read the copied files from
        // disk instead of any copy already loaded in this process.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        activity.findViewById(R.id.activity_advert_skip).performClick();
        // At most five screen changes are followed; the loop also ends early on the first hop that
        // starts nothing.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            // Each hop polls up to 30 times with 100 ms sleeps, about three seconds of real time,
            // idling the looper each time so replies from the server thread can be handled.
            for (int i = 0; i < 30 && next == null; i++) {
                shadowOf(getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) Thread.sleep(100);
            }
            if (next == null) break;
            activity = open(next);
        }
        shadowOf(getMainLooper()).idle();

        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        System.out.println("Screen: " + activity.getClass().getName() + "\nTexts:" + texts);
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured root still gets a
        // 1×1 bitmap.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");

        // Runs any preference writes queued by apply() so the files on disk are complete before
        // they are copied back.
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        copy(prefs, SAVED);
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The activity class is taken from the intent's explicit component and built with the same
        // intent, so its extras reach the new screen.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void collect(View v, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        // listFiles gives null when the directory does not exist, which makes the copy a no-op.
        if (files == null) return;
        to.mkdirs();
        for (File f : files) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
