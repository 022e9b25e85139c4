// Stand-in for the PhotoPicker library (me.iwf.photopicker), which can't be had here.
// Only the members the app calls: builder(), setPhotoCount/setShowCamera/setPreviewEnabled and start(Activity).
// start() opens PickPhotoActivity, a plain list of the image files in external storage/Pictures; the chosen
// paths come back to the caller's onActivityResult under REQUEST_CODE (233), extra "SELECTED_PHOTOS".
// Camera and preview are not offered: those flags are ignored.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PickPhotoActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
