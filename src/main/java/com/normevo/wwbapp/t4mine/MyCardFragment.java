/*
 * Shows the signed-in user's own forum posts as a paged list with pull-to-refresh, opens a detail
 * screen on tap, and offers deletion on long press. asyncData fetches pages of 10 posts using the
 * token and user id from the application's login response, then appends them to dataSource or, on
 * refresh, replaces it. CellAdapter draws dataSource plus one footer row after the last post. The
 * shared flags isLoading, isBottom and hasMore are set by responses and by the scroll listener,
 * and they decide when another page is requested and what the footer and last row show. pageno is
 * raised before a load-more request and lowered back if that request fails.
 */
package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterDelForumApi;
import com.normevo.wwbapp.service.RequesterForumListApi;
import com.normevo.wwbapp.t3social.ImageGridAdapter;
import com.normevo.wwbapp.t3social.QuestionDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子
 */
public class MyCardFragment extends DefaultFragment {

    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private SwipeRefreshLayout mRefresh;
    /**
     * One-based page number sent with the next list request. The scroll listener raises it before
     * a load-more, refresh resets it to 1, and a failed load-more lowers it again.
     */
    private int pageno = 1;
    /**
     * Accumulated posts across pages. After updateData the adapter holds this same list, so
     * removals and appends here show up once the adapter is notified.
     */
    ArrayList<RequesterForumListApi.List> dataSource = new ArrayList<>();
    private TextView nodata;
    private MyLinearlayout layoutManager;
    /**
     * True when the latest successful page returned fewer than 10 posts, meaning the server has
     * nothing further.
     */
    private boolean isBottom = false;
    /**
     * True from sending a list request until its callback runs. It keeps the scroll listener from
     * firing a second request while one is pending.
     */
    private boolean isLoading;
    /**
     * Footer state: true shows the loading indicator, false shows the no-more text.
     */
    private Boolean hasMore = true;
    private SimpleDateFormat format;
    private GlideCircleTransform gct;
    private CenterCrop centerCrop;
    /**
     * Filter read from the arguments. It stays null when none was given, and requests are then
     * sent without it.
     */
    private String type;
    private static final String ARG_TYPE = "param1";

    /**
     * The type is sent as a filter with every list request.
     */
    public static MyCardFragment newInstance(String type) {
        MyCardFragment fragment = new MyCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public MyCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays null and asyncData leaves the type parameter unset.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mycard, container, false);
        mRecyclerview = (RecyclerView) v.findViewById(R.id.fragment_mycard_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        //头像
        gct = new GlideCircleTransform(getAct());
        centerCrop = new CenterCrop(getAct());
        mRefresh = (SwipeRefreshLayout) v.findViewById(R.id.fragment_mycard_wwiperefreshlayout);
        nodata = (TextView) v.findViewById(R.id.fragment_mycard_nodata);
        layoutManager = new MyLinearlayout(getActivity());
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        // Positions passed to these callbacks are the bind-time positions stored in each post
        // row's holder. The footer row has no listener.
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped post object itself is handed to the detail screen as an extra.
                Intent i = new Intent(getAct(), QuestionDetailActivity.class);
                i.putExtra("social_detail", dataSource.get(position));
                startActivity(i);
            }

