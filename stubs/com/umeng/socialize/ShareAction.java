// Stand-in for the UMeng share SDK (not available here): only the members the app uses.
// The share panel is not available: open() shows nothing and reports a cancel to the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction setShareContent(ShareContent content) {
        return this;
    }

    public void open() {
        if (callback != null && displayList.length > 0) {
            callback.onCancel(displayList[0]);
        }
    }
}
