package cn.quavobex.alib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.quavobex.alib.util.AUtil;
import cn.quavobex.alib.util.CacheUtil;

/**
 * Base activity of the app screens: toasts, progress dialog, soft input, screen width, first-run
 * flag and double-back exit.
 */
public class DefaultActivity extends MediaActivity {

    /**
     * Screen width in px, set in onCreate.
     */
    public static int SCREEN_WIDTH;

    // Stored once the app has run; the answer is kept for the rest of the process.
    private static final String KEY_APP_HAS_RUN = "alib_app_has_run";
    private static Boolean firstAppRunning;

    // A second back press within this time closes the app.
    private static final long EXIT_INTERVAL = 2000;
    private long exitPressTime;

    private LoadingDialog loadingDialog;
    private boolean dataInited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CacheUtil.init(getApplicationContext());
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has finished, once per activity.
        if (!dataInited) {
            dataInited = true;
            initData();
        }
    }

    /**
     * First load of the screen; called once after onCreate. Empty here.
     */
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public DefaultActivity getAct() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void closeSoftInput() {
        View v = getCurrentFocus();
        if (v == null) {
            v = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * true when the field holds nothing but blanks.
     */
    public boolean isEmpty(EditText et) {
        return et == null || TextUtils.isEmpty(et.getText().toString().trim());
    }

    public int dp2px(int dp) {
        return AUtil.dp2px(this, dp);
    }

    /**
     * true only in the first process that ever asks; later launches answer false.
     */
    public boolean isFirstAppRunning() {
        if (firstAppRunning == null) {
            CacheUtil.init(getApplicationContext());
            firstAppRunning = !CacheUtil.getBoolean(KEY_APP_HAS_RUN, false);
            CacheUtil.saveBoolean(KEY_APP_HAS_RUN, true);
        }
        return firstAppRunning;
    }

    /**
     * The first back press shows a hint; a second one within two seconds closes every activity
     * of the task.
     */
    public void exitApp() {
        long now = SystemClock.uptimeMillis();
        if (exitPressTime != 0 && now - exitPressTime <= EXIT_INTERVAL) {
            exitPressTime = 0;
            finishAffinity();
        } else {
            exitPressTime = now;
            toast("再按一次退出程序");
        }
    }

    /**
     * This app's package info; versionName is never null.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not reachable for the own package
        }
        if (info == null) {
            info = new PackageInfo();
            info.packageName = getPackageName();
        }
        if (info.versionName == null) {
            info.versionName = "";
        }
        return info;
    }
}
