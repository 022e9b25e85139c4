/*
 * Hosts two pager pages of collected items, videos at index 0 and posts at index 1. The user moves
 * between them by swiping or by tapping the two header tabs. A tap sets currentChoose and moves
 * the pager, and the page-change listener restyles both tabs, so swiping and tapping end with the
 * same tab highlighted. Both fragments are created once in onCreate and kept in a list that the
 * pager adapter reads from.
 */
package com.normevo.wwbapp.t4mine;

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

/**
 * 我的收藏
 */
public class MyCollectActivity extends NavigationActivity {

    private ViewPager mViewpager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Set only by the tab taps. A swipe changes the page without updating it.
     */
    public int currentChoose = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        setTitle("我的收藏");
        mViewpager = findViewById(R.id.activity_mycollect_viewpager);
        TextView selecctVideo = findViewById(R.id.activity_mycollect_video);
        TextView selecctCard = findViewById(R.id.activity_mycollect_card);
        selecctVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentChoose = 0;
                mViewpager.setCurrentItem(0, true);
            }
        });
        selecctCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentChoose = 1;
                mViewpager.setCurrentItem(1, true);
            }
        });
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets white text and its chosen background, while the other tab
                // gets gold text and its plain background.
                if (position == 0) {
                    selecctVideo.setTextColor(Color.parseColor("#ffffff"));
                    selecctVideo.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_choose_left));
                    selecctCard.setTextColor(Color.parseColor("#d19e3b"));
                    selecctCard.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_right));
                } else {
                    selecctVideo.setTextColor(Color.parseColor("#d19e3b"));
                    selecctVideo.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_left));
                    selecctCard.setTextColor(Color.parseColor("#ffffff"));
                    selecctCard.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_choose_right));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Insertion order fixes the page indexes that the tab handlers use: 0 for video, 1 for
        // posts.
        fragments.add(new MyCollectVideoFragment());
        fragments.add(new MyCollectCardFragment());
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mSectionsPagerAdapter);
        mViewpager.setCurrentItem(0, true);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance built in onCreate instead of making a new one.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for the two pages. Any other position gets null.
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
