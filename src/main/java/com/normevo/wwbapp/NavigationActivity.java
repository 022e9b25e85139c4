/*
 * Base activity that places each subclass screen inside one shared shell layout with an app bar,
 * toolbar and progress view. The overridden setContentView inflates the shell first and then the
 * subclass layout into a ViewStub, so the toolbar fields and helpers such as displayNavigation and
 * setTitle work only after it runs. It also provides a share panel: displayShareView builds it
 * lazily on first use, onActivityResult passes results to the share library, and onDestroy
 * releases the library.
 */
package com.normevo.wwbapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.DefaultActivity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 导航Activity，包含toolbar
 */
public class NavigationActivity extends DefaultActivity {
    /**
     * These public view fields are assigned only in setContentView and are null before it runs.
     */
    public Toolbar toolBar;
    public TextView titleTextView;
    public TextView rightTextView;
    public ImageView rightImgView;
    public ImageView quit;
    private ViewStub bodyStub;
    private AppBarLayout appBarLayout;
    /**
     * Built on the first displayShareView call and reused after that.
     */
    private ShareAction shareAction;
    private UMWeb umWeb;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The shell layout replaces the requested one; the requested layout goes into the stub
        // further down.
        super.setContentView(R.layout.activity_navigation);

        appBarLayout = (AppBarLayout) findViewById(R.id.activity_navigation_appbarlayout);
        titleTextView = (TextView) findViewById(R.id.activity_navigation_toolbar_center_textview);
        rightTextView = (TextView) findViewById(R.id.activity_navigation_toolbar_right_textview);
        rightImgView = (ImageView) findViewById(R.id.activity_navigation_toolbar_right_img);
        toolBar = (Toolbar) findViewById(R.id.activity_navigation_toolbar);
        quit = (ImageView) findViewById(R.id.activity_navigation_back);
        // The toolbar's own title is cleared, so only the centred titleTextView shows text.
        toolBar.setTitle("");
        toolBar.setNavigationIcon(R.mipmap.icon_left);
        toolBar.setBackgroundColor(Color.WHITE);
        // getSupportActionBar below returns this toolbar only because it is registered here first.
        setSupportActionBar(toolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bodyStub = (ViewStub) findViewById(R.id.body_stub);
        // The stub is replaced by the inflated subclass layout. A later setContentView call
        // reinflates the whole shell and gets a fresh stub.
        bodyStub.setLayoutResource(layoutResID);
        bodyStub.inflate();
    }

    /**
     * Hides or shows both the toolbar and its app bar, so no empty bar is left behind.
     */
    public void displayNavigation(boolean isShow) {
        if (isShow) {
            appBarLayout.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.VISIBLE);
        } else {
            toolBar.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes to the centred text view rather than the toolbar title, which stays empty.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void showProgress() {
        // The view is looked up on each call, and the null check makes this do nothing before the
        // shell has been inflated.
        View pro = findViewById(R.id.activity_navigation_progress);
        if (pro != null) {
            pro.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        View pro = findViewById(R.id.activity_navigation_progress);
        if (pro != null) {
            pro.setVisibility(View.GONE);
        }
    }

    /**
     * Every callback is empty, so start, success, failure and cancel of a share are all ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the share library so it receives replies from the apps it launched
        // for sharing.
        super.onActivityResult(requestCode, resultCode, data);

        /** attention to this below ,must add this*/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The share references are cleared and the library released before the base class finishes
        // destruction.
        shareAction = null;
        umWeb = null;
        //释放渠道连接
        UMShareAPI.get(this).release();
        super.onDestroy();
    }


    /**
     * title and content are used only on the first call; later calls reopen the same panel with
     * the first text.
     */
    public void displayShareView(String title, String content){
        if(shareAction == null){
            initShareView(title, content);
        }
        shareAction.open();
    }

    private void initShareView(String title, String content) {
        //6.0需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, these permissions are requested without waiting for the answer,
            // and the panel is built straight after.
            String[] mPermissionList = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE",
                    "android.permission.READ_LOGS", "android.permission.READ_PHONE_STATE",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SET_DEBUG_APP",
                    "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_ACCOUNTS",
                    "android.permission.WRITE_APN_SETTINGS"};
            requestPermissions(mPermissionList, 123);
        }
        //初始化umshareaction
        shareAction = new ShareAction(NavigationActivity.this);
        // The panel lists five target platforms in this order.
        shareAction.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        shareAction.setCallback(shareListener);
        //初始化分享url
        umWeb = new UMWeb("https://www.appsite.example");
        // The shared item is a web page with this title, the launcher icon as its thumbnail, and
        // content as its description.
        umWeb.setTitle(title);
        umWeb.setThumb(new UMImage(this, R.mipmap.ic_launcher));
        umWeb.setDescription(content);
        ShareContent shareContent = new ShareContent();
        shareContent.mMedia = umWeb;
        shareAction.setShareContent(shareContent);
    }

}
