/*
 * Shows a paged, searchable two-column grid of courses for one category passed in the intent, with
 * a level filter in the title bar. onCreate wires up the grid, pull-to-refresh, scroll-to-end
 * paging and the level popup. Each of these sets pageno and calls asyncData, which requests ten
 * courses at a time and either replaces or appends to dataSource. CellAdapter draws a search
 * header at position 0, then the course cells shifted by one, then a footer whose state comes from
 * the shared hasMore and pageno fields. The header's search box writes key, and the next asyncData
 * call sends it.
 */
package com.normevo.wwbapp.t2class;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseListApi;
import com.normevo.wwbapp.service.RequesterCourseSonCategoryApi;
import com.normevo.wwbapp.service.RequesterIndexList;

import java.util.ArrayList;
import java.util.List;

public class OMNewClassActivity extends NavigationActivity {

	/**
	 * Page numbers start at 1. A refresh, search or filter change resets the page to 1; scroll
	 * paging raises it; a failed appended page lowers it again.
	 */
	private int pageno = 1;// 初始页数
	/**
	 * Search text from the header box, set to null when the box is emptied; it is only sent on the
	 * next request.
	 */
	private String key;
	// 数据源
	private ArrayList<RequesterIndexList.List> dataSource = new ArrayList<RequesterIndexList.List>();
	/**
	 * Drives the footer. It becomes false when a page comes back empty, or when the list end is
	 * reached holding fewer than pageno * 10 items.
	 */
	private Boolean hasMore = true;
	private RequesterCourseSonCategoryApi.List category;
	private TextView nodata;
	private SwipeRefreshLayout mRefresh;
	private RecyclerView mRecyclerview;
	private CellAdapter adapter;
	private GridLayoutManager layoutManager; // 布局管理器
	// 课程难度弹出的pop层

	private CourseLeverPop levelPop;
	/**
	 * A value of 0 means no level filter and is sent as an empty string; any other value is the
	 * popup position, or 6 or 7 for the two named entries.
	 */
	private int courseLevel = 0;

