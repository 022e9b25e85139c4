/*
 * Shows the user agreement page in a WebView that is built in code with the application context
 * and added to a layout container. On destroy, the view is detached, cleared and destroyed.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.quavobex.alib.network.ABaseAndroidRequester;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.R;

public class UserServiceActivity extends NavigationActivity {
	private LinearLayout webRoot;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setTitle("用户协议");

		webRoot = (LinearLayout) findViewById(R.id.activity_aboutus_rootview);

		web = new WebView(getApplicationContext());
		webRoot.addView(web);
		web.loadUrl(ABaseAndroidRequester.serverUrl("http://www.app-host.example/html/serviceAgreement.html"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception during teardown is printed and swallowed, so closing the screen carries
		// on.
		try{
			if (web != null) {
				webRoot.removeAllViews();
				web.removeAllViews();
				web.destroy();
				web = null;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
