/*
 * Requests the about text with the logged-in user's token and shows it as HTML in a WebView built
 * in code. onCreate adds the view and starts the request. The callback loads the content only
 * while the view exists, and onDestroy detaches the WebView, destroys it and clears the field.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.quavobex.alib.network.IRequester;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterAboutApi;

/**
 * 关于我们: the server's text (RequesterAboutApi body.content) in a WebView, laid out like
 * UserServiceActivity.
 */
public class AboutUsActivity extends NavigationActivity {
    private LinearLayout webRoot;
    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        setTitle("关于我们");

        webRoot = (LinearLayout) findViewById(R.id.activity_aboutus_rootview);
        // Built from the application context and added in code rather than inflated; onDestroy
        // removes it from webRoot before destroying it.
        web = new WebView(getApplicationContext());
        webRoot.addView(web);
        asyncData();
    }

    private void asyncData() {
        RequesterAboutApi req = new RequesterAboutApi();
        RequesterAboutApi.Params p = req.new Params();
        // Requires an active login, because getResLogin must return a response with a body here.
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                // A null response is treated as a network failure.
                if (response == null) {
                    toast(R.string.network_tip);
                    return;
                }
                RequesterAboutApi.Response res = (RequesterAboutApi.Response) response;
                if (res.header.success) {
                    // web is null after onDestroy, so a response that arrives late is dropped.
                    if (web != null) {
                        web.loadData(res.body.content, "text/html; charset=UTF-8", null);
                    }
                } else {
                    toast(res.header.msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web != null) {
            // The view is detached from its parent before destroy is called on it.
            webRoot.removeAllViews();
            web.destroy();
            web = null;
        }
    }
}
