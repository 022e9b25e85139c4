package cn.quavobex.alib.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the alib activities: runtime permissions with a callback.
 */
public class CoreActivity extends AppCompatActivity {

    /**
     * Called once the permission is held.
     */
    public interface ICheckSelfPermission {
        void onRequestPermissionsResult(String permission);
    }

    // Own request code; other codes (e.g. an app's own requestPermissions) are left to the subclass.
    private static final int REQUEST_CHECK_SELF_PERMISSION = 0x6A1;

    private final Map<String, ICheckSelfPermission> pendingPermissions = new HashMap<>();

    /**
     * Calls back at once when the permission is already granted; otherwise asks for it and calls
     * back only if the user grants it.
     */
    public void checkSelfPermission(String permission, ICheckSelfPermission callback) {
        // From Android 11 the storage write permission grants nothing more (app folders need none),
        // and from 13 a request for it is refused at once: treat it as held.
        boolean noLongerNeeded = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
        if (noLongerNeeded || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onRequestPermissionsResult(permission);
            }
            return;
        }
        pendingPermissions.put(permission, callback);
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CHECK_SELF_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CHECK_SELF_PERMISSION || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            ICheckSelfPermission callback = pendingPermissions.remove(permissions[i]);
            if (callback != null && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onRequestPermissionsResult(permissions[i]);
            }
        }
    }
}
