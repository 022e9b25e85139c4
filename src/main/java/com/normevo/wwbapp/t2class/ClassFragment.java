/*
 * Shows course categories as swipeable tabs, one OMClassFragment page per category, with a popup
 * for choosing a course level. onCreateView clears any pages left from an earlier view, installs a
 * fresh pager adapter and wires the popup, then requests the categories. When the request
 * succeeds, asyncCategory rebuilds the page list and notifies the adapter. The fragments and
 * cateList lists are kept index-aligned, and the inner adapter reads both directly. A level chosen
 * in the popup is written into every page's arguments under "level".
 */
package com.normevo.wwbapp.t2class;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.DefaultFragment;

import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseCategoryApi;

import java.util.ArrayList;

public class ClassFragment extends DefaultFragment {

    private CourseLeverPop levelPop;
    private TextView mLeveltext;
    private ImageView mLevelicon;
    private FrameLayout mLevelview;
    private ViewPager mViewpager;
    private TabLayout mTabs;
    /**
     * Pages in tab order; entry i belongs to the category at cateList index i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Category entries from the last successful response; these supply the tab titles.
     */
    private ArrayList<RequesterCourseCategoryApi.List> cateList = new ArrayList<>();
    private SectionsPagerAdapter adapter;

    public ClassFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_class, container, false);
        mLevelicon = v.findViewById(R.id.fragment_class_levelicon);
        mLeveltext = v.findViewById(R.id.fragment_class_leveltext);
        mLevelview = v.findViewById(R.id.fragment_class_levelview);
        mViewpager = v.findViewById(R.id.fragment_home_viewpager);
        mTabs = v.findViewById(R.id.fragment_home_tabs);

        // The fragment instance can outlive its view, so the old pages are removed from the child
        // fragment manager (which the fresh adapter would otherwise reattach in place of the new
        // ones) and the old page list is dropped before a fresh adapter is attached.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) transaction.remove(fragment);
        transaction.commitNow();
        fragments.clear();
        adapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewpager.setAdapter(adapter);
        mTabs.setupWithViewPager(mViewpager);
        // Keeps up to four pages on each side of the current one alive, so pages are not recreated
        // on short swipes.
        mViewpager.setOffscreenPageLimit(4);

        levelPop = new CourseLeverPop(getAct());
        levelPop.setOnItemClickListener((view, obj, position) -> {
            mLeveltext.setText(String.valueOf(obj));
            // Every page got a Bundle when it was created in asyncCategory, so getArguments is not
            // null here; position is the popup row index, e.g. the third row stores 2.
            for (Fragment fragment : fragments) {
                fragment.getArguments().putInt("level", position);
            }
            // Only the visible page is refreshed at once. The other pages only get their arguments
            // updated here. Before the categories have arrived there is no page yet.
            if (!fragments.isEmpty()) fragments.get(mViewpager.getCurrentItem()).onResume();
            levelPop.dismiss();
        });

        mLevelview.setOnClickListener(view -> {
            // Dims the whole window to 70% while the popup is open; the dismiss listener restores
            // it.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.7f;
            getActivity().getWindow().setAttributes(params);
            levelPop.showAtLocation(mLevelview, Gravity.RIGHT | Gravity.TOP,
                    getAct().dp2px(15), getAct().dp2px(75));
            // Flips the arrow icon to show the popup is open.
            mLevelicon.setRotation(180);
        });
        levelPop.setOnDismissListener(() -> {
            mLevelicon.setRotation(0);
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 1.0f;
            getActivity().getWindow().setAttributes(params);
        });

        asyncCategory();
        return v;
    }

    public void asyncCategory() {
        RequesterCourseCategoryApi req = new RequesterCourseCategoryApi();
        RequesterCourseCategoryApi.Params p = req.new Params();
        // Needs a stored login response in the application, since its token is sent with the
        // request.
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, response -> {
            // A null response is treated as a network failure, and only a toast is shown.
            if (response == null) getAct().toast(R.string.network_tip);
            else {
                RequesterCourseCategoryApi.Response res = (RequesterCourseCategoryApi.Response) response;
                if (res.header.success) {
                    // Both lists are emptied before refilling, so a repeated request replaces the
                    // pages instead of appending to them.
                    cateList.clear();
                    fragments.clear();
                    cateList.addAll(res.body.list);
                    for (RequesterCourseCategoryApi.List category : cateList) {
                        OMClassFragment fragment = new OMClassFragment();
                        Bundle bundle = new Bundle();
                        // Each page receives its category under the "category" key; the "level"
                        // key is added later, by the popup.
                        bundle.putSerializable("category", category);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                    }
                    // The adapter reads its count and titles from the lists just filled, so it
                    // must be notified after both are complete.
                    adapter.notifyDataSetChanged();
                } else getAct().toast(res.header.msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the level popup together with the fragment, so it is not left showing.
        levelPop.dismiss();
    }

    /**
     * Backed directly by the outer lists: the count comes from fragments and the titles from
     * cateList at the same index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return cateList.get(position).categoryName;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
