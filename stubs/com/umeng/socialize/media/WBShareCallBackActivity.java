// Stand-in for the UMeng share SDK (not available here): only the members the app uses.
// The Weibo share callback screen: with no Weibo client there is no result to take, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
