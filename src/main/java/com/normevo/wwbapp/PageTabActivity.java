/*
 * Hosts the app's main screen as four bottom tabs, with custom tab views built in initTabView and
 * content fragments swapped by showFragment. onCreate builds the tabs, gets the fragment manager
 * and shows the first fragment, then attaches the tab listener, so later selections route through
 * currentPosition into showFragment. It also resumes push, requests an update check and registers
 * a push alias. When opened from a push, it forwards to a course or teacher detail screen. Both
 * the update request and the alias read the login response kept by NavitationApplication.
 */
package com.normevo.wwbapp;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.CoreActivity;
import cn.quavobex.alib.util.Lg;
import cn.quavobex.alib.util.UpdateUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.normevo.wwbapp.service.RequesterAppUpdate;
import com.normevo.wwbapp.t1main.HomeNewFragment;
import com.normevo.wwbapp.t2class.CourseDetailActivity;
import com.normevo.wwbapp.t2class.NewClassFragment;
import com.normevo.wwbapp.t2class.TeachDetailActivity;
import com.normevo.wwbapp.t3social.SocialFragment;
import com.normevo.wwbapp.t4mine.MineFragment;

import java.util.Set;

public class PageTabActivity extends NavigationActivity {

    private TabLayout mTablayout;
    private View tab1, tab2, tab3, tab4;
    /**
     * Badge views on each tab. All of them are hidden when the tabs are built.
     */
    TextView tab1Count, tab2Count, tab3Count, tab4Count;
    /**
     * Index of the tab whose fragment is shown. It starts at 0 to match the first tab, which is
     * added already selected.
     */
    private int currentPosition = 0;

