/*
 * Shows the courses of one category in a two-column grid below a full-width search row, with
 * paging, keyword search and a level filter. The category comes from the "category" argument and
 * the level from the "level" argument, which onResume reads. asyncData builds a list request from
 * pageno, key and courseLevel, and its callback replaces or extends the shared dataSource that
 * CellAdapter displays. A scroll listener asks for the next page; pull-to-refresh, the keyboard
 * search action and a level change restart at page 1. Position 0 is the search header and row n
 * shows dataSource item n−1.
 */
package com.normevo.wwbapp.t2class;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.DefaultFragment;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseCategoryApi;
import com.normevo.wwbapp.service.RequesterCourseListApi;
import com.normevo.wwbapp.service.RequesterIndexList;

import java.util.ArrayList;
import java.util.List;

public class OMClassFragment extends DefaultFragment {

	private RecyclerView mRecyclerview;
	private SwipeRefreshLayout mRefresh;
	private GridLayoutManager layoutManager;
	private CellAdapter adapter;
	private GlideRoundTransform grt;
	private CenterCrop centerCrop;
	/**
	 * This is a 1-based page number sent with each request. Pull-to-refresh, a search and a new
	 * level reset it to 1.
	 */
	private int pageno = 1;
	/**
	 * True from sending a request until its callback, so the scroll listener cannot start a second
	 * page load while one is pending.
	 */
	private boolean isLoading;
	// Set when a page came back empty: no later page is asked for.
	private boolean isBottom;
	private ArrayList<RequesterIndexList.List> dataSource = new ArrayList<>();
	/**
	 * Stays null if the argument lacks it; asyncData then sends nothing.
	 */
	private RequesterCourseCategoryApi.List category;
	/**
	 * Zero means no level filter and is sent as an empty string; onResume compares against it to
	 * detect a change.
	 */
	private int courseLevel = 0;
	// 课程名称的关键字
	private String key;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_omclass, container, false);

		grt = new GlideRoundTransform(getAct(), 10);
		centerCrop = new CenterCrop(getAct().getApplicationContext());

		mRefresh = (SwipeRefreshLayout) v
				.findViewById(R.id.fragment_omclass_refreshlayout);
		mRecyclerview = (RecyclerView) v
				.findViewById(R.id.fragment_omclass_recyclerview);
		mRecyclerview.setHasFixedSize(true);

		layoutManager = new GridLayoutManager(getAct(), 2);
		layoutManager.setSpanSizeLookup(new ClassSpanSizeLockUp());
		mRecyclerview.setLayoutManager(layoutManager);

		adapter = new CellAdapter();
		adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(getAct(),
						CourseDetailActivity.class);
				// position is already the data index, because each holder stores adapter position
				// minus one.
				intent.putExtra("courseID", dataSource.get(position).id);
				startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});
		mRecyclerview.setAdapter(adapter);

		mRefresh.setOnRefreshListener(() -> {
            pageno = 1;
            asyncData(true);
        });

		mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Loads more only when idle, not at the end, the last row is fully visible and the
				// list holds whole pages of 20. With 40 items the last row is index 40 (header
				// plus 40), 40 % 20 == 0, so pageno goes from 2 to 3. A last page of 13 leaves 33
				// items, 33 % 20 != 0, and paging stops. If the total is an exact multiple of 20,
				// the next page comes back empty and isBottom stops it.
				if (!isLoading && !isBottom && layoutManager.findLastCompletelyVisibleItemPosition() == adapter
						.getItemCount() - 1
						&& dataSource.size() != 0 && dataSource.size() % 20 == 0) {
					pageno++;
					mRefresh.setRefreshing(true);
					asyncData(false);
				}
			}
		});

		mRefresh.setRefreshing(false);

		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		category = (RequesterCourseCategoryApi.List) getArguments()
				.getSerializable("category");
		// onResume runs after this, so a non-zero "level" argument triggers a second page-1 load
		// with the filter applied.
		asyncData(true);

		return v;
	}

	public void asyncData(final boolean clear) {
		if (category != null) {
			RequesterCourseListApi req = new RequesterCourseListApi();
			RequesterCourseListApi.Params p = req.new Params();
			// Page size 20 must match the modulo test in the scroll listener, or paging stops or
			// fires at the wrong time.
			p.pageSize = 20;
			p.page = pageno;
			p.categoryId = category.id;
			p.key = key;
			p.courseLevel = courseLevel == 0 ? ""
					: String.valueOf(courseLevel);
			p.token = ((NavitationApplication) getAct().getApplication())
					.getResLogin().body.token;
			req.setParams(p);
			isLoading = true;
			req.async(this, (response)->{
                isLoading = false;
                mRefresh.setRefreshing(false);
                if (response == null) {
                    getAct().toast(R.string.network_tip);
                    // A failed load-more rolls pageno back so the same page is asked for again; a
                    // refresh already sits at page 1.
                    if (!clear) pageno--;
                } else {
                    RequesterCourseListApi.Response res = (RequesterCourseListApi.Response) response;
                    if (res.header.success) {
                        if (clear) {
                            // The old list is cleared only after a successful response, so a
                            // failed refresh keeps the courses already shown.
                            dataSource.clear();
                        }
                        // Recomputed on every success, so a refresh whose first page has items
                        // allows paging again.
                        isBottom = res.body.list.isEmpty();
                        dataSource.addAll(res.body.list);
                        adapter.updateData(dataSource);
                    } else if (!clear) {
                        pageno--;
                    }
                }
            });
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bundle.getInt returns 0 when "level" is absent, which matches the no-filter value and
		// causes no reload.
		int level = getArguments().getInt("level");
		if (this.courseLevel != level) {
			courseLevel = level;
			pageno = 1;
			asyncData(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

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

	public class CellAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<RequesterIndexList.List> list;
		/**
		 * Header rows use type 1; every other row falls back to the default type 0 from
		 * super.getItemViewType.
		 */
		private static final int CELL_HEADER = 1;

		private OnRecyclerViewListener onRecyclerViewListener;

		public void setOnRecyclerViewListener(
				OnRecyclerViewListener onRecyclerViewListener) {
			CellAdapter.this.onRecyclerViewListener = onRecyclerViewListener;
		}

		public void updateData(List<RequesterIndexList.List> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			RecyclerView.ViewHolder holder;
			if (viewType == CELL_HEADER) {
				// Inflated with a null parent, so layout parameters on the XML root are not
				// applied to the row.
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_class_search, null);
				holder = new HeadHolder(view);
			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_omclass_cell, null);
				holder = new ViewHolder(view);
			}
			return holder;
		}

		class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnLongClickListener {
			public int position;
			private ImageView mLevel;
			private TextView mFlag;
			private TextView mEvaluatecount;
			private TextView mListencount;
			private TextView mTitle;
			private ImageView mImg;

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
				return (onRecyclerViewListener != null) ? onRecyclerViewListener
						.onItemLongClick(position) : false;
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
				// The watcher only keeps key in step with the text; no request is sent until the
				// keyboard search action. Empty text sets key to null and shows the hint again.
				mKey.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence text, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence text, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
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
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							// A new search always starts from page 1 and replaces the list.
							pageno = 1;
							asyncData(true);
							getAct().closeSoftInput();
							handled = true;
						}
						return handled;
					}
				});
			}

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			if (holder instanceof HeadHolder) {
				// the search header needs no binding
			} else if (holder instanceof ViewHolder) {
				ViewHolder h = (ViewHolder) holder;
				h.position = position - 1;
				final RequesterIndexList.List obj = list.get(h.position);
				Glide.with(OMClassFragment.this)
						.load("https://www.course-host.example/" + ImageLoadUtil.load256Image(obj.iconFileId))
						.thumbnail(0.1f).transform(centerCrop, grt)
						.error(R.mipmap.ic_course_default).into(h.mImg);
				h.mTitle.setText(obj.title);
				// A null or blank comment count is replaced on the item itself, so it stays "0" on
				// later binds.
				if (obj.commentsCount == null || obj.commentsCount.trim().equals("")) {
					obj.commentsCount = "0";
				}
				h.mEvaluatecount.setText(obj.commentsCount);
				h.mListencount.setText(obj.falsePlayCount);

				// obj.courseLevel must not be null, because a switch on a null String throws; any
				// unmatched code shows the low-level icon.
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
					case  "6" :
						h.mLevel.setImageResource(R.mipmap.top_left_new);
						break;
					case  "7" :
						h.mLevel.setImageResource(R.mipmap.top_left_recommand);
						break;

					default:
						h.mLevel.setImageResource(R.mipmap.ic_level_low);

				}

				// isFreeCharge must not be null; "0" hides the flag and any other value shows the
				// paid label.
				if (obj.isFreeCharge.equals("0")) {
					h.mFlag.setVisibility(View.GONE);
				} else {
					h.mFlag.setVisibility(View.VISIBLE);
					h.mFlag.setText("付费");
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? CELL_HEADER : super.getItemViewType(position);
		}

		@Override
		public int getItemCount() {
			// At least 1 even before data arrives, so the search header is always visible.
			return list == null ? 1 : list.size() + 1;

		}
	}

	public interface OnRecyclerViewListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}
}
