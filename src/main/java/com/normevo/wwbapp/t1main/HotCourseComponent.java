/*
 * Shows a hot-course section made of a header (title, icon and more button) from the layout
 * returned by onCreate, plus a two-column RecyclerView built in code that the host adds separately
 * through getListView. initListener uses mMore and the adapter that initComp creates, so it must
 * run after it. initData and refreshData both request the first page of up to eight courses with
 * the login token and, on success, set the title and hand the list to the adapter. The adapter
 * binds each course to a cell with a cropped, rounded image, a level icon, counts and a free/paid
 * flag, and a tap opens the course detail screen by id.
 */
package com.normevo.wwbapp.t1main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.BaseComponent;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexHotCourseApi;
import com.normevo.wwbapp.service.RequesterIndexList;
import com.normevo.wwbapp.t2class.ClassListActivity;
import com.normevo.wwbapp.t2class.CourseDetailActivity;

import java.util.List;

public class HotCourseComponent extends BaseComponent
{
	private ImageView mMore;
	private TextView mTitle;
	private ImageView mIcon;
	private CellAdapter adapter;
	private RecyclerView mRecyclerview;
	private GridLayoutManager layoutManager;
	private GlideRoundTransform grt;
	private CenterCrop centerCrop;
	public HotCourseComponent(Activity act)
	{
		super(act);
	}

	@Override
	public int onCreate()
	{
		return R.layout.layout_hotcourse;
	}

	@Override
	public void initComp()
	{
		// Built once and reused for every cell's image load; center crop is applied first, then
		// the rounding.
		grt = new GlideRoundTransform(activity, 10);
		centerCrop = new CenterCrop(activity);
		mMore = (ImageView) findViewById(R.id.comp_hotcourse_more);
		mTitle = (TextView) findViewById(R.id.comp_hotcourse_title);
		mIcon = (ImageView) findViewById(R.id.comp_hotcourse_icon);
		mRecyclerview = new RecyclerView(activity);
		// Horizontal padding of 5dp on each side, converted to pixels by the host activity.
		mRecyclerview.setPadding(((NavigationActivity)activity).dp2px(5), 0, ((NavigationActivity)activity).dp2px(5), 0);
		layoutManager = new GridLayoutManager(activity, 2);
		mRecyclerview.setLayoutManager(layoutManager);
		mRecyclerview.setHasFixedSize(true);
		// The list does not take part in nested scrolling, so it is scrolled as part of the
		// enclosing home page rather than on its own.
		mRecyclerview.setNestedScrollingEnabled(false);
		adapter = new CellAdapter();
		mRecyclerview.setAdapter(adapter);
	}

