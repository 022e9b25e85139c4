package com.normevo.wwbapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the player screen between portrait and landscape: it follows the orientation sensor, and
 * toggleScreen() switches by hand. isPortrait() already holds the new state when the activity's
 * onConfigurationChanged runs.
 */
public class ScreenSwitchUtils {

    private final OrientationEventListener listener;
    private Activity activity;
    private boolean isPortrait = true;
    /**
     * Set by toggleScreen; the sensor is ignored until the device is really turned that way.
     */
    private boolean byHand = false;
    private int current = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public ScreenSwitchUtils(Context context) {
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN || activity == null) return;
                if (degrees < 30 || degrees > 330) {
                    onSensor(true, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (degrees > 240 && degrees < 300) {
                    onSensor(false, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (degrees > 60 && degrees < 120) {
                    onSensor(false, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        };
    }

    private void onSensor(boolean portrait, int orientation) {
        if (byHand) {
            // The device now matches the hand-picked orientation: follow the sensor again.
            if (portrait == isPortrait) byHand = false;
            return;
        }
        if (orientation != current) {
            isPortrait = portrait;
            current = orientation;
            activity.setRequestedOrientation(orientation);
        }
    }

    public void start(Activity activity) {
        this.activity = activity;
        if (listener.canDetectOrientation()) listener.enable();
    }

    public void stop() {
        listener.disable();
    }

    public void release() {
        listener.disable();
        activity = null;
    }

    public void toggleScreen() {
        if (activity == null) return;
        byHand = true;
        isPortrait = !isPortrait;
        current = isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(current);
    }

    public boolean isPortrait() {
        return isPortrait;
    }
}
