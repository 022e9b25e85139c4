/*
 * Shows one course level's list within the category the host activity received under "category",
 * loading 10 courses per request, with a footer row that reads either loading or no more. The
 * level comes from the arguments set by newInstance. onCreateView wires pull-to-refresh, which
 * restarts at page 1 and clears the list, and a scroll listener. When the last row is fully
 * visible, that listener either asks for the next page or, if the pages so far were not all full,
 * marks the end. handleAsyncResponse merges each page into dataSource, which the adapter shares,
 * and hasMore decides how the footer is drawn.
 */
package com.normevo.wwbapp.t2class;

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

import cn.quavobex.alib.ui.DefaultFragment;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseListApi;
import com.normevo.wwbapp.service.RequesterCourseSonCategoryApi;
import com.normevo.wwbapp.service.RequesterIndexList;

import java.util.ArrayList;
import java.util.List;

public class TeacherListFragment extends DefaultFragment {

    private RecyclerView mRecyclerview;
    private TextView nodata;
    private CellAdapter adapter;
    private MyLinearlayout layoutManager;
    private SwipeRefreshLayout mRefresh;
    /**
     * The highest page asked for; the scroll test compares the dataSource size to pageno times the
     * page size.
     */
    private int pageno;
    private ArrayList<RequesterIndexList.List> dataSource = new ArrayList<>();

    /**
     * Read by the footer when it is bound: true shows the loading view, false shows the no-more
     * text.
     */
    private Boolean hasMore = true;

    //课程分类（每个课程都有一个id并属于这里的一个分类）
    private RequesterCourseSonCategoryApi.List category;

    /**
     * Bundle key under which newInstance stores the level.
     */
    private static final String ARG_COURSE_LEVEL = "param1";

    //课程等级："4" 为'男生练习'，"5" 为'女生练习'
    private String courseLevel;