	@Override
	public void initListener()
	{
		mMore.setOnClickListener( view ->
		{
			Intent intent = new Intent(activity, ClassListActivity.class);
			// The list screen receives the section's current title as the category name and an
			// empty category id.
			intent.putExtra("category_name", mTitle.getText().toString());
			intent.putExtra("category_id", "");
			activity.startActivity(intent);
		});
		adapter.setOnRecyclerViewListener(new OnRecyclerViewListener()
		{
			@Override
			public void onItemClick(int position)
			{
				Intent intent = new Intent(activity, CourseDetailActivity.class);
				// The position is the one stored on the holder at its last bind, so it indexes the
				// adapter's current list.
				intent.putExtra("courseID", adapter.getObj(position).id);
				activity.startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(int position)
			{
				return false;
			}
		});
	}

	@Override
	public void initData()
	{
		asyncHotClass();
	}

	public void asyncHotClass()
	{
		RequesterIndexHotCourseApi requesterIndexHotCourseApi = new RequesterIndexHotCourseApi();
		RequesterIndexHotCourseApi.Params p = requesterIndexHotCourseApi.new Params();
		// Page 1 with eight per page fills at most four rows of the two-column grid.
		p.pageSize = 8;
		p.page = 1;
		p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
		requesterIndexHotCourseApi.setParams(p);
		requesterIndexHotCourseApi.async( res ->
		{
			// A null result is ignored, leaving the current title and cells as they are.
			if (res != null)
			{
				RequesterIndexHotCourseApi.Response response = (RequesterIndexHotCourseApi.Response) res;
				if (response.header.success)
				{
					mTitle.setText(response.body.title);
					// An empty list keeps the previously shown courses instead of clearing them.
					if (response.body.list.size() > 0)
					{
						adapter.updateData(response.body.list);
					}
				}
				else
				{
					// On failure only the title falls back to a fixed text; the cells are left
					// unchanged.
					mTitle.setText("热门课程");
				}
			}
		});
	}

	public RecyclerView getListView()
	{
		return mRecyclerview;
	}

	public void refreshData()
	{
		asyncHotClass();
	}

	/**
	 * Holds no data until the first successful non-empty response, so until then it reports zero
	 * items.
	 */
	public class CellAdapter extends RecyclerView.Adapter
	{
		private List<RequesterIndexList.List> list;
		private OnRecyclerViewListener onRecyclerViewListener;

		public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener)
		{
			this.onRecyclerViewListener = onRecyclerViewListener;
		}

		public void updateData(List<RequesterIndexList.List> l)
		{
			// Stores the response list itself and rebinds every cell.
			list = l;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hotcourse_cell, null);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			ViewHolder vh = (ViewHolder) holder;
			// Recorded so the holder's click handler can report which course was tapped.
			vh.position = position;
			RequesterIndexList.List obj = list.get(vh.position);
			// The image is loaded from a fixed host prefix plus the path derived from the icon
			// file id. The memory cache is skipped, so each bind reloads it, and the default
			// course picture is shown on error.
			Glide.with(fragment).load("https://www.lessonapp.example/" + ImageLoadUtil.load256Image(obj.iconFileId)).transform(centerCrop, grt).skipMemoryCache(true).error(R.mipmap.ic_course_default).into(vh.mImg);
			vh.mTitle.setText(obj.title);
			// A blank or missing comment count is replaced by "0" on the course object itself, so
			// later binds of the same item already see "0".
			if(obj.commentsCount == null || obj.commentsCount.trim().equals("")) obj.commentsCount = "0";
			vh.mEvaluatecount.setText(obj.commentsCount);
			vh.mListencount.setText(obj.falsePlayCount);
			vh.mDes.setText(obj.description);
			// Level codes 1 to 3 pick low, mid and high icons, while 6 and 7 pick the new and
			// recommended badges; any other code, such as "4", shows the low icon.
			switch (obj.courseLevel)
			{
				case "1":
					vh.mLevel.setImageResource(R.mipmap.ic_level_low);
					break;
				case "2":
					vh.mLevel.setImageResource(R.mipmap.ic_level_mid);
					break;
				case "3":
					vh.mLevel.setImageResource(R.mipmap.ic_level_high);
					break;
				case "6":
					vh.mLevel.setImageResource(R.mipmap.top_left_new);
					break;
				case "7":
					vh.mLevel.setImageResource(R.mipmap.top_left_recommand);
					break;
				default:
					vh.mLevel.setImageResource(R.mipmap.ic_level_low);
			}
			// members see no free/paid flag
			if (((NavitationApplication) activity.getApplication()).getResLogin().body.isMember)
			{
				vh.mFlag.setVisibility(View.GONE);
			} else if (obj.isFreeCharge.equals("0") || ((NavitationApplication)activity.getApplication()).getResLogin().body.isMember)
			{
				vh.mFlag.setText("免费");
				vh.mFlag.setBackgroundResource(R.drawable.bg_home_star_yellow);
			} else
			{
				vh.mFlag.setText("付费");
				vh.mFlag.setBackgroundResource(R.drawable.bg_home_star_flag);
			}
		}

		@Override
		public int getItemCount()
		{
			return list == null ? 0 : list.size();
		}

		/**
		 * Returns null only when no list has been set yet.
		 */
		public RequesterIndexList.List getObj(int position){return list == null ? null : list.get(position);}

		/**
		 * Only the click listener is registered on the cell view, in the constructor.
		 */
		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
		{
			private ImageView mImg;
			private TextView mTitle;
			private TextView mDes;
			private ImageView mLevel;
			private TextView mFlag;
			private TextView mEvaluatecount;
			private TextView mListencount;
			public int position;
			public ViewHolder(View v)
			{
				super(v);
				mLevel = (ImageView) v.findViewById(R.id.adapter_hotcourse_cell_level);
				mFlag = (TextView) v.findViewById(R.id.adapter_hotcourse_cell_flag);
				mEvaluatecount = (TextView) v.findViewById(R.id.adapter_hotcourse_cell_evaluatecount);
				mListencount = (TextView) v.findViewById(R.id.adapter_hotcourse_cell_listencount);
				mTitle = (TextView) v.findViewById(R.id.adapter_hotcourse_cell_title);
				mImg = (ImageView) v.findViewById(R.id.adapter_hotcourse_cell_img);
				mDes = (TextView) v.findViewById(R.id.adapter_hotcourse_cell_des);
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v)
			{
				// Taps before a listener is set are ignored.
				if (onRecyclerViewListener != null)
				{
					onRecyclerViewListener.onItemClick(position);
				}
			}

			@Override
			public boolean onLongClick(View v)
			{
				return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
			}
		}
	}

	/**
	 * Item callbacks receive the holder's bound position; a long-click handler returns whether it
	 * consumed the event.
	 */
	public interface OnRecyclerViewListener
	{
		void onItemClick(int position);
		boolean onItemLongClick(int position);
	}

}