            @Override
            public boolean onItemLongClick(final int position) {
                //提示是否删除帖子
                new AlertDialog.Builder(getActivity()).setMessage("您确认要删除此帖子吗？")
                        .setPositiveButton("确定", (dialog, which) -> deleteMyCard(position))
                        .setNegativeButton("取消", (dialog, which) -> {})
                        .setTitle("提示").show();
                return true;
            }
        });
        mRecyclerview.setAdapter(adapter);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and asyncData(true) replaces dataSource instead of
                // appending to it.
                pageno = 1;
                asyncData(true);
            }
        });

        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs only when the footer, the last row, is fully visible and no page is on its
                // way. isBottom means the last page came back short, and paging stops: 7 items on
                // page 2. Otherwise the next page is requested.
                if (!isLoading && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (isBottom) {
                        hasMore = false;
                        // The footer rebind is deferred with post so it runs after the scroll
                        // callback. Index dataSource.size() is the footer, which sits right after
                        // the last post: with 17 posts, the footer is row 17.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    } else {
                        hasMore = true;
                        // Raised before the request because asyncData reads pageno when it builds
                        // its parameters.
                        pageno++;
                        asyncData(false);
                    }
                }
            }
        });
        // The first page loads as soon as the view is created.
        asyncData(true);
        return v;
    }

    /**
     * 加载数据
     *
     * @param clear
     */
    public void asyncData(final boolean clear) {
        // The page size of 10 must match the threshold of 10 used below to detect the last page.
        RequesterForumListApi req = new RequesterForumListApi();
        RequesterForumListApi.Params p = req.new Params();
        p.pageSize = 10;
        p.page = pageno;
        // Token and user id come from the login response kept by the application, so a login
        // response must already be present.
        p.token = (( NavitationApplication ) getAct().getApplication()).getResLogin().body.token;
        if (type!=null){
            p.type = type;
        }
        p.clientUserId = (( NavitationApplication ) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        // Set before the call and cleared first thing in the callback, whatever the outcome.
        isLoading = true;
        req.async(this, response -> {
            isLoading = false;
            // The refresh spinner stops on success and on failure alike.
            if (mRefresh != null && mRefresh.isRefreshing()) {
                mRefresh.setRefreshing(false);
            }
            // A null response counts as a network failure. For load-more, pageno steps back so the
            // next scroll retries the same page: a failed page 3 leaves pageno at 2, and the next
            // scroll asks for 3 again.
            if (response == null) {
                getAct().toast(R.string.network_tip);
                if (!clear)
                    pageno--;
            } else {
                RequesterForumListApi.Response res = ( RequesterForumListApi.Response ) response;
                if (res.header.success) {
                    if (clear) {
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old posts on screen.
                        dataSource.clear();
                    }
                    dataSource.addAll(res.body.list);
                    // Passes the same list instance, so the adapter and the fragment share one
                    // list from here on.
                    adapter.updateData(dataSource);
                    // An empty page switches the footer to its no-more state.
                    if (res.body.list.size() == 0) {
                        hasMore = false;
                    }
                    // Seven posts on a page set isBottom. A final page of exactly 10 leaves it
                    // false, so the next scroll requests one more page, which comes back empty.
                    if (res.body.list.size() < 10) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                    // The empty-state text shows only when no posts remain. getItemCount is then
                    // 0, so no footer shows either.
                    if (dataSource.size() == 0) {
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        nodata.setVisibility(View.GONE);
                    }
                } else {
                    // A server-side rejection shows its message, and load-more rolls pageno back
                    // just as for a network failure.
                    getAct().toast(res.header.msg);
                    if (!clear)
                        pageno--;
                }
            }
        });
    }

    /**
     * 删除我的帖子
     */
    public void deleteMyCard(final int position) {
        RequesterDelForumApi req = new RequesterDelForumApi();
        RequesterDelForumApi.Params p = req.new Params();
        // The position is the one captured at long press. On success the item it named is
        // removed and the whole list rebinds, since the footer index shifts too. A failed or empty
        // reply leaves the list as it is.
        final RequesterForumListApi.List item = dataSource.get(position);
        // The server is told which post to delete by the id of the post captured at the long
        // press.
        p.id = item.id;
        p.token = (( NavitationApplication ) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response != null) {
                    RequesterDelForumApi.Response res = ( RequesterDelForumApi.Response ) response;
                    if (res.header.success) {
                        dataSource.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Row i for i below list.size() is a post. Row list.size() is the footer, view type 0.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterForumListApi.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        /**
         * Keeps the given reference without copying it, and rebinds every row.
         */
        public void updateData(List<RequesterForumListApi.List> data) {
            this.list = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the index just past the last post is the footer. Every other index is a post.
            return (position == list.size()) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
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
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                final ViewHolder h = (ViewHolder) holder;
                // The bind-time position is stored for the click and long-click callbacks.
                h.position = position;
                final RequesterForumListApi.List obj = list.get(position);
                // The avatar loads the 256-size image path, is cropped and then circled, and shows
                // a placeholder until it arrives.
                Glide
                        .with(getAct())
                        .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.icon) ).transform(new BitmapTransformation[]{centerCrop, gct})
                        .placeholder(R.mipmap.ic_default_icon).into(h.mIcon);
                h.mName.setText(obj.nickName);
                h.mCollection.setText(obj.collectCount);
                // A missing or empty comment count is written back onto the post as "0", so later
                // binds of the same post see "0" too.
                if (obj.commentsCount == null || "".equals(obj.commentsCount)) {
                    obj.commentsCount = "0";
                }
                h.mEvaluate.setText(obj.commentsCount);
                h.mContent.setText(obj.content);
                h.adapter.setList(obj.imgs);
                h.adapter.notifyDataSetChanged();
                if (obj.isMember) {
                    h.mVip.setImageResource(R.mipmap.my_isvip_true);
                } else {
                    h.mVip.setImageResource(R.mipmap.my_isvip_false);
                }
                // The grid holds three rows of three cells. One to three images show row 0, four
                // to six show rows 0 and 1, and seven or more show all rows. Cells are first set
                // INVISIBLE so they keep their space, and the loop below reveals the ones that get
                // an image.
                if (obj.imgs.size() > 0) {
                    h.imgLayout.setVisibility(View.VISIBLE);
                    int size = obj.imgs.size();
                    if (size <= 3) {//只需要显示第一行
                        h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
                        h.imgLayout.getChildAt(1).setVisibility(View.GONE);
                        h.imgLayout.getChildAt(2).setVisibility(View.GONE);
                    } else if (size > 3 && size <= 6) {//只需要显示前2行
                        h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.VISIBLE);
                        h.imgLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.INVISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.INVISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.INVISIBLE);
                        h.imgLayout.getChildAt(2).setVisibility(View.GONE);
                    } else {//显示全部3行
                        h.imgLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
                        h.imgLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(0).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(1).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(1)).getChildAt(2).setVisibility(View.VISIBLE);
                        h.imgLayout.getChildAt(2).setVisibility(View.VISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(2)).getChildAt(0).setVisibility(View.INVISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(2)).getChildAt(1).setVisibility(View.INVISIBLE);
                        ((LinearLayout) h.imgLayout.getChildAt(2)).getChildAt(2).setVisibility(View.INVISIBLE);
                    }
                    // Image i goes to row i / 3 and column i % 3. For example, i = 4 lands in row
                    // 1, column 1. A null entry leaves its cell as set above.
                    for (int i = 0; i < size; i++) {
                        if (obj.imgs.get(i) != null) {
                            ViewGroup cell = ( ViewGroup ) ( ( LinearLayout ) h.imgLayout.getChildAt(i / 3) ).getChildAt(i % 3);
                            cell.setVisibility(View.VISIBLE);
                            ImageView iv = ( ImageView ) cell.getChildAt(0);
                            // Each thumbnail uses the 256-size path, a placeholder, and a 200 by
                            // 200 override.
                            Glide.with(getAct())
                                    .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.imgs.get(i))).placeholder(R.mipmap.ic_error).
                                    fitCenter().centerCrop().override(200, 200).into(iv);
                        }
                    }
                } else {
                    h.imgLayout.setVisibility(View.GONE);
                }

                // The bottom label shows only on the last post, and only once the server has
                // signalled the end through isBottom.
                if (position == dataSource.size() - 1) {
                    if (isBottom) {
                        h.bottom.setVisibility(View.VISIBLE);
                    } else {
                        h.bottom.setVisibility(View.GONE);
                    }
                } else {
                    h.bottom.setVisibility(View.GONE);
                }
            } else {
                FootHolder h = (FootHolder) holder;
                // Rebound whenever the scroll listener notifies the footer row or the whole list
                // is refreshed.
                if (hasMore) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }
                // When the first page holds fewer than 10 posts, everything fits on one page, so
                // the footer shows neither state. Four posts on page 1 give an empty footer.
                if ((pageno == 1 && list.size() < 10)) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public int getItemCount() {
            // An empty or unset list shows no rows at all. Otherwise there is one extra row for
            // the footer: 17 posts give 18 rows.
            return (list == null || list.size() == 0) ? 0 : list.size() + 1;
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

        /**
         * Forwards clicks and long clicks on a post row to the fragment's listener, using the
         * position stored at bind time.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView mTime;
            private TextView mStatus;
            private TextView mTeacher;
            public LinearLayout imgLayout;
            private TextView mContent;
            private TextView mCollection;
            private TextView mEvaluate;
            private TextView mName;
            private ImageView mVip;
            private ImageView mIcon;
            private TextView bottom;
            private ImageGridAdapter adapter;
            public int position;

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
                bottom = (TextView) v.findViewById(R.id.adapter_social_cell_bottom);
                adapter = new ImageGridAdapter(getAct());
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press is not consumed.
                return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
            }
        }
    }

    /**
     * Callbacks from post rows. onItemLongClick returns whether the long press was handled.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