    /**
     * courseLevel is kept in the arguments, and onCreate reads it back.
     */
    public static TeacherListFragment newInstance(String courseLevel) {
        TeacherListFragment fragment = new TeacherListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COURSE_LEVEL, courseLevel);
        fragment.setArguments(args);
        return fragment;
    }

    public TeacherListFragment() {
        super();
        pageno = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments courseLevel stays null and is passed on as null.
            courseLevel = getArguments().getString(ARG_COURSE_LEVEL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //初始化UI
        View view = inflater.inflate(R.layout.activity_teachlist, null);

        nodata = (TextView) view.findViewById(R.id.activity_teachlist_nodata);
        mRecyclerview = (RecyclerView) view.findViewById(R.id.activity_teachlist_recyclerview);
        // The swipe layout's spinner is turned off in handleAsyncResponse once a reply arrives.
        mRefresh = (SwipeRefreshLayout)view.findViewById(R.id.activity_teacherlist_refreshlayout);
        // Improve performance
        mRecyclerview.setHasFixedSize(true);

        //类别
        category = (RequesterCourseSonCategoryApi.List) getAct().getIntent().getSerializableExtra("category");

        // 纵向布局管理器
        layoutManager = new MyLinearlayout(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        // 设置数据
        adapter = new CellAdapter();

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // Resetting pageno before clear = true makes the refresh request page 1 and
                // replace the list.
                pageno = 1;
                asyncData(true);
            }
        });
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes dataSource, the same list the adapter binds, so it yields the
                // tapped course's id; the footer has no click listener.
                Intent intent = new Intent(getAct(), TeachDetailActivity.class);

                //传递的课程详情id
                intent.putExtra("courseID", dataSource.get(position).id);

                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Fires on every scroll step while the last row, which is the footer whenever the
                // list is non-empty, is fully visible.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // With pageno 1 and 10 items, 10 < 10 fails, so page 2 is asked for; if it
                    // brings 4 items, the next check finds 14 < 20 and marks the end. While page 2
                    // is still loading, 10 < 20 also holds, so further scrolls set hasMore false
                    // instead of sending another request.
                    if (dataSource.size() < pageno * 10)
                    {
                        hasMore = false;

                        // Posted because RecyclerView refuses adapter change notices made during a
                        // scroll callback; dataSource.size() is the footer's position, so only the
                        // footer is rebound.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    } else
                    {
                        hasMore = true;
                        // pageno moves forward before the request, and handleAsyncResponse moves
                        // it back if that page fails.
                        pageno++;
                        asyncData(false);
                    }
                }
            }
        });
        asyncData(true);
        return view;
    }

    public void asyncData(boolean clear) {
        RequesterCourseListApi req = new RequesterCourseListApi();
        RequesterCourseListApi.Params p = req.new Params();
        // Page size 10 must match the pageno * 10 test in the scroll listener.
        p.pageSize = 10;
        p.page = pageno;
        p.categoryId = category.id;
        p.key = "";

        // Level from the arguments, "4" or "5" when built by TeachListManAndWomanActivity.
        p.courseLevel = courseLevel;
        p.token =  ((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        // No loading flag is kept here; the size test in the scroll listener is what holds back
        // repeat requests.
        req.async(this, response -> handleAsyncResponse(clear, response));
    }

    final void handleAsyncResponse(boolean clear, Object response) {
        // Runs before the outcome is checked, so a pull-to-refresh spinner stops whatever the
        // reply.
        if (mRefresh.isRefreshing())
        {
            mRefresh.setRefreshing(false);
        }
        if (response == null) {
            getAct().toast(R.string.network_tip);
            // A failed refresh leaves pageno at 1, while a failed next page steps back so the next
            // scroll asks for it again.
            if (!clear) pageno--;
        } else {
            RequesterCourseListApi.Response res = (RequesterCourseListApi.Response) response;
            if (res.header.success) {
                //获得返回的数据
                if (clear)
                    dataSource.clear();
                // An empty page marks the end; a short non-empty page leaves hasMore as is, and
                // the scroll test catches it.
                if (res.body.list.size() == 0)
                {
                    hasMore = false;
                }
                dataSource.addAll(res.body.list);
                adapter.updateData(dataSource);
                // nodata depends on the whole list, so an empty later page keeps the existing rows
                // and hides the label.
                if (dataSource.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
            } else if (!clear) {
                pageno--;
            }
        }
    }

    /**
     * Adds one footer row after the courses, with view type 0 for the footer and 1 for a course
     * row.
     */
    public class CellAdapter
            extends RecyclerView.Adapter
    {

        /* 数据集合 */
        private List<RequesterIndexList.List> list;

        private OnRecyclerViewListener onRecyclerViewListener;



        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<RequesterIndexList.List> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == 0)
            {
                // The footer is inflated against the parent without attaching, so its XML layout
                // params apply; course cells are inflated without a parent.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);

            } else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_teachlist_cell, null);
                holder = new ViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 1 is a course row; any other position is the footer.
            if (getItemViewType(position) == 1)
            {
                ViewHolder h = (ViewHolder) holder;
                h.position = position;

                RequesterIndexList.List obj = list.get(position);
                h.desTV.setText(obj.description);
                h.titleTV.setText(obj.title);

                Glide.with(TeacherListFragment.this).load("https://www.courses.example/" + ImageLoadUtil.load256Image(obj.iconFileId)).into(h.iconIv);
            } else
            {
                FootHolder h = (FootHolder) holder;
                // hasMore at bind time chooses which of the two footer views is visible.
                if (hasMore)
                {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else
                {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getItemCount() {
            // An empty or unset list shows no rows at all, not even the footer; 10 courses give 11
            // rows, with the footer at position 10.
            return (list == null || list.size() == 0 ? 0 : list.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Reads list.size(), so it only runs once updateData has set list, as getItemCount is
            // 0 before that.
            return (position == list.size()) ? 0 : 1;
        }

        /**
         * Holds the two footer views toggled by hasMore.
         */
        class FootHolder extends RecyclerView.ViewHolder
        {
            private LinearLayout loadding;
            private TextView nomore;
            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);

            }
        }

        /**
         * Taps go to rootView and carry the position set at bind time.
         */
        class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {
            public int position;//数据索引
            //          标题         描述             封面
            public TextView titleTV, desTV;

            public ImageView iconIv;
            public View rootView;


            public ViewHolder(View itemView) {
                super(itemView);
                titleTV = (TextView) itemView.findViewById(R.id.adapter_teachlist_cell_title);
                desTV = (TextView) itemView.findViewById(R.id.adapter_teachlist_cell_des);
                iconIv = (ImageView) itemView.findViewById(R.id.adapter_teachlist_cell_icon);
                rootView = itemView.findViewById(R.id.adapter_teachlist_cell_rootview);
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
                // Returns false without a listener, leaving the long press unconsumed.
                return (onRecyclerViewListener != null ?
                        onRecyclerViewListener.onItemLongClick(position) : false);
            }
        }

    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

}
