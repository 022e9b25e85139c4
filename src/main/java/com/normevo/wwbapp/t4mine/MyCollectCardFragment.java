/*
 * Shows the signed-in user's collected posts in a paged, pull-to-refresh list, and lets a long
 * press remove a post from the collection. onResume and the refresh gesture reload page 1 and
 * replace the list, while fully scrolling the footer into view asks asyncData for the next page
 * and appends it. The fragment's dataSource is the same list CellAdapter draws from after
 * updateData, so changes to it show once the adapter is notified. CellAdapter renders one cell per
 * post plus a trailing footer whose text follows hasMore and pageno. isLoading keeps page requests
 * from overlapping, and isBottom records whether the last page came back short.
 */
package com.normevo.wwbapp.t4mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.DefaultFragment;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterDelCollectApi;
import com.normevo.wwbapp.service.RequesterForumListApi;
import com.normevo.wwbapp.service.RequesterMyCollectApi;
import com.normevo.wwbapp.t3social.ImageGridAdapter;
import com.normevo.wwbapp.t3social.QuestionDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

// 收藏 - 帖子 - 列表
public class MyCollectCardFragment extends DefaultFragment {
	/**
	 * Both are created once in onCreateView and applied together to every avatar, the crop first
	 * and then the circle transform.
	 */
	private GlideCircleTransform gct;
	private CenterCrop centerCrop;
	private RecyclerView mRecyclerview;
	private SwipeRefreshLayout mRefresh;
	private MyLinearlayout layoutManager;
	private CellAdapter adapter;
	/**
	 * Number of the last requested page, starting at 1; it is raised before a next-page request
	 * and lowered again if that request fails, so it stays at the last page that loaded.
	 */
	private int pageno = 1;
	/**
	 * All loaded posts in display order; the adapter keeps this same list after updateData, so
	 * removals and additions here need a notify call to appear.
	 */
	ArrayList<RequesterForumListApi.List> dataSource = new ArrayList<RequesterForumListApi.List>();
	private SimpleDateFormat format;
	/**
	 * Read when the footer is bound: true shows the loading row, false shows the no-more text.
	 */
	private Boolean hasMore= true;
	private boolean isBottom = false;
	/**
	 * True while a collect-list request is out, so the scroll listener does not ask for the same
	 * page twice.
	 */
	private boolean isLoading;
	/**
	 * Made visible only when dataSource is empty after a successful load.
	 */
	private TextView nodata;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mycollectcard, container, false);
		gct = new GlideCircleTransform(getAct());
		centerCrop = new CenterCrop(getAct());
		mRefresh = (SwipeRefreshLayout) v.findViewById(R.id.fragment_mycollectcard_refreshlayout);
		mRecyclerview = (RecyclerView) v.findViewById(R.id.fragment_mycollectcard_recyclerview);
		nodata = (TextView)v.findViewById(R.id.fragment_mycollectcard_nodata);
		mRecyclerview.setHasFixedSize(true); // 内容不会改变大小
		layoutManager = new MyLinearlayout(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 垂直列表
		mRecyclerview.setLayoutManager(layoutManager);
		adapter = new CellAdapter();
		// Positions passed to this listener are those each ViewHolder stored at its last bind.
		adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(getAct(), QuestionDetailActivity.class);
				// The item is marked collected before it is put in the intent, so the detail
				// screen receives it with the flag already set.
				dataSource.get(position).isCollect= true;
				intent.putExtra("social_detail", dataSource.get(position));
				startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(int position) {
				// The dialog only asks; deleteCard runs on the positive button, and returning true
				// consumes the long press so no click follows it.
				new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage("您确认要删除此收藏吗？")
						.setPositiveButton("确定", (DialogInterface dialog, int which)
								-> deleteCard(position))
						.setNegativeButton("取消", (DialogInterface dialog, int which)
								-> {
						}).setTitle("提示").show();
				return true;
			}
		});
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mRecyclerview.setAdapter(adapter);
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//刷新接口
			@Override
			public void onRefresh() {
				// Resetting pageno first makes the request ask for page 1, and clear=true empties
				// dataSource only when the response succeeds, so the old rows stay visible until
				// then.
				pageno = 1;
				asyncData(true);//刷新的时候去掉原来数据
			}
		});
		mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {//滚动监听
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {//dx,dy为x、y轴滚动的距离
				int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();// 获取最后一个完全可见view的位置
				// Paging only triggers once the footer, as the last row, is fully on screen and no
				// page is on its way.
				if (!isLoading && lastVisibleItem == adapter.getItemCount() - 1) {
					// Pages are 10 items, so isBottom means the last page came back short and there
					// is nothing more to load. For example, page 2 with 7 items turns hasMore false.
					if (isBottom) {
						hasMore=false;
						// The footer sits at index dataSource.size(), so this rebinds it with
						// hasMore false to show the no-more text; posting moves the notify out of
						// the scroll callback, where RecyclerView does not allow adapter changes.
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyItemChanged(dataSource.size());
							}
						});
					}else {
						hasMore=true;
						// pageno is raised before the request goes out; asyncData lowers it back
						// if this page fails.
						pageno++;
						asyncData(false);
					}
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reloads from page 1 and replaces every page loaded so far.
		pageno = 1;
		asyncData(true);
	}

	public void asyncData(boolean clear) {
		RequesterMyCollectApi req = new RequesterMyCollectApi();
		RequesterMyCollectApi.Params p = req.new Params();
		// Page size 10 matches the 10 used for isBottom and for the footer check in the adapter.
		p.pageSize = 10;
		p.page = pageno;
		p.type = "1";
		p.token =  ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
		req.setParams(p);
		// Set before sending and cleared first thing in the callback, whatever the outcome.
		isLoading = true;
		req.async(this, new IRequester() {
			@Override
			public void callback(Object response) {
				isLoading = false;
				// Stops the spinner for pull-to-refresh; onResume loads pass through here too.
				if (mRefresh != null && mRefresh.isRefreshing()) {
					mRefresh.setRefreshing(false);
				}
				if (response != null) {
					RequesterMyCollectApi.Response res = (RequesterMyCollectApi.Response) response;
					if (res.header.success) {
						if (clear) {
							dataSource.clear();
						}
						// An empty page turns hasMore off at once, while a short page only sets
						// isBottom, and the scroll listener turns hasMore off the next time the
						// footer is fully shown. For example, 10 items keep isBottom false and 4
						// items set it true.
						if (res.body.threadsVos.size()==0){
							hasMore=false;
						}
						isBottom = res.body.threadsVos.size() < 10;
						dataSource.addAll(res.body.threadsVos);
						// Hands the same list object to the adapter and rebinds every row, the
						// footer included.
						adapter.updateData(dataSource);
						if (dataSource.size()==0) {
							nodata.setVisibility(View.VISIBLE);
						}else {
							nodata.setVisibility(View.GONE);
						}
					} else {
						getAct().toast(res.header.msg);
						// Only a failed next-page request undoes the pageno increment; a failed
						// reload stays on page 1. A null response is treated the same way below.
						if (!clear)
							pageno--;
					}
				} else if (!clear)
					pageno--;
			}
		});
	}

	public void deleteCard(final int position) {
        RequesterDelCollectApi req = new RequesterDelCollectApi();
        RequesterDelCollectApi.Params p = req.new Params();
        // position is the one the tapped holder stored at its last bind.
        final RequesterForumListApi.List item = dataSource.get(position);
        p.dataId = item.id;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.type = "1";
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                // On a null response or a failure the list is left unchanged, and nodata
                // visibility is not touched on either path.
                if (response != null) {
                    RequesterDelCollectApi.Response res = (RequesterDelCollectApi.Response) response;
                    if (res.header.success) {
                        // Removal is of the item the request named, wherever it now is. A full
                        // rebind follows so each holder's stored position matches the shortened list.
                        dataSource.remove(item);
                        adapter.notifyDataSetChanged();
                    } else {
                        getAct().toast(res.header.msg);
                    }
                }
            }
        });
	}

	/**
	 * Indexes 0 to size-1 are post cells and index size is the footer; an unset or empty list
	 * gives no rows, not even the footer.
	 */
	public class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int CELL_POST = 1;
		private List<RequesterForumListApi.List> list;
		private OnRecyclerViewListener onRecyclerViewListener;

		public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
			this.onRecyclerViewListener = onRecyclerViewListener;
		}

		/**
		 * Keeps a reference to the given list, not a copy, and rebinds all rows.
		 */
		public void updateData(List<RequesterForumListApi.List> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_social_cell, null);
				holder = new ViewHolder(view);
			}
			return holder;
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if (getItemViewType(position) == CELL_POST) {
				ViewHolder h = (ViewHolder) viewHolder;
				// Stored on the holder so its click handlers report the row it was last bound to.
				h.position = position;
				RequesterForumListApi.List obj = list.get(position);
				Glide.with(MyCollectCardFragment.this).load("https://www.app.example/" + ImageLoadUtil.load256Image(obj.icon)).transform(centerCrop, gct).placeholder(R.mipmap.ic_default_icon).into(h.mIcon);
				h.mName.setText(obj.nickName);
				h.mCollection.setText(obj.collectCount);
				// A missing or empty count is written back into the item as "0", so the item
				// itself changes on first bind.
				if (obj.commentsCount == null || "".equals(obj.commentsCount)) {
					obj.commentsCount = "0";
				}
				h.mEvaluate.setText(obj.commentsCount);
				h.mContent.setText(obj.content);
				if (obj.isMember) {
					h.mVip.setVisibility(View.VISIBLE);
				} else {
					h.mVip.setVisibility(View.GONE);
				}
				// imgLayout holds three rows of three slots each; only the slots that hold an
				// image end up visible.
				if (obj.imgs.size()>0){
					h.imgLayout.setVisibility(View.VISIBLE);
					int size=obj.imgs.size();
					// The slots of the last used row start hidden here, and the loop below reveals
					// those holding a non-null image. INVISIBLE keeps the column width, while GONE
					// removes whole unused rows.
					if (size<=3){
						h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
						h.imgLayout.getChildAt(1).setVisibility(View.GONE);
						h.imgLayout.getChildAt(2).setVisibility(View.GONE);
					}else if (size>3&& size<=6){
						h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.VISIBLE);
						h.imgLayout.getChildAt(1).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.INVISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.INVISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.INVISIBLE);
						h.imgLayout.getChildAt(2).setVisibility(View.GONE);
					}else {
						h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
						h.imgLayout.getChildAt(1).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.VISIBLE);
						h.imgLayout.getChildAt(2).setVisibility(View.VISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(2)).getChildAt(0).setVisibility(View.INVISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(2)).getChildAt(1).setVisibility(View.INVISIBLE);
						((LinearLayout)h.imgLayout.getChildAt(2)).getChildAt(2).setVisibility(View.INVISIBLE);
					}
					// Image i goes to row i/3, column i%3. For example, with 5 images, indexes 3
					// and 4 land in row 1, columns 0 and 1, and column 2 stays invisible. A null
					// entry leaves its slot hidden but still takes its index.
					for (int i=0;i<size;i++){
						if (obj.imgs.get(i)!=null){
							ViewGroup layout=(ViewGroup)((LinearLayout)h.imgLayout.getChildAt(i/3)).getChildAt(i%3);
							layout.setVisibility(View.VISIBLE);
							ImageView iv= (ImageView)layout.getChildAt(0);
							// Thumbnails are requested at 200 by 200 pixels, with an error image
							// as the placeholder.
							Glide.with(MyCollectCardFragment.this).load("https://www.app.example/"+ImageLoadUtil.load256Image(obj.imgs.get(i))).placeholder(R.mipmap.ic_error).fitCenter().centerCrop().override(200, 200).into(iv);
						}
					}
				}else {
					h.imgLayout.setVisibility(View.GONE);
				}
				// Only the last post cell shows the bottom view; dataSource and list are the same
				// list here.
				if (position==dataSource.size()-1){
					h.bottom.setVisibility(View.VISIBLE);
				}else {
					h.bottom.setVisibility(View.GONE);
				}
			} else {
                FootHolder h = (FootHolder) viewHolder;
                // With pages still to come the footer shows the loading row, otherwise the no-more
                // text.
                if (hasMore){
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                }else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }
                // On page 1 with fewer than 10 posts everything fits in one page, so the footer
                // shows neither state; for example, 6 collected posts give a blank footer.
                if (pageno==1&&list.size()<10){
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.GONE);
                }
			}
		}

		// 返回这个位置的view类型
		@Override
		public int getItemViewType(int position) {
			// Type 0 is the footer at index list.size(); every other position uses CELL_POST,
			// a normal post cell.
			return position == list.size() ? 0 : CELL_POST;
		}

		@Override
		public int getItemCount() {
			// Adds one row for the footer when there is at least one post; for 10 posts it returns
			// 11, and the footer sits at index 10.
			return (list==null||list.size()==0)?0:list.size() + 1;
		}

        class FootHolder extends RecyclerView.ViewHolder {
            private TextView nomore;
            private LinearLayout loadding;

            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);
            }
        }

		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
			public int position;
			private TextView mTime;
			private TextView mStatus;
			private TextView mTeacher;
			public LinearLayout imgLayout;
			private TextView mContent;
			private TextView mCollection, mEvaluate, mName;
			private ImageView mVip, mIcon;
			private ImageGridAdapter adapter;
			private TextView bottom;

			public ViewHolder(View v) {
				super(v);
				mTime = (TextView) v.findViewById(R.id.adapter_social_cell_time);
				mStatus = (TextView) v.findViewById(R.id.adapter_social_cell_status);
				mTeacher = (TextView) v.findViewById(R.id.adapter_social_cell_teacher);
				imgLayout = (LinearLayout) v.findViewById(R.id.adapter_social_cell_imagegrid);
				mContent = (TextView) v.findViewById(R.id.adapter_social_cell_content);
				mCollection = (TextView) v.findViewById(R.id.adapter_social_cell_collection);
				mEvaluate = (TextView) v.findViewById(R.id.adapter_social_cell_evaluate);
				mName = (TextView) v.findViewById(R.id.adapter_social_cell_name);
				mVip = (ImageView) v.findViewById(R.id.adapter_social_cell_vip);
				mIcon = (ImageView) v.findViewById(R.id.adapter_social_icon);
				bottom = (TextView)v.findViewById(R.id.adapter_social_cell_bottom);
				v.setOnClickListener(this);
				v.setOnLongClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Without a listener, clicks do nothing and long clicks return false, so the press
				// is not consumed.
				if (CellAdapter.this.onRecyclerViewListener != null) {
					CellAdapter.this.onRecyclerViewListener.onItemClick(position);
				}
			}

			@Override
			public boolean onLongClick(View v) {
				return CellAdapter.this.onRecyclerViewListener != null ? CellAdapter.this.onRecyclerViewListener.onItemLongClick(position) : false;
			}
		}
	}

	/**
	 * Callbacks from post cells, given the position the cell was last bound to; onItemLongClick
	 * returns whether the press was consumed.
	 */
	public interface OnRecyclerViewListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}
}
