// Stand-in for the UMeng share SDK (not available here): only the members the app uses.
package com.umeng.socialize;

import com.umeng.socialize.media.UMWeb;

public class ShareContent {
    public UMWeb mMedia;
}
