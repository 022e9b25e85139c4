/*
 * Shows the landing screen with login and register buttons over a looping image slider, unless
 * cached login data lets the user skip straight to PageTabActivity. onCreate reads the cached
 * login response and credentials. If the membership end time has passed, it logs in again in the
 * background through asyncLogin. Otherwise, when auto-login is enabled, it forwards at once and
 * finishes before any layout is set. A course id and type from a push launch are passed on only
 * while RespModel.isFromPush is set. onDestroy stops the slider that onCreate started.
 */
package com.normevo.wwbapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quavobex.alib.util.CacheUtil;

import com.normevo.wwbapp.service.RequesterUserLoginApi;
import com.normevo.wwbapp.t1main.view.InfiniteSlidePageComponent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginPageActivity extends NavigationActivity{
    private Button mLogin;
    private Button mRegister;
    private LinearLayout mLoginpage;
    private InfiniteSlidePageComponent sc;

    /**
     * Course id from the launching intent, forwarded to PageTabActivity only on push launches.
     */
    private String id;

    /**
     * Push message type from the launching intent, forwarded together with id.
     */
    private String type;
    /**
     * Shown instead of opening LoginActivity while the cached notice flag is still false.
     */
    private NoticeDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断会员是否已过期
        //获取当前时间
        Date date = new Date();
        // The end time parses to midnight at the start of the given yyyy-MM-dd day, so a
        // membership counts as expired from that midnight onward, not only after the day ends.
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");

        RequesterUserLoginApi.Response resLogin = (RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin");
        id = getIntent().getStringExtra("courseID");
        type = getIntent().getStringExtra("type");

        dialog = new NoticeDialog(this);

        // All three cached items are required; if any is missing, the code falls through to the
        // normal landing page.
        if(CacheUtil.getObject("resLoginAccount") != null && CacheUtil.getObject("resLoginPsw") != null && resLogin != null){

            try {
                // An unparseable memberEndTime throws ParseException, which is caught below, so
                // the landing page is shown.
                if(resLogin.body.isMember && date.after(sf1.parse(resLogin.body.memberEndTime))){
                    // This does not return, so the landing page is still built below and stays
                    // visible while the request runs; a successful login then replaces it.
                    asyncLogin();
                }else{

                    // Reuses the cached response without a network call, so the session data may
                    // be as old as the cache.
                    if(CacheUtil.getBoolean("isNeedAutoLogin", false)){
                        ((NavitationApplication)this.getAct().getApplication()).setReslogin(resLogin);
                        Intent intent = new Intent(this, PageTabActivity.class);
                        //判断是否推送过来的页面
                        if(RespModel.isFromPush){
                            intent.putExtra("courseID", id);
                            intent.putExtra("type", type);
                        }
                        startActivity(intent);
                        finish();
                        // Returning before setContentView leaves every view field and sc null;
                        // onDestroy checks sc for this reason.
                        return;
                    }
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }


        }

        // This goes through NavigationActivity.setContentView, which inflates this layout inside
        // the shared toolbar shell.
        setContentView(R.layout.activity_loginpage);
        // Hides the shell's toolbar and app bar, so this page fills the screen.
        displayNavigation(false);

        mLogin = ((Button) findViewById(R.id.activity_loginpage_login));
        mRegister = ((Button) findViewById(R.id.activity_loginpage_register));
        mLoginpage = ((LinearLayout) findViewById(R.id.activity_loginpage));
        mLogin.setOnClickListener(v -> {
            //判断公告是否以及看过

            if(CacheUtil.getBoolean("isNotice")){
                startActivity(LoginActivity.class);
            }else{
                dialog.show();
            }

        });

        mRegister.setOnClickListener(v -> startActivity(RegisterActivity.class));

        ImageView mBack = (ImageView)findViewById(R.id.activity_loginpage_back);
        sc = new InfiniteSlidePageComponent(this, R.id.activity_loginpage_back_layout);
        sc.setDisplayPointEnable(false);
        // Four pages alternate between two images, so the loop always has more than one page to
        // slide through.
        sc.addPage(R.mipmap.july_2,
                R.mipmap.july_1,
                R.mipmap.july_2,
                R.mipmap.july_1
        );

        sc.startLoop();

    }

    /**
     * Logs in again with the cached account and password. A null response means a network failure:
     * it shows a toast and the user stays on the landing page. On success it refreshes the cache
     * and the application copy, then forwards exactly like the auto-login path. On failure it
     * shows the server's message.
     */
    private void asyncLogin() {
        RequesterUserLoginApi req = new RequesterUserLoginApi();
        RequesterUserLoginApi.Params params = req.new Params();
        params.telNum = (String) CacheUtil.getObject("resLoginAccount");
        params.password =(String) CacheUtil.getObject("resLoginPsw");
        req.setParams(params);

        showProgress();
        req.async(this, response -> {
            hideProgress();
            if (response == null) {
                toast(R.string.network_tip);
                return;
            }

            RequesterUserLoginApi.Response res = (RequesterUserLoginApi.Response) response;
            // The new response is stored in both places before navigating, so PageTabActivity and
            // later launches see the refreshed session.
            if (res.header.success) {
                //进入app初始界面
                CacheUtil.saveObject("resLogin",res);
                ((NavitationApplication)this.getAct().getApplication()).setReslogin(res);

                Intent intent = new Intent(this, PageTabActivity.class);
                //判断是否推送过来的页面
                if(RespModel.isFromPush){
                    intent.putExtra("courseID", id);
                    intent.putExtra("type", type);
                }
                startActivity(intent);
                finish();
            } else {
                toast(res.header.msg);
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sc is null when onCreate returned early through auto-login.
        if(sc != null){
            sc.stopLoop();
            sc.onDestroy();
        }
    }
}
