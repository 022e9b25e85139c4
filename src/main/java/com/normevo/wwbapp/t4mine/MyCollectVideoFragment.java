/*
 * Shows the logged-in user's favorites of type "2" as a paged, pull-to-refresh list, opens a
 * detail screen on tap and deletes a favorite on long press after a confirmation dialog. asyncData
 * fetches pages of 10 using the token and user id held by the application object. Its callback
 * either replaces or extends dataSource, which the adapter holds by reference, and it also updates
 * isBottom, hasMore and the empty-state text. A scroll listener asks for the next page when the
 * footer row is fully visible and no load is running. The footer reads hasMore and pageno to show
 * a loading row, a no-more label or nothing. Pull-to-refresh and onResume both restart from page 1
 * and clear the list.
 */
package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.normevo.wwbapp.service.RequesterDelCollectApi;
import com.normevo.wwbapp.service.RequesterMyCollectApi;
import com.normevo.wwbapp.t2class.CourseDetailActivity;
import com.normevo.wwbapp.t2class.TeachDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state is shared between the scroll listener, the request callbacks and the adapter's
 * footer binding, so changing any of these fields affects all three.
 */
public class MyCollectVideoFragment extends DefaultFragment {
    // rv控件
    private RecyclerView mRecyclerview;
    // 下拉刷新组件
    private SwipeRefreshLayout mRefresh;
    // rv适配器
    private CellAdapter adapter;
    // 声明布局管理器
    private MyLinearlayout layoutManager;
    // 记录页码
    private int pageno = 1;
    // 是否有更多数据
    private Boolean hasMore = true;
    // 最后一页是否不满一页
    private boolean isBottom = false;
    // 是否有一页正在加载
    private boolean isLoading;

    /**
     * Empty-state label, made visible by the load callback whenever dataSource ends up with no
     * entries.
     */
    private TextView nodata;

