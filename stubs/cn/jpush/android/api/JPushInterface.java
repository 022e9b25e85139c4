// Stand-in for the JPush push SDK (not available here): only the calls the app makes.
// No push service runs; the stopped state is kept in memory so stop/resume behave consistently.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

public class JPushInterface {
    private static boolean stopped;

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Reports success (0) to the callback; no server is told. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, Collections.<String>emptySet());
        }
    }
}
