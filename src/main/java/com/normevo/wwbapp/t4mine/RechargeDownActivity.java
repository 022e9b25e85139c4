/*
 * Shows a recharge result screen. The amount passed in the "money" intent extra fills a label, and
 * the OK button closes the screen. On creation it also logs in again in the background, using the
 * account and password read from the cache. A successful response replaces the login response held
 * by the application object and is saved in the cache under "resLogin". A failed response shows
 * its message, and a missing response shows the network tip.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.util.CacheUtil;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterUserLoginApi;

public class RechargeDownActivity extends NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargedown);
        TextView money = (TextView) findViewById(R.id.activity_rechargedown_rechargemoney);

        String s = getIntent().getStringExtra("money");
        // A null or empty extra leaves the label blank.
        if(TextUtils.isEmpty(s))
            money.setText("");
        else
            money.setText(s);

        TextView done = (TextView) findViewById(R.id.activity_rechargedown_ok);


        setTitle("充值详情");

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        asyncLogin();
    }

    private void asyncLogin() {
        RequesterUserLoginApi req = new RequesterUserLoginApi();
        RequesterUserLoginApi.Params params = req.new Params();
        params.telNum = (String) CacheUtil.getObject("resLoginAccount");
        params.password = (String) CacheUtil.getObject("resLoginPsw");
        req.setParams(params);
        showProgress();
        req.async(this, new IRequester() {
            @Override
            public void callback(Object o) {
                // The progress shown before the request is hidden first, whichever branch follows.
                hideProgress();
                if (o == null)
                    toast(R.string.network_tip);
                else {
                    RequesterUserLoginApi.Response res = (RequesterUserLoginApi.Response) o;
                    if (res.header.success) {
                        ((NavitationApplication) getAct().getApplication()).setReslogin(res);
                        CacheUtil.saveObject("resLogin", res);
                    } else {
                        toast(res.header.msg);
                    }
                }
            }
        });
    }
}