    /**
     * Both transforms are built once in onCreateView and reused for every cell image, so they must
     * exist before the adapter binds its first row.
     */
    private GlideRoundTransform glideRoundTransform;
    private CenterCrop centerCrop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mycollectvideo, container, false);
        mRefresh = (SwipeRefreshLayout) v.findViewById(R.id.fragment_mycollectvideo_refreshlayout);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 before a clearing load replaces the whole list with fresh
                // first-page results instead of appending a duplicate page.
                pageno = 1;
                asyncData(true);
            }
        });
        centerCrop = new CenterCrop(getAct());
        glideRoundTransform = new GlideRoundTransform(getAct(), 10);

        mRecyclerview = (RecyclerView) v.findViewById(R.id.fragment_mycollectvideo_recyclerview);
        nodata = (TextView) v.findViewById(R.id.fragment_mycollectvideo_nodata);
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(getAct());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 给recyclerview添加布局管理器
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // The entry's type decides the target screen: "2" opens TeachDetailActivity and
                // any other value opens CourseDetailActivity; both receive the entry id as
                // "courseID".
                if ("2".equals(dataSource.get(position).type)) {
                    Intent intent = new Intent(getAct(), TeachDetailActivity.class);
                    intent.putExtra("courseID", dataSource.get(position).id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getAct(), CourseDetailActivity.class);
                    intent.putExtra("courseID", dataSource.get(position).id);
                    startActivity(intent);
                }

            }

            @Override
            public boolean onItemLongClick(int position) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("您确认要删除此收藏吗？")
                        .setPositiveButton("确定", (dialogInterface, i) -> {
                            // The entry is removed from the list only after the server confirms
                            // the deletion, inside deleteCollect's callback.
                            deleteCollect(dataSource.get(position));
                        })
                        .setNegativeButton("取消", (dialogInterface, i) -> {
                        }).setTitle("提示").show();
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
        mRecyclerview.setAdapter(adapter);

        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //获取到最后一个完全显示的ItemPosition
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // This count includes the footer row, so the condition below fires when the footer
                // itself becomes fully visible.
                int totalItemcount = adapter.getItemCount();
                //判断加载更多
                if (!isLoading && lastVisibleItem == (totalItemcount - 1)) {
                    // A page shorter than 10 means the server has nothing more. For example, on
                    // pageno 2 with 7 items paging stops, while exactly 10 requests page 3.
                    if (isBottom) {
                        hasMore = false;
                        // The footer refresh is posted so that it runs after the current scroll
                        // callback has finished instead of inside it. The index dataSource.size()
                        // is the footer's position because the adapter's list is the same object
                        // as dataSource.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    } else {
                        hasMore = true;
                        // On a failed or unsuccessful load, the asyncData callback undoes this
                        // increment so that the next scroll asks for the same page again. For
                        // example, the page goes from 2 to 3, the request fails, and the page is
                        // set back to 2.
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
        // Each time the fragment resumes, for instance after returning from a detail screen, page
        // 1 is reloaded with clearing, so deletions and additions made elsewhere appear.
        pageno = 1;
        asyncData(true);
        mRefresh.setRefreshing(false);
    }

    public void deleteCollect(RequesterMyCollectApi.CourseVos courseVos) {
        RequesterDelCollectApi req = new RequesterDelCollectApi();
        RequesterDelCollectApi.Params p = req.new Params();
        p.dataId = courseVos.id;
        // The same type "2" is sent here as in asyncData, so deletes target the same category the
        // list shows.
        p.type = "2";
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        getAct().showProgress();
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                getAct().hideProgress();
                if (null != response) {
                    RequesterDelCollectApi.Response res = (RequesterDelCollectApi.Response) response;
                    if (res.header.success) {
                        // The adapter shares this list, so removing the entry here followed by a
                        // full notify is enough to redraw the rows and shift the footer.
                        dataSource.remove(dataSource.indexOf(courseVos));
                        adapter.notifyDataSetChanged();
                    } else {
                        getAct().toast(R.string.network_tip);
                    }
                }
            }
        });
    }

    /**
     * Backing list for the screen: asyncData fills it, deleteCollect shrinks it and the click
     * handlers index into it, while the adapter reads the same instance.
     */
    ArrayList<RequesterMyCollectApi.CourseVos> dataSource = new ArrayList<>();

    public void asyncData(boolean clear) {
        RequesterMyCollectApi req = new RequesterMyCollectApi();
        RequesterMyCollectApi.Params p = req.new Params();
        // The page size of 10 must match the thresholds of 10 used for isBottom and in the footer
        // binding, otherwise end-of-list detection goes wrong.
        p.pageSize = 10;
        p.page = pageno;
        p.type = "2";
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        // Set before the request and cleared first thing in the callback, so the scroll listener
        // cannot start a second page load while one is in flight.
        isLoading = true;
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                isLoading = false;
                if (mRefresh != null && mRefresh.isRefreshing()) {
                    mRefresh.setRefreshing(false);
                }
                if (null != response) {
                    RequesterMyCollectApi.Response res = (RequesterMyCollectApi.Response) response;
                    if (res.header.success) {
                        if (clear) {
                            // Clearing happens only once a successful response has arrived, so a
                            // failed refresh leaves the old list on screen.
                            dataSource.clear();
                        }
                        dataSource.addAll(res.body.courseVos);
                        // An empty page ends paging.
                        if (res.body.courseVos.size() == 0)
                            hasMore = false;
                        // Only a short last page marks the bottom. For example, a page of 4 sets
                        // isBottom, and the next time the footer is reached hasMore turns false
                        // instead of a page being requested.
                        isBottom = res.body.courseVos.size() < 10;
                        if (dataSource.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                        }
                        // Passing the same list each time keeps the adapter and dataSource as one
                        // object, and the call also triggers a full redraw.
                        adapter.updateData(dataSource);
                    } else {
                        getAct().toast(res.header.msg);
                        // A failed load of page 1 keeps pageno at 1; only appending loads roll the
                        // page number back.
                        if (!clear)
                            pageno--;
                    }
                } else if (!clear)
                    pageno--;
            }
        });

    }

    /**
     * 条目的事件处理
     */
    public void itemClick(String id) {
        // 跳到详情页
        Intent intent = new Intent(getAct(), CourseDetailActivity.class);
        // This path always opens CourseDetailActivity, whatever the entry's type, unlike the
        // adapter's click handler.
        intent.putExtra("courseID", id);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the scroll listener and callbacks that still reference the adapter would
        // find it null.
        adapter = null;
    }

    /**
     * Shows one cell per entry plus a trailing footer row at index list.size(); view type 0 is the
     * footer and 1 is a content cell.
     */
    public class CellAdapter extends RecyclerView.Adapter {

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        private OnRecyclerViewListener onRecyclerViewListener;
        private List<RequesterMyCollectApi.CourseVos> list;

        /**
         * 填充list
         */
        public void updateData(List<RequesterMyCollectApi.CourseVos> list) {
            // The list is stored by reference, not copied, so later changes to dataSource show up
            // at the next notify.
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                //页脚
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);
            } else {
                //具体内容Holder
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mybuyclass_cell, null);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is the extra position past the data. For example, with 3 entries,
            // positions 0 to 2 are cells and position 3 is the footer.
            if (position == list.size()) {
                //当position到了数据长度时则设置页脚布局
                return 0;
            } else {
                return 1;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                FootHolder h = (FootHolder) holder;
                if (hasMore) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }
                // A first page with fewer than 10 entries hides both footer views, so a short list
                // shows no loading row or no-more label. For example, 6 favorites on page 1 leave
                // the footer blank.
                if (pageno == 1 && list.size() < 10) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.GONE);
                }
            } else {
                ViewHolder h = (ViewHolder) holder;
                // The position is stored on the holder so the click handlers can pass it to the
                // listener, which looks up dataSource by that index.
                h.position = position;
                RequesterMyCollectApi.CourseVos obj = list.get(position);
                h.titleTV.setText(obj.title);
                if (TextUtils.isEmpty(obj.commentsCount)) {
                    // Empty counts are written back into the entry itself as "0", so later binds
                    // and other readers of dataSource see "0" too.
                    obj.commentsCount = "0";
                }
                h.commentNum.setText(obj.commentsCount);

                if (TextUtils.isEmpty(obj.falsePlayCount)) {
                    obj.falsePlayCount = "0";
                }
                h.listenNum.setText(obj.falsePlayCount);

                h.mDesc.setText(obj.description);
                // Glide ties the request to this fragment, applies center crop and then rounding,
                // and shows the default course icon until the image loads.
                Glide.with(MyCollectVideoFragment.this)
                        .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.iconFileId))
                        .transform(centerCrop, glideRoundTransform)
                        .placeholder(R.mipmap.ic_course_default)
                        .into(h.icon);

            }
        }

        @Override
        public int getItemCount() {
            if (list != null && list.size() != 0) {
                // An empty or missing list reports 0 items, so no footer is shown and only the
                // no-data label remains.
                return list.size() + 1;//有数据时在数据后加上页脚
            }
            return 0;
        }

        /**
         * 原始内容Holder
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            /**
             * Holds the adapter position set during binding; clicks report this value rather than
             * looking the position up again.
             */
            public int position;
            public ImageView icon;
            public TextView titleTV;
            public TextView commentNum;
            public TextView listenNum;
            public View rootView;
            public TextView mDesc;

            public ViewHolder(View itemView) {
                super(itemView);
                mDesc = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_desc);
                titleTV = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_tittle);
                listenNum = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_listennumber);
                commentNum = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_commentnumber);
                rootView = itemView.findViewById(R.id.adapter_mybuyclass_cell_rootview);
                icon = (ImageView) itemView.findViewById(R.id.adapter_mybuyclass_cell_icon);
                // Both listeners are attached to the root cell view, so taps anywhere on the cell
                // reach onClick and onLongClick.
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
                // Without a listener this returns false, so the long press is not consumed.
                return null != onRecyclerViewListener ? onRecyclerViewListener.onItemLongClick(position) : false;
            }
        }

        /**
         * 页脚Holder
         */
        class FootHolder extends RecyclerView.ViewHolder {
            /**
             * Shown once hasMore is false and the list is longer than a short first page.
             */
            private TextView nomore;//到了最后
            private LinearLayout loadding;//加载中

            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);
            }
        }
    }

    /**
     * Callbacks from a content cell to the fragment, keyed by adapter position; the long-click
     * result tells Android whether the event was consumed.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
