/*
 * Weibo share callback screen with no behavior beyond its Umeng superclass.
 */
package com.normevo.wwbapp;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
