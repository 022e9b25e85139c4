/*
 * Shows a vertical list of course categories headed by a banner image row. onCreateView wires the
 * RecyclerView, pull-to-refresh and click handling, then calls asyncData(true). The request
 * callback fills the shared dataSource list and the banner reference advImag, and CellAdapter
 * reads both when binding. Adapter position 0 is the banner and position n (n ≥ 1) shows
 * dataSource item n−1. Tapping a category opens NewClassChooseListActivity with that item as the
 * "response" extra.
 */
package com.normevo.wwbapp.t2class;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.DefaultFragment;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseCategory2Api;

import java.util.ArrayList;
import java.util.List;

public class NewClassFragment extends DefaultFragment {

	private RecyclerView mRecyclerview;
	private MyLinearlayout layoutManager;
	private GlideRoundTransform grt;
	private CenterCrop centerCrop;

	private SwipeRefreshLayout refreshLayout;
	private CellAdapter adapter;

	private int pageno = 1;
	private ArrayList<RequesterCourseCategory2Api.List> dataSource = new ArrayList<>();
	/**
	 * Banner image reference from the last successful response; the header row loads its image
	 * from it on every bind.
	 */
	private String advImag = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_newclass, container, false);

		mRecyclerview = (RecyclerView) v
				.findViewById(R.id.fragment_newclass_recyclerview);
		// Tells RecyclerView that adapter changes never change its own size, so it can skip a full
		// re-measure on each notify.
		mRecyclerview.setHasFixedSize(true);

		// Both transforms are built once and shared by every image load; bind applies center crop
		// first, then the rounded corners.
		grt = new GlideRoundTransform(getAct(), 10);
		centerCrop = new CenterCrop(getAct().getApplicationContext());

		refreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.fragment_newclass_refreshlayout);

		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						asyncData(true);
					}
				});

		layoutManager = new MyLinearlayout(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		mRecyclerview.setLayoutManager(layoutManager);
		adapter = new CellAdapter();
		mRecyclerview.setAdapter(adapter);
		adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
			@Override
			public void onItemClick(int position) {
				// onItemClick receives the data index (the holder stores adapter position minus
				// one), so this check drops an index that no longer exists, for example after a
				// refresh emptied dataSource.
				if (position < dataSource.size()) {
					Intent intent = new Intent(getAct(), NewClassChooseListActivity.class);
					// The whole category item travels as an extra, so its type must be one that
					// Intent.putExtra accepts (Serializable or Parcelable).
					intent.putExtra("response", dataSource.get(position));
					startActivity(intent);
				}
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});

		// First load replaces whatever the list holds; later loads come only from pull-to-refresh.
		asyncData(true);
		return v;
	}

	/**
	 * Sends only the login token, with no paging, so each call fetches the whole category list.
	 * The callback always stops the spinner; a null response changes nothing else, while a
	 * non-null one is handled below.
	 */
	public void asyncData(final boolean clear) {
		RequesterCourseCategory2Api req = new RequesterCourseCategory2Api();
		RequesterCourseCategory2Api .Params p = req.new Params();
		// Precondition: the application must already hold a login response, or this dereference
		// fails before any request is sent.
		p.token = ((NavitationApplication) getAct().getApplication())
				.getResLogin().body.token;
		req.setParams(p);
		req.async(this, new IRequester() {
			@Override
			public void callback(Object response) {
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}

				if (response != null) {
                    // The clear runs before the success check, so with clear set even a response
                    // whose header reports failure empties the list.
                    if (clear) {
                        dataSource.clear();
                        // Notifying right after the clear keeps RecyclerView from holding
                        // positions for items that are gone before new ones are added.
                        adapter.notifyDataSetChanged();
                    }
                    RequesterCourseCategory2Api.Response res = (RequesterCourseCategory2Api.Response) response;
					if (res.header.success) {
						advImag = res.body.advertImg;
						dataSource.addAll(res.body.list);
						// Passes dataSource itself, so the adapter and the fragment share one list
						// and later clears show in the adapter at once.
						adapter.updateData(dataSource);
					}
				}
			}
		});
	}

	public interface OnRecyclerViewListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}

	public class CellAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<RequesterCourseCategory2Api.List> list;
		private OnRecyclerViewListener onRecyclerViewListener;

		public void setOnRecyclerViewListener(
				OnRecyclerViewListener onRecyclerViewListener) {
			CellAdapter.this.onRecyclerViewListener = onRecyclerViewListener;
		}

		public void updateData(List<RequesterCourseCategory2Api.List> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			RecyclerView.ViewHolder holder;
			if (viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_newclass_head_cell, parent, false);
				holder = new ViewHolderHead(view);
			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_newclass_cell, parent, false);
				holder = new ViewHolder(view);
			}
			return holder;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;// 0为头布局，1为items布局
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			// Glide.with(fragment) ties the load to the fragment's lifecycle; a failed load shows
			// the default course icon.
			if (getItemViewType(position) == 0) {
				ViewHolderHead h = (ViewHolderHead) holder;
				Glide.with(NewClassFragment.this)
						.load("https://www.course-host.example/" + ImageLoadUtil.load256Image(advImag))
						.transform(centerCrop, grt).error(R.mipmap.ic_course_default)
						.into(h.back);
			} else {
				ViewHolder h = (ViewHolder) holder;
				// Stores the data index, not the adapter position, because the click listener
				// indexes dataSource with it.
				h.position = position - 1;
				RequesterCourseCategory2Api.List obj = list.get(position - 1);
				// fontBgRgb is expected as "#RRGGBB": dropping '#' and prefixing "#80" adds
				// half-opacity alpha, so "#3366FF" becomes "#803366FF". mutate() gives this cell
				// its own drawable state, so recolouring does not change other cells sharing the
				// same background.
				if (!TextUtils.isEmpty(obj.fontBgRgb)) {
					GradientDrawable drawable = (GradientDrawable) h.roundBack
							.getBackground().mutate();
					drawable.setColor(Color.parseColor("#80"
							+ obj.fontBgRgb.substring(1)));
				} else {
					h.roundBack.setBackgroundResource(R.drawable.bg_level_new);
				}
				Glide.with(NewClassFragment.this)
						.load("https://www.course-host.example/" + ImageLoadUtil.load256Image(obj.imgUrl))
						.transform(centerCrop, grt).error(R.mipmap.ic_course_default)
						.into(h.back);
				h.titleTV.setText(obj.description);
				if (!TextUtils.isEmpty(obj.rgb)) {
					GradientDrawable drawable = (GradientDrawable) h.titleTV
							.getBackground().mutate();
					// rgb is parsed as given, with no alpha added; Color.parseColor throws on a
					// malformed string.
					drawable.setColor(Color.parseColor(obj.rgb));
				} else {
					h.titleTV.setBackgroundResource(R.drawable.bg_level_new);
				}
				if (!TextUtils.isEmpty(obj.categoryName))
					h.chinese.setText(obj.categoryName);
				if (!TextUtils.isEmpty(obj.categoryEnname))
					h.english.setText(obj.categoryEnname);
			}
		}

		@Override
		public int getItemCount() {
			// Zero before the first successful load, so the banner is hidden too; otherwise one
			// extra row for the banner, so 5 categories give 6 rows.
			return list == null ? 0 : list.size() + 1;
		}

		class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnLongClickListener {
			/**
			 * Clicks are taken on this inner root view rather than on the whole item view.
			 */
			public View rootView;
			public int position;
			public TextView titleTV;
			public ImageView back;
			public RelativeLayout roundBack;
			public TextView chinese;
			public TextView english;

			public ViewHolder(View itemView) {
				super(itemView);
				titleTV = (TextView) itemView
						.findViewById(R.id.adapter_newclass_cell_label);
				back = (ImageView) itemView
						.findViewById(R.id.adapter_newclass_cell_imag_back);
				roundBack = (RelativeLayout) itemView
						.findViewById(R.id.adapter_newclass_cell_round_back);
				chinese = (TextView) itemView
						.findViewById(R.id.adapter_newclass_cell_chinese);
				english = (TextView) itemView
						.findViewById(R.id.adapter_newclass_cell_english);
				rootView = itemView
						.findViewById(R.id.adapter_newclass_cell_rootview);
				rootView.setOnClickListener(this);
				rootView.setOnLongClickListener(this);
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

		class ViewHolderHead extends RecyclerView.ViewHolder {

			public ImageView back;

			public ViewHolderHead(View itemView) {
				super(itemView);
				back = (ImageView) itemView
						.findViewById(R.id.adapter_newclass_head_cell_imag);
			}
		}
	}

}