	private GlideRoundTransform grt;
	private CenterCrop centerCrop;
	/**
	 * After each successful load it is given dataSource.size() + 1, the footer's adapter position.
	 */
	private ClassSpanSizeLockUp classSpanSizeLockUp;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_omclass);
		nodata = (TextView) findViewById(R.id.fragment_omclass_nodata);
		grt = new GlideRoundTransform(getAct(), 10);
		centerCrop = new CenterCrop(getAct().getApplicationContext());
		mRefresh = (SwipeRefreshLayout) findViewById(R.id.fragment_omclass_refreshlayout);
		mRecyclerview = (RecyclerView) findViewById(R.id.fragment_omclass_recyclerview);
		mRecyclerview.setHasFixedSize(true);
		layoutManager = new GridLayoutManager(getAct(), 2);
		classSpanSizeLockUp = new ClassSpanSizeLockUp();
		layoutManager.setSpanSizeLookup(classSpanSizeLockUp);
		rightTextView.setText("全部");
		rightTextView.setTextSize(14);
		Drawable right = getResources().getDrawable(
				R.mipmap.icon_filter_arrow);// 得到对应的右上角的图形文件
		right.setBounds(0, 0, right.getMinimumWidth(),
				right.getMinimumHeight());
		rightTextView.setCompoundDrawables(null, null, right, null);
		rightTextView.setVisibility(View.VISIBLE);

		mRecyclerview.setLayoutManager(layoutManager);
		adapter = new CellAdapter();


		levelPop = new CourseLeverPop(getAct());
		// The picked label replaces the title-bar text. "最新" and "推荐" are mapped to 6 and 7, the
		// same codes the cell badges use; the list then reloads from page 1.
		levelPop.setOnItemClickListener((v,levelName,position)->{
				rightTextView.setText(String.valueOf(levelName));

				courseLevel = position;
				if(String.valueOf(levelName).equals("最新"))
				{
					courseLevel = 6;
				}
				if(String.valueOf(levelName).equals("推荐"))
				{
					courseLevel = 7;
				}

				pageno = 1;
				asyncData(true);
				levelPop.dismiss();
		});

		rightTextView.setOnClickListener((v)->{
			// The window is dimmed to 0.7 alpha while the popup shows, and the dismiss listener
			// below sets it back to 1.
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			params.alpha = 0.7f;
			getActivity().getWindow().setAttributes(params);
			levelPop.showAtLocation(rightTextView, Gravity.RIGHT | Gravity.TOP, getAct().dp2px(15),
					getAct().dp2px(75));
		});

		levelPop.setOnDismissListener(()-> {
				WindowManager.LayoutParams params = getActivity().getWindow()
						.getAttributes();
				params.alpha = 1f;
				getActivity().getWindow().setAttributes(params);
		});

		adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {

			@Override
			public void onItemClick(int position) {
				// 跳到详情
				Intent intent = new Intent(getAct(), CourseDetailActivity.class);
				// The position here is the holder's position, which was already shifted past the
				// header, so it indexes dataSource directly.
				intent.putExtra("courseID", dataSource.get(position).id);
				startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});
		mRecyclerview.setAdapter(adapter);



		// 刷新
		mRefresh.setOnRefreshListener(() -> {
				pageno = 1;
				asyncData(true);
		});


		mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Paging happens when the last fully visible item is the adapter's final item. For
				// example, with pageno 2 and 17 items, 17 < 20, so there are no more pages and the
				// footer is refreshed. With 20 items, page 3 is requested and appended instead.
				int last = layoutManager
						.findLastCompletelyVisibleItemPosition();
				if (last == adapter.getItemCount() - 1) {
					if (dataSource.size() < pageno * 10) {
						hasMore = false;
						recyclerView.post(new Runnable() {
							public void run() {
								// dataSource.size() + 1 is the footer position. The change is
								// posted so it runs after this scroll callback rather than inside
								// it.
								adapter.notifyItemChanged(dataSource.size() + 1);
							}
						});

					} else {
						hasMore = true;
						pageno++;
						asyncData(false);
					}
				}
			}
		});

		mRefresh.setRefreshing(false);


		// If this extra is missing, the first asyncData call finishes the activity.
		category = (RequesterCourseSonCategoryApi.List) getIntent()
				.getSerializableExtra("category");
		asyncData(true);

	}

	public void asyncData(boolean clear) {
		if (category == null) {
			finish();
			return;
		}
		setTitle(category.categoryName);
		RequesterCourseListApi req = new RequesterCourseListApi();
		RequesterCourseListApi.Params p = req.new Params();
		p.pageSize = 10;
		p.page = pageno;
		p.categoryId = category.id;
		p.key = key;

		// The token is read from the login response kept by the application, so a login response
		// with a body must already be stored.
		p.courseLevel = courseLevel == 0? "" : String.valueOf(courseLevel);
		p.token = ((NavitationApplication) getAct().getApplication())
				.getResLogin().body.token;
		req.setParams(p);
		req.async(this, response -> {
				mRefresh.setRefreshing(false);
				// A null response means the request failed; a toast is shown, the list is left as it
				// was and a next page's number is stepped back so the next scroll asks for it again.
				if (response == null) {
					getAct().toast(R.string.network_tip);
					if (!clear) pageno--;
					return;
				}
				RequesterCourseListApi.Response res = (RequesterCourseListApi.Response) response;
				if (res.header.success) {
					// When clear is true the result replaces the list; otherwise it is appended.
					// The adapter holds this same list object, so updateData only needs to notify
					// it.
					if (clear) {
						dataSource.clear();
					}
					if (res.body.list.size() == 0) {
						hasMore = false;
					}
					dataSource.addAll(res.body.list);
					adapter.updateData(dataSource);

					// For example, 20 items put the footer at position 21, after the header and
					// the 20 cells.
					classSpanSizeLockUp.setCurrentLastPos(dataSource.size() + 1);

					if (dataSource.size() == 0) {
						nodata.setVisibility(View.VISIBLE);
					} else {
						nodata.setVisibility(View.GONE);
					}
				} else if (!clear) {
					pageno--;
				}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Walks the view tree depth first. It clears each background's callback and empties every
	 * ViewGroup except AdapterViews, which do not support removeAllViews.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Adapter positions are laid out as 0 for the header, 1..n for the courses and n + 1 for the
	 * footer, where n is the list size.
	 */
	public class CellAdapter extends RecyclerView.Adapter {
		/**
		 * Course cells use the default view type 0 from the superclass, which is distinct from
		 * both constants.
		 */
		private static final int CELL_HEADER = 1;
		private static final int CELL_FOOTER = 2;

		private List<RequesterIndexList.List> list;

		private OnRecyclerViewListener onRecyclerViewListener;

		public void setOnRecyclerViewListener(
				OnRecyclerViewListener onRecyclerViewListener) {
			this.onRecyclerViewListener = onRecyclerViewListener;
		}

		public CellAdapter() {
		}

		public void updateData(List<RequesterIndexList.List> list) {
			// The given list itself is kept, not a copy, so later changes to dataSource show up on
			// the next notify.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			RecyclerView.ViewHolder holder = null;
			if (viewType == CELL_HEADER) {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_class_search, null);
				holder = new HeadHolder(view);
			} else if (viewType == CELL_FOOTER) {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.holder_foot, null);
				holder = new FootHolder(view);
			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_omclass_cell, null);
				holder = new ViewHolder(view);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
									 final int position) {
			// Binding the header does nothing; the search box keeps its own text across binds.
			if (getItemViewType(position) == CELL_HEADER) {
				HeadHolder h = ((HeadHolder) holder);
			} else if (getItemViewType(position) == CELL_FOOTER) {
				FootHolder h = ((FootHolder) holder);
				// The footer shows the loading row while hasMore is true and "no more" otherwise.
				// Both are hidden when the first page holds fewer than 10 items, because then the
				// whole result fits on one page.
				if (hasMore) {
					h.nomore.setVisibility(View.GONE);
					h.loadding.setVisibility(View.VISIBLE);
				} else {
					h.nomore.setVisibility(View.VISIBLE);
					h.loadding.setVisibility(View.GONE);
				}
				if (pageno == 1 && list.size() < 10) {
					h.nomore.setVisibility(View.GONE);
					h.loadding.setVisibility(View.GONE);
				}
			} else {
				final ViewHolder h = ((ViewHolder) holder);
				// Subtracting 1 skips the header; for example, adapter position 3 shows dataSource
				// index 2.
				h.position = position - 1;
				RequesterIndexList.List obj = list.get(h.position);


				// The image is center-cropped and then given rounded corners; the default course
				// icon is shown if loading fails.
				Glide.with(OMNewClassActivity.this)
						.load("https://www.media-host.example/"
								+ ImageLoadUtil.load256Image(obj.iconFileId))
						.transform(centerCrop, grt)
						.error(R.mipmap.ic_course_default).into(h.mImg);

				h.mTitle.setText(obj.title);
				// A missing or blank count is written back into the item as "0", so later binds
				// find it already set.
				if(obj.commentsCount == null || obj.commentsCount.trim().equals(""))
				{
					obj.commentsCount = "0";
				}
				h.mEvaluatecount.setText(obj.commentsCount);
				h.mListencount.setText(obj.falsePlayCount);
				// Codes 1 to 3 pick a difficulty badge, 6 the newest badge and 7 the recommended
				// badge; any other code falls back to the low-level badge.
				switch (obj.courseLevel) {
					case "1":
						h.mLevel.setImageResource(R.mipmap.ic_level_low);
						break;
					case "2":
						h.mLevel.setImageResource(R.mipmap.ic_level_mid);
						break;
					case "3":
						h.mLevel.setImageResource(R.mipmap.ic_level_high);
						break;
					case "6":
						h.mLevel.setImageResource(R.mipmap.top_left_new);
						break;
					case "7":
						h.mLevel.setImageResource(R.mipmap.top_left_recommand);
						break;
					default:
						h.mLevel.setImageResource(R.mipmap.ic_level_low);
						break;
				}

				//如果收费且不是会员就显示收费

				if(obj.isFreeCharge.equals("0") || ((NavitationApplication)getAct().getApplication()).getResLogin().body.isMember )
				{
					h.mFlag.setVisibility(View.GONE);
				}
				else
				{
					h.mFlag.setVisibility(View.VISIBLE);
					h.mFlag.setText("付费");
				}


			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 before the first load, while list is null. An empty list gives 1, the
			// header alone, so search stays usable. Otherwise the count is n + 2; for example, 5
			// courses give 7.
			return list == null ? 0 : list.size() == 0 ? 1 : list.size() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			// This relies on list being set; it is only reached once getItemCount is above 0,
			// which needs a loaded list.
			if (position == 0) {
				return CELL_HEADER;
			} else if (position == list.size() + 1) {
				return CELL_FOOTER;
			}
			return super.getItemViewType(position);
		}

		class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnLongClickListener {
			private ImageView mLevel;

			private TextView mFlag;
			private TextView mEvaluatecount;
			private TextView mListencount;
			private TextView mTitle;
			private ImageView mImg;
			/**
			 * Set on every bind to the dataSource index, so click callbacks receive a list index
			 * rather than an adapter position.
			 */
			public int position;

			public ViewHolder(View v) {
				super(v);
				mLevel = (ImageView) v.findViewById(R.id.adapter_omclass_cell_level);
				mFlag = (TextView) v.findViewById(R.id.adapter_omclass_cell_flag);
				mEvaluatecount = (TextView) v.findViewById(R.id.adapter_omclass_cell_evaluatecount);
				mListencount = (TextView) v.findViewById(R.id.adapter_omclass_cell_listencount);
				mTitle = (TextView) v.findViewById(R.id.adapter_omclass_cell_title);
				mImg = (ImageView) v.findViewById(R.id.adapter_omclass_cell_img);
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if (onRecyclerViewListener != null) {
					onRecyclerViewListener.onItemClick(position);
				}
			}

			@Override
			public boolean onLongClick(View v) {
				if (onRecyclerViewListener != null) {
					return onRecyclerViewListener.onItemLongClick(position);
				}
				return false;
			}

		}

		class HeadHolder extends RecyclerView.ViewHolder {
			private TextView mHint;
			private EditText mKey;

			public HeadHolder(View itemView) {
				super(itemView);
				mHint = (TextView) itemView
						.findViewById(R.id.adapter_class_search_hint);
				mKey = (EditText) itemView
						.findViewById(R.id.adapter_class_search_key);

				mKey.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence,
												  int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence, int start,
											  int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						// Each edit only updates key and the hint's visibility; no request is made
						// until the keyboard's search action.
						if (editable.length() > 0) {
							mHint.setVisibility(View.GONE);
							key = editable.toString();
						} else {
							mHint.setVisibility(View.VISIBLE);
							key = null;
						}
					}
				});
				mKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// The search action resets to page 1, reloads with the current key and
						// closes the keyboard; returning true consumes the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							pageno = 1;
							asyncData(true);
							getAct().closeSoftInput();
							return true;
						}
						return false;
					}
				});
			}
		}

		/**
		 * Holds the footer's two states, "no more" and loading, which are toggled in
		 * onBindViewHolder.
		 */
		class FootHolder extends RecyclerView.ViewHolder {
			private TextView nomore;
			private LinearLayout loadding;

			public FootHolder(View itemView) {
				super(itemView);
				nomore = (TextView) itemView
						.findViewById(R.id.holder_foot_nomore);
				loadding = (LinearLayout) itemView
						.findViewById(R.id.holder_foot_loadding);
			}
		}
	}

	/**
	 * Both callbacks receive the dataSource index of the tapped course, not its adapter position.
	 */
	public interface OnRecyclerViewListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}
}
