// Stand-in for the UMeng share SDK (not available here): only the members the app uses.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
