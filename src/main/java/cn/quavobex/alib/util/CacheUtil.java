package cn.quavobex.alib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Key/value store kept in SharedPreferences, so values outlive the app process. Objects are
 * Java-serialised (Base64) and stored by value: getObject returns a new copy each time.
 * init(Context) must run first (the Application and DefaultActivity.onCreate call it).
 */
public final class CacheUtil {

    private static final String NAME = "alib_cache";

    private static SharedPreferences sp;

    private CacheUtil() {
    }

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (sp == null) {
            throw new IllegalStateException("CacheUtil.init(Context) has not been called");
        }
        return sp;
    }

    /**
     * Saving null removes the key, so getObject answers null afterwards.
     */
    public static void saveObject(String key, Object value) {
        if (value == null) {
            sp().edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            sp().edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Lg.println("CacheUtil", "saveObject " + key + ": " + e);
        }
    }

    /**
     * null when the key is absent or its value cannot be read back (e.g. the class changed).
     */
    public static Object getObject(String key) {
        SharedPreferences prefs = sp();
        try {
            String stored = prefs.getString(key, null);
            if (stored == null) {
                return null;
            }
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
}
