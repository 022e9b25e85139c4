/*
 * Hosts two course lists in a ViewPager, one per course level, with two text tabs above it.
 * Tapping a tab moves the pager to page 0 or 1. Selecting a page, by tap or by swipe, swaps the
 * colours and backgrounds of both tabs so the chosen one looks highlighted. The two
 * TeacherListFragment instances are created once in onCreate with levels "4" and "5" and handed to
 * SectionsPagerAdapter by index.
 */
package com.normevo.wwbapp.t2class;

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
 *
 * Description: 该Activity是Viewpager，用于放"男生练习"、"女生练习"
 */
public class TeachListManAndWomanActivity
        extends NavigationActivity
{

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewpager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set only by the tab taps, to 0 or 1.
     */
    public int currentChoose = 0;//当前处于哪个位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);
        setTitle(getIntent().getStringExtra("title"));
        mViewpager = (ViewPager)findViewById(R.id.activity_newslist_viewpager);
        // Replaces the title read from the intent just above, so this fixed text is what shows.
        setTitle("在线练习");

        // The layout's two tab views are reused here and relabelled for the two practice lists.
        final TextView manTab = (TextView)findViewById(R.id.activity_newslist_recent);
        manTab.setText("男生练习");
        manTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentChoose = 0;
                // true animates the slide; onPageSelected then restyles the tabs.
                mViewpager.setCurrentItem(0, true);
            }
        });

        final TextView womanTab = (TextView)findViewById(R.id.activity_newslist_recommend);
        womanTab.setText("女生练习");
        womanTab.setOnClickListener(new View.OnClickListener() {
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
                // Position 0 means the first tab is chosen: white text on the filled left
                // background, while the other tab gets the accent text colour on the outline
                // background. Position 1 mirrors this.
                if (position == 0) {
                    manTab.setTextColor(Color.parseColor("#ffffff"));
                    manTab.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_choose_left));

                    womanTab.setTextColor(Color.parseColor("#d19e3b"));
                    womanTab.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_right));
                }else {
                    manTab.setTextColor(Color.parseColor("#d19e3b"));
                    manTab.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_left));


                    womanTab.setTextColor(Color.parseColor("#ffffff"));
                    womanTab.setBackground(getResources().getDrawable(R.drawable.mycollect_bt_back_choose_right));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Index order here is page order: page 0 lists level "4" and page 1 level "5", matching
        // the tab taps.
        fragments.add(TeacherListFragment.newInstance("4"));
        fragments.add(TeacherListFragment.newInstance("5"));

        // Built after the list is filled, since getItem and getCount read it directly.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mSectionsPagerAdapter);
        mViewpager.setCurrentItem(0, true);


    }

    /**
     * Serves the prebuilt fragments by position; FragmentPagerAdapter keeps created fragments in
     * the FragmentManager, so getItem is only asked for a page whose fragment is not already
     * there.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) { return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get null.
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
