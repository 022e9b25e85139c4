/*
 * Sends messages to Log.d, under the default tag or the caller's, only while the static DEBUG
 * switch is on; a null message prints as "null".
 */
package cn.quavobex.alib.util;

import android.util.Log;

/**
 * Debug log; prints nothing unless DEBUG is true.
 */
public class Lg {

    public static boolean DEBUG = false;

    private static final String TAG = "alib";

    public static void println(String msg) {
        println(TAG, msg);
    }

    public static void println(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
