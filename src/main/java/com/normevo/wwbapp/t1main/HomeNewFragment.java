/*
 * Builds the home screen as a pull-to-refresh page whose vertical container is filled, in order,
 * with banner, teacher, video, hot-course and news components, each created with the host activity
 * and bound to this fragment. A pull gesture asks every component to reload. Each resume,
 * including a re-show of the hidden fragment, recounts teachers and updates the membership badge
 * from the login response held by the application. Header taps cast the host activity to
 * PageTabActivity or NavigationActivity, so the fragment must be hosted by an activity of those
 * types.
 */
package com.normevo.wwbapp.t1main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quavobex.alib.ui.DefaultFragment;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.PageTabActivity;
import com.normevo.wwbapp.R;

public class HomeNewFragment extends DefaultFragment
{
	private SwipeRefreshLayout mRefresh;
	private LinearLayout mRoot;
	private ImageView mSearch;
	private ImageView mIsmember;
	private BannerComponent mBanner;
	private TeacherComponent mTeacher;
	private VideoComponent mVideo;
	private HotCourseComponent hotComp;
	private NewsComponent newsComp;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_home_new, null);
		mSearch = (ImageView) view.findViewById(R.id.fragment_home_search);
		mIsmember = (ImageView) view.findViewById(R.id.fragment_home_ismember);
		mRoot = (LinearLayout) view.findViewById(R.id.fragment_home_root);
		// Tapping the membership badge asks the host tab activity to switch to its fourth page.
		mIsmember.setOnClickListener( v ->
		{
			((PageTabActivity)getAct()).scrollTo4();
		});
		mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragment_home_refresh);
		mSearch.setOnClickListener( v ->
		{
			((NavigationActivity) getAct()).displayShareView("全混声", "向你推荐一款非常好的软件~");
		});
		mRefresh.setOnRefreshListener( () ->
		{
			refresh();
		});
		mBanner = new BannerComponent(getAct());
		mBanner.bindFragment(this);
		// The height is 180dp in pixels, e.g. 180 × density 2.0 = 360 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(180 * getContext().getResources().getDisplayMetrics().density));
		// The order of these addView calls fixes the on-screen order; hot course and news each add
		// a header view and then their separately built list view.
		mRoot.addView(mBanner.getView(), layoutParams);
		mTeacher = new TeacherComponent(getAct());
		mTeacher.bindFragment(this);
		mRoot.addView(mTeacher.getView());
		mVideo = new VideoComponent(getAct());
		mVideo.bindFragment(this);
		mRoot.addView(mVideo.getView());
		hotComp = new HotCourseComponent(getAct());
		hotComp.bindFragment(this);
		mRoot.addView(hotComp.getView());
		mRoot.addView(hotComp.getListView());
		newsComp = new NewsComponent(getAct());
		newsComp.bindFragment(this);
		mRoot.addView(newsComp.getView());
		mRoot.addView(newsComp.getListView());
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		System.out.println("fwd:log============>fragment onResume");
		// Relies on onCreateView having run, since mTeacher and mIsmember are only assigned there,
		// and on the application already holding a login response with a body.
		mTeacher.freshNum();
		mIsmember.setImageResource(((NavitationApplication)getAct().getApplication()).getResLogin().body.isMember ? R.mipmap.my_isvip_true : R.mipmap.my_isvip_false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		System.out.println("fwd:log============>fragment onPause");
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Hiding or showing a fragment does not by itself run the pause and resume callbacks, so
		// they are called here to keep the badge and teacher count current when the tab is shown
		// again.
		if (hidden)
		{
			onPause();
		}
		else
		{
			onResume();
		}
		System.out.println("fwd:log============>hidden " + hidden);
	}

	private void refresh()
	{
		mBanner.refreshData();
		mTeacher.refreshData();
		mVideo.refreshData();
		hotComp.refreshData();
		newsComp.refreshData();
		// The spinner is stopped as soon as the reload calls are issued; the hot-course reload is
		// asynchronous, so its results arrive after this.
		mRefresh.setRefreshing(false);
	}
}
