/*
 * Shows the courses of one category, passed in the launching intent under "category", as a
 * vertical list that loads 20 courses per request. onCreate wires the adapter and the scroll
 * listener and asks for page 1. asyncData sends a request with the current pageno and the login
 * token, and handleAsyncResponse merges the result into dataSource. The adapter holds the same
 * list object as dataSource, so a tapped row's position indexes dataSource directly to get the
 * course id sent to TeachDetailActivity. isLoading and isBottom, set around each request, decide
 * whether scrolling may ask for more.
 */
package com.normevo.wwbapp.t2class;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseListApi;
import com.normevo.wwbapp.service.RequesterCourseSonCategoryApi;
import com.normevo.wwbapp.service.RequesterIndexList;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学列表页
 */

public class TeachListActivity extends NavigationActivity {

    private RecyclerView mRecyclerview;
    private TextView nodata;
    private CellAdapter adapter;
    private MyLinearlayout layoutManager;
    private int pageno;
    /**
     * True from the moment asyncData sends a request until handleAsyncResponse runs, so the scroll
     * listener does not fire a second request for the same page.
     */
    private boolean isLoading;
    // Set when a page came back short or empty: no later page is asked for.
    private boolean isBottom;
    /**
     * Every course loaded so far, in page order; the adapter is given this same list object, so
     * clicks and rows share one index.
     */
    private ArrayList<RequesterIndexList.List> dataSource = new ArrayList<>();

    //课程分类（每个课程都有一个id并属于这里的一个分类）
    private RequesterCourseSonCategoryApi.List category;

    /**
     * Paging starts at page 1 and only grows from the scroll listener, stepping back when that
     * page fails.
     */
    public TeachListActivity() {
        super();
        pageno = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachlist);
        nodata = (TextView) findViewById(R.id.activity_teachlist_nodata);
        mRecyclerview = (RecyclerView) findViewById(R.id.activity_teachlist_recyclerview);
        // Improve performance
        mRecyclerview.setHasFixedSize(true);

        //类别
        category = (RequesterCourseSonCategoryApi.List)getIntent().getSerializableExtra("category");
        // 纵向布局管理器
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        // 设置数据
        adapter = new CellAdapter();

        // The title is taken from the category name only when the intent carried one.
        if (null != category)
            this.setTitle(category.categoryName);

        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TeachListActivity.this, TeachDetailActivity.class);

                // position is the index bound in the row's ViewHolder, which equals the index in
                // dataSource because the adapter shows that very list.
                intent.putExtra("courseID", dataSource.get(position).id);

                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs when the last row is fully visible, no page is loading and the last one was
                // full. Each time, it moves pageno forward and appends the next 20-item page
                // without clearing the list.
                if (!isLoading && !isBottom && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    pageno++;
                    asyncData(false);
                }
            }
        });
        // The first load passes clear = true, so page 1 replaces whatever dataSource holds and a
        // failure does not move pageno.
        asyncData(true);
    }

    public void asyncData(boolean clear) {
        RequesterCourseListApi req = new RequesterCourseListApi();
        RequesterCourseListApi.Params p = req.new Params();
        // Page size 20 must match the < 20 test in handleAsyncResponse that sets isBottom.
        p.pageSize = 20;
        p.page = pageno;
        p.categoryId = category.id;
        // key and courseLevel are sent empty here, while TeacherListFragment sets courseLevel per
        // tab.
        p.key = "";
        p.courseLevel = "";
        // Needs a stored login response, as the chain from the application object down to the
        // token is read without checks.
        p.token =  ((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        // Set before the request goes out so no scroll event can start another one while this page
        // is pending.
        isLoading = true;
        // clear is captured so the reply knows whether to replace the list or append to it.
        req.async(this, response -> handleAsyncResponse(clear, response));
    }

    /**
     * A null response shows the network tip. It and a response whose header is not successful
     * only step a next page's number back, so the next scroll asks for it again. The nodata
     * label depends on the whole list being empty, not just this page.
     */
    final void handleAsyncResponse(boolean clear, Object response) {
        isLoading = false;
        if (response == null) {
            getAct().toast(R.string.network_tip);
            if (!clear) pageno--;
        } else {
            RequesterCourseListApi.Response res = (RequesterCourseListApi.Response) response;
            if (res.header.success) {
                //获得返回的数据
                if (clear)
                    dataSource.clear();
                // A full page of 20 keeps isBottom false; a page of 13, or of 0, sets it, and the
                // scroll listener then stops loading.
                isBottom = res.body.list.size() < 20;
                dataSource.addAll(res.body.list);
                // Passes the same dataSource list each time; notifyDataSetChanged redraws all rows
                // rather than only the appended ones.
                adapter.updateData(dataSource);
                if (dataSource.size() == 0)
                {
                    nodata.setVisibility(View.VISIBLE);
                } else
                {
                    nodata.setVisibility(View.GONE);
                }
            } else if (!clear) {
                pageno--;
            }
        }
    }

    /**
     * Binds each course as a row with title, description and icon, and forwards taps on a row to
     * the listener with that row's position.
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
            // Keeps a reference, not a copy, so later changes to the caller's list show up after
            // the next notify.
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the cell's root layout params from XML are not applied
            // against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_teachlist_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            // Stored so the click handlers report the position the row was last bound to.
            h.position = position;

            RequesterIndexList.List obj = list.get(position);
            h.desTV.setText(obj.description);
            h.titleTV.setText(obj.title);

            // The icon URL is the fixed host followed by whatever ImageLoadUtil.load256Image
            // returns for the file id, and Glide, tied to this activity, loads it into the row's
            // ImageView.
            Glide.with(TeachListActivity.this).load("https://www.courses.example/" + ImageLoadUtil.load256Image(obj.iconFileId)).into(h.iconIv);

        }

        @Override
        public int getItemCount() {
            // Zero until the first successful response, since updateData is what sets list.
            return (list == null ? 0 : list.size());
        }



        /**
         * Both listeners sit on rootView, not on itemView itself.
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
                // Without a listener a long press returns false, so it is not consumed.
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
