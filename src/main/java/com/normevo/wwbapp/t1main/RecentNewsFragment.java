/*
 * Shows a paged news list of type "1" in a swipe-to-refresh RecyclerView, followed by one footer
 * row. onCreateView wires the list, the refresh gesture and a scroll listener, then asks for page
 * 1. When the footer becomes fully visible, the scroll listener either asks asyncData for the next
 * page of 10 or marks the list as finished. asyncData's callback merges the answer into
 * dataSource, which the adapter shares, and pageno, hasMore and isLoading are shared state read
 * and written by the listener, the callback and the footer binding. Tapping a row opens
 * NewsDetailActivity with that row's item as an extra.
 */
package com.normevo.wwbapp.t1main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterNewsList;

import java.util.ArrayList;
import java.util.List;

public class RecentNewsFragment extends DefaultFragment {

    private RecyclerView mRecyclerview;
    private SwipeRefreshLayout mRefresh;
    private MyLinearlayout layoutManager;
    private CellAdapter adapter;
    private GlideRoundTransform glideRoundTransform;
    private CenterCrop centerCrop;
    /**
     * Highest page requested so far. It is compared with dataSource.size() as pageno * 10, so that
     * 10 must match pageSize in asyncData.
     */
    private int pageno = 1;
    /**
     * The adapter is handed this same list object, so a clear or addAll here changes what the
     * adapter reads even before notifyDataSetChanged runs.
     */
    private ArrayList<RequesterNewsList.List> dataSource = new ArrayList<>();
    /**
     * Read only when the footer is bound: true shows the loading view and false shows the no-more
     * text. It becomes false on a short or empty page and true whenever the scroll listener asks
     * for another page.
     */
    private Boolean hasMore = true;
    /**
     * True from the moment asyncData sends a request until a callback that is not dropped as stale
     * handles the answer.
     */
    private boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, null);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.activity_newslist_recyclerview);
        mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_newslist_refreshlayout);
        mRecyclerview.setHasFixedSize(true);
        glideRoundTransform = new GlideRoundTransform(getAct(),10);
        centerCrop = new CenterCrop(getAct());
        layoutManager = new MyLinearlayout(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                Intent intentGoNewsDetail = new Intent(getContext(), NewsDetailActivity.class);
                // Footer clicks never reach here, so the position is always a valid index.
                intentGoNewsDetail.putExtra("newsDetail", dataSource.get(position));
                startActivity(intentGoNewsDetail);
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and the old rows stay on screen until the answer
                // arrives.
                pageno = 1;
                asyncData(true);
            }
        });

        // 上拉加载更多
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                //判断是否滚动到最后一行
                int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                // This is the footer's index. With no rows the count is 0, so num is -1.
                int num = adapter.getItemCount() - 1;
                // Nothing is asked while a page is still loading.
                if (!isLoading && pos == num) {

                    // A full page holds 10 rows, so fewer than pageno * 10 rows means the last
                    // page was short. For example, at pageno 2, 15 rows stop here, while 20 rows
                    // ask for page 3.
                    if (dataSource.size() < pageno * 10) {
                        hasMore = false;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The footer sits at index dataSource.size(). The rebind is posted
                                // so the adapter is not changed from inside the scroll callback.
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    } else {
                        hasMore = true;
                        // pageno is raised before the request so that asyncData sends the new
                        // number.
                        pageno++;
                        asyncData(false);
                    }
                }
            }

        });
        // First load. The adapter shows nothing, not even the footer, until rows arrive.
        asyncData(true);
        return view;
    }

    /**
     * 获取数据
     * */
    public void asyncData(final boolean clear) {
        RequesterNewsList req = new RequesterNewsList();
        RequesterNewsList.Params p = req.new Params();
        // A login response must already be held by the application object, because its token is
        // read here with no check.
        p.token = ((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
        // The scroll listener, the footer check and the page recount in the callback all assume
        // this size of 10, so change them together.
        p.pageSize = 10;
        p.page = pageno;
        p.type = "1";
        req.setParams(p);
        isLoading = true;
        req.async(new IRequester() {
            @Override
            public void callback(Object res) {
                // A next page that a refresh has overtaken is dropped.
                if (!clear && p.page != pageno) return;
                isLoading = false;
                // Stops the refresh indicator after either kind of load.
                mRefresh.setRefreshing(false);
                if (res == null) {
                    // The failed page is asked again on the next scroll; after a failed refresh
                    // pageno counts the pages still shown.
                    pageno = clear ? Math.max(1, (dataSource.size() + 9) / 10) : pageno - 1;
                    return;
                }
                RequesterNewsList.Response response = (RequesterNewsList.Response) res;
                if(response.header.success){
                    if(clear){
                        // Rows are cleared only once a refresh succeeds, so a failed refresh keeps
                        // the old list.
                        dataSource.clear();
                    }
                    if (response.body.list.size() == 0) {
                        hasMore = false;
                    }
                    dataSource.addAll(response.body.list);
                    // The same list object is passed again, and notifyDataSetChanged then rebinds
                    // every row and the footer.
                    adapter.updateData(dataSource);
                } else {
                    // A rejected answer restores pageno the same way. After a failed refresh with
                    // 25 rows shown, (25 + 9) / 10 gives 3; with no rows the result is 0, which
                    // Math.max raises to 1. A failed next page steps back one.
                    pageno = clear ? Math.max(1, (dataSource.size() + 9) / 10) : pageno - 1;
                }
            }
        });
    }

    /**
     * View type 1 is a news row and 0 the trailing footer. Footer binding reads hasMore and pageno
     * from the fragment.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterNewsList.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<RequesterNewsList.List> list){
            // Stores the reference, not a copy.
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 0 is the footer; any other type inflates a news cell.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_homenews_cell, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                ViewHolder vh = (ViewHolder) holder;
                // The holder keeps this position so its click handler can report it.
                vh.position = position;
                RequesterNewsList.List obj = list.get(vh.position);
                // The URL is a fixed host plus whatever ImageLoadUtil.load256Image builds from
                // imgUrl. centerCrop runs before glideRoundTransform, a 0.1-scale thumbnail is
                // shown first, and ic_course_default replaces a failed load.
                Glide.with(RecentNewsFragment.this).load("https://www.images.example/" + ImageLoadUtil.load256Image(obj.imgUrl))
                        .transform(centerCrop,glideRoundTransform).thumbnail(0.1f)
                        .error(R.mipmap.ic_course_default).into(vh.mImage);
                // mDesc is not set in this list.
                vh.mTitle.setText(obj.title);

            } else {
                FootHolder vh = (FootHolder) holder;
                if (hasMore) {
                    // 是否还有更多
                    vh.nomore.setVisibility(View.GONE);// 没有更多提示，隐藏
                    vh.loadding.setVisibility(View.VISIBLE);// 加载动画，显示
                } else {
                    // 是否还有更多
                    vh.nomore.setVisibility(View.VISIBLE);// 没有更多提示，显示
                    vh.loadding.setVisibility(View.GONE);// 加载动画，隐藏
                }

                // 如果初始化页码，且加载条目<初始化条目时，则底部条隐藏
                if (pageno == 1 && list.size() < 10) {
                    vh.nomore.setVisibility(View.GONE);
                    vh.loadding.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the footer, so an empty list shows no footer either.
            return list == null || list.size() == 0 ? 0 : list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The last index, list.size(), is the footer. This is reached only while list has
            // rows, since the count is 0 otherwise.
            return position == list.size() ? 0 : 1;
        }

        class FootHolder extends RecyclerView.ViewHolder {

            private TextView nomore;
            /**
             * Container for the loading view. After binding, at most one of nomore and loadding is
             * visible.
             */
            private LinearLayout loadding;

            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private ImageView mImage;
            private TextView mDesc, mTitle;
            /**
             * Set on each bind, and reported by both click handlers.
             */
            public int position;

            public ViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.adapter_homenews_cell_image);
                mDesc = (TextView) itemView.findViewById(R.id.adapter_homenews_cell_desc);
                mTitle = (TextView) itemView.findViewById(R.id.adapter_homenews_cell_title);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // Returns false, leaving the press unconsumed, when no listener is set.
                return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
            }
        }
    }

    // 自定义接口对象
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