    private FragmentManager fragmentManager;
    private HomeNewFragment homeFragment;
    /**
     * Tag of the fragment now visible, read by showFragment to hide it before showing the next
     * one.
     */
    private String fragmentTag = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagetab);

        mTablayout = findViewById(R.id.page_tabs);
        displayNavigation(false);
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }

        initTabView();
        // Must be set before showFragment(0), which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();
        showFragment(0);
        setListener();
        asyncUpdate();
        jpushSetAlies();

        // Opened from a push notification: jump to the pushed course
        if(RespModel.isFromPush){
            // Cleared at once so a later creation of this activity does not repeat the jump.
            RespModel.isFromPush=false;
            if(!TextUtils.isEmpty(getIntent().getStringExtra("type"))){
                // A type of "1" opens CourseDetailActivity, and any other non-empty type opens
                // TeachDetailActivity, both with the same courseID extra. A missing or empty type
                // opens nothing.
                if(getIntent().getStringExtra("type").equals("1")){
                    Intent intent=new Intent(this,CourseDetailActivity.class);
                    intent.putExtra("courseID",getIntent().getStringExtra("courseID"));
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(this,TeachDetailActivity.class);
                    intent.putExtra("courseID",getIntent().getStringExtra("courseID"));
                    startActivity(intent);
                }
            }
        }
    }

    public void scrollTo4() {
        // Selecting index 3 fires onTabSelected, which shows the "mine" fragment, since tabs are
        // indexed in the order initTabView adds them.
        mTablayout.getTabAt(3).select();
    }

    private void jpushSetAlies(){
        // The alias is the telNum from the stored login response. The callback only logs the
        // result code, alias and tags when Lg.DEBUG is on.
        JPushInterface.setAlias( this, ((NavitationApplication) getAct().getApplication()).getResLogin().body.telNum, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (Lg.DEBUG)Lg.println("alias: "+responseCode+" "+alias+" "+tags);
            }
        });
    }
    private void setListener() {
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Skips work when the selected index equals the one already shown.
                if (mTablayout.getSelectedTabPosition() != currentPosition) {
                    currentPosition = mTablayout.getSelectedTabPosition();
                    showFragment(currentPosition);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Hides the visible fragment, then shows the one for the given position. Each fragment is
     * created and added under a fixed tag only on first use, so each tab's fragment is kept and
     * reused rather than rebuilt. For example, going from 0 to 2 hides "home", sets fragmentTag to
     * "social", adds a new SocialFragment if none has that tag, and shows it. A position outside
     * 0..3 leaves fragmentTag unchanged and commits just the hide.
     */
    private void showFragment(int position) {
        System.out.println("fwd:log============>show fragment");
        Fragment fragment = null;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment showFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (showFragment != null) ft.hide(showFragment);

        switch (position) {
            case 0:
                fragmentTag = "home";
                fragment = fragmentManager.findFragmentByTag("home");
                if (fragment == null) {
                    fragment = new HomeNewFragment();
                    ft.add(R.id.pagercontainer, fragment, "home");
                }
                break;
            case 1:
                fragmentTag = "course";
                fragment = fragmentManager.findFragmentByTag("course");
                if (fragment == null) {
                    fragment = new NewClassFragment();
                    ft.add(R.id.pagercontainer, fragment, "course");
                }
                break;
            case 2:
                fragmentTag = "social";
                fragment = fragmentManager.findFragmentByTag("social");
                if (fragment == null) {
                    fragment = new SocialFragment();
                    ft.add(R.id.pagercontainer, fragment, "social");
                }
                break;
            case 3:
                fragmentTag = "mine";
                fragment = fragmentManager.findFragmentByTag("mine");
                if (fragment == null) {
                    fragment = new MineFragment();
                    ft.add(R.id.pagercontainer, fragment, "mine");
                }
                break;
        }
        if (fragment != null) ft.show(fragment);
        ft.commit();
    }

    /**
     * Sends the installed version name, the platform "Android" and the login token to
     * RequesterAppUpdate asynchronously. The update flow starts only when a response arrives, its
     * header reports success and its body sets isUpdate; a null response or any other case does
     * nothing.
     */
    private void asyncUpdate() {
        RequesterAppUpdate req = new RequesterAppUpdate();
        RequesterAppUpdate.Params params = req.new Params();
        params.version = getPackageInfo().versionName;
        params.phoneType="Android";
        params.token=((NavitationApplication)getApplication()).getResLogin().body.token;
        req.setParams(params);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object rep) {
                if (rep != null) {
                    final RequesterAppUpdate.Response res = (RequesterAppUpdate.Response) rep;
                    if (res.header.success &&res.body.isUpdate) {
                        final UpdateUtil updateManager = new UpdateUtil(PageTabActivity.this);
                        // Storage write permission is requested before UpdateUtil is started.
                        // UpdateUtil gets a URL built by appending androidUrl to the base address,
                        // along with the release time, the content text and the mandatory flag.
                        // Both listener methods are empty, so nothing here reacts to the update
                        // finishing or being cancelled.
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CoreActivity.ICheckSelfPermission() {
                            @Override
                            public void onRequestPermissionsResult(String permission) {
                                updateManager.startUpdateInfo("https://update-server.example/" + res.body.appUpdateVo.androidUrl, res.body.appUpdateVo.androidDateTime, "" + res.body.appUpdateVo.androidContent, res.body.isMandatoryUpdate, new UpdateUtil.IUpdateUtil() {
                                    @Override
                                    public void updateListener() {
                                    }

                                    @Override
                                    public void oncancel() {
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Inflates tab_item four times and adds each as a custom tab. The add order fixes the indexes
     * that showFragment switches on: 0 home, 1 course, 2 social, 3 mine. Only the first tab is
     * added selected.
     */
    private void initTabView() {
        tab1 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        ImageView tab1Icon = tab1.findViewById(R.id.icon);
        tab1Count = tab1.findViewById(R.id.count);
        tab1Count.setVisibility(View.GONE);
        TextView tab1Name = tab1.findViewById(R.id.name);
        mTablayout.addTab(mTablayout.newTab().setCustomView(tab1), true);
        tab1Name.setText("首页");
        tab1Icon.setImageResource(R.drawable.tab1_selector);

        tab2 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        ImageView tab2Icon = tab2.findViewById(R.id.icon);
        tab2Count = tab2.findViewById(R.id.count);
        tab2Count.setVisibility(View.GONE);
        TextView tab2Name = tab2.findViewById(R.id.name);
        mTablayout.addTab(mTablayout.newTab().setCustomView(tab2), false);
        tab2Name.setText("课程");
        tab2Icon.setImageResource(R.drawable.tab2_selector);

        tab3 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        ImageView tab3Icon = tab3.findViewById(R.id.icon);
        tab3Count = tab3.findViewById(R.id.count);
        tab3Count.setVisibility(View.GONE);
        TextView tab3Name = tab3.findViewById(R.id.name);
        mTablayout.addTab(mTablayout.newTab().setCustomView(tab3), false);
        tab3Name.setText("社区");
        tab3Icon.setImageResource(R.drawable.tab3_selector);

        tab4 = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        ImageView tab4Icon = tab4.findViewById(R.id.icon);
        tab4Count = tab4.findViewById(R.id.count);
        tab4Count.setVisibility(View.GONE);
        TextView tab4Name = tab4.findViewById(R.id.name);
        mTablayout.addTab(mTablayout.newTab().setCustomView(tab4), false);
        tab4Name.setText("我的");
        tab4Icon.setImageResource(R.drawable.tab4_selector);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls exitApp and returns true, so the default back handling never runs. Other keys
        // fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) exitApp();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
