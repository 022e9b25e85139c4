/*
 * Screen with two swipeable news tabs, recent and recommended, each held by its own fragment. Two
 * buttons above the pager act as a tab switcher. Tapping a button records the choice in
 * currentChoose and moves the pager. Any page change, whether from a tap or a swipe, restyles both
 * buttons so the one for the selected page is highlighted. The screen title comes from the "title"
 * intent extra set by the caller.
 */
package com.normevo.wwbapp.t1main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.R;

import java.util.ArrayList;

public class NewsListActivity extends NavigationActivity {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the last button tapped, 0 for recent and 1 for recommended; swiping does not change
     * it.
     */
    public int currentChoose = 0;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);
        // Uses the title passed in by the caller, such as the home news section's title.
        setTitle(getIntent().getStringExtra("title"));

        mViewpager = (ViewPager) findViewById(R.id.activity_newslist_viewpager);

        final TextView selectRecent = (TextView)findViewById(R.id.activity_newslist_recent);
        final TextView selectRecommend = (TextView)findViewById(R.id.activity_newslist_recommend);

        selectRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentChoose = 0;
                // Scrolls smoothly; the page listener below then updates the button styling.
                mViewpager.setCurrentItem(0,true);
            }
        });

        selectRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentChoose = 1;
                mViewpager.setCurrentItem(1,true);
            }
        });

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the left (recent) button with white text and the chosen
                // background. Any other page highlights the right button instead, and the
                // unselected button gets the #d19e3b text colour.
                if (position == 0){
                    selectRecent.setTextColor(Color.parseColor("#ffffff"));
                    selectRecent.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_choose_left));
                    selectRecommend.setTextColor(Color.parseColor("#d19e3b"));
                    selectRecommend.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_right));
                }else {
                    selectRecent.setTextColor(Color.parseColor("#d19e3b"));
                    selectRecent.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_left));
                    selectRecommend.setTextColor(Color.parseColor("#ffffff"));
                    selectRecommend.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_choose_right));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The order here sets the page indexes, 0 for recent and 1 for recommended, matching the
        // buttons and currentChoose.
        fragments.add(new RecentNewsFragment());
        fragments.add(new RecommendNewsFragment());
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mSectionsPagerAdapter);
        mViewpager.setCurrentItem(0,true);
    }



    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for
            // the position yet; otherwise it reuses the one it finds by tag.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 have titles; any other position gets null.
            switch (position) {
                case 0:
                    return "Tab1";
                case 1:
                    return "Tab2";
            }
            return null;
        }
    }
}
