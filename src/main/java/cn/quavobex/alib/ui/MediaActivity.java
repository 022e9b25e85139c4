package cn.quavobex.alib.ui;

import java.io.File;

/**
 * File helpers for media and cache folders.
 */
public class MediaActivity extends CoreActivity {

    /**
     * Total size in bytes of every file below dir (0 when it does not exist).
     */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir; dir itself stays. false if something could not be deleted.
     */
    public static boolean deleteAllFiles(File dir) {
        boolean ok = true;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    ok &= deleteAllFiles(f);
                }
                ok &= f.delete();
            }
        }
        return ok;
    }
}
