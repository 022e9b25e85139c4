/*
 * startUpdateInfo shows the prompt, and accepting it calls download. download shows a progress
 * dialog the user cannot cancel and copies the APK into the cache folder on a worker thread. The
 * worker posts progress and the outcome to the main thread through mainHandler. On success the
 * listener gets updateListener and install opens the system installer for the file; on failure a
 * toast is shown and nothing else happens. The listener may be null.
 */
package cn.quavobex.alib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.quavobex.alib.network.ABaseAndroidRequester;

/**
 * App update prompt: shows the release date and notes, downloads the APK with a progress bar and
 * opens the system installer. A mandatory update has no cancel button and cannot be dismissed.
 */
public class UpdateUtil {

    public interface IUpdateUtil {
        /**
         * The APK has been downloaded; the installer is opened next.
         */
        void updateListener();

        /**
         * The user declined the update.
         */
        void oncancel();
    }

    private final Activity activity;
    /**
     * Bound to the main looper: the worker thread posts every dialog and toast change through it,
     * because views may only be touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpdateUtil(Activity activity) {
        this.activity = activity;
    }

    public void startUpdateInfo(final String apkUrl, String dateTime, String content, final boolean mandatory, final IUpdateUtil listener) {
        // A dialog cannot be shown on a finishing activity, so the prompt is skipped.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("更新时间：" + (dateTime == null ? "" : dateTime) + "\n\n" + (content == null ? "" : content))
                .setCancelable(!mandatory)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    dialog.dismiss();
                    download(apkUrl, listener);
                });
        // Declining by the button and cancelling with the back key both end in oncancel; the
        // button's dismiss does not fire the cancel listener, so oncancel is not reported twice.
        if (!mandatory) {
            builder.setNegativeButton("以后再说", (dialog, which) -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.oncancel();
                }
            });
            builder.setOnCancelListener(dialog -> {
                if (listener != null) {
                    listener.oncancel();
                }
            });
        }
        builder.show();
    }

    private void download(final String apkUrl, final IUpdateUtil listener) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setTitle("正在下载");
        progress.setMax(100);
        progress.setCancelable(false);
        // Progress runs from 0 to 100 and cannot be cancelled, so the user waits until the
        // worker's result is posted.
        progress.show();
        // the app's cache folder: no storage permission needed, and the provider shares it
        final File apk = new File(activity.getCacheDir(), "update.apk");
        new Thread(() -> {
            boolean ok = false;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(ABaseAndroidRequester.serverUrl(apkUrl)).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Any 2xx status counts: 200 and 206 both give 2. Other codes leave ok false and
                // lead to the failure toast.
                if (conn.getResponseCode() / 100 == 2) {
                    // getContentLength gives -1 when the server sends no length; no progress is
                    // posted then, and the bar stays at 0.
                    long total = conn.getContentLength();
                    long done = 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // Multiplying before dividing stops integer division from
                                // truncating to 0: 4,000,000 of 8,000,000 bytes gives 400,000,000
                                // / 8,000,000 = 50. Using long keeps done * 100 from overflowing.
                                final int percent = (int) (done * 100 / total);
                                mainHandler.post(() -> progress.setProgress(percent));
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // Reached only when the whole body was copied without an exception; a read or
                    // write error skips it.
                    ok = true;
                }
            } catch (Exception e) {
                Lg.println("UpdateUtil", "download failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Copied into a final local so the posted lambda can capture it.
            final boolean success = ok;
            mainHandler.post(() -> {
                // The dialog is dismissed only while it is showing and the activity is not
                // finishing.
                if (progress.isShowing() && !activity.isFinishing()) {
                    progress.dismiss();
                }
                if (!success) {
                    Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener hears of success before the installer starts.
                if (listener != null) {
                    listener.updateListener();
                }
                install(apk);
            });
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // must match the provider declared for this package
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
