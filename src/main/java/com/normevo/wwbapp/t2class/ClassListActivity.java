/*
 * Shows a paged, pull-to-refresh list of courses for the category passed in the launching intent,
 * or hot courses when no category id was given. asyncData picks the request and sends it with the
 * next page number. Its callback either replaces or extends dataSource and hands that same list to
 * CellAdapter, which binds each row and marks the last one as loading or finished. The scroll
 * listener asks for the next page once the last row is fully visible. The fields pageno, isLoading
 * and isBottom are shared by the refresh, scroll and callback code to keep paging in step. Tapping
 * a row opens CourseDetailActivity with that course's id.
 */
package com.normevo.wwbapp.t2class;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseListApi;
import com.normevo.wwbapp.service.RequesterIndexHotCourseApi;
import com.normevo.wwbapp.service.RequesterIndexList;

import java.util.ArrayList;
import java.util.List;

public class ClassListActivity extends NavigationActivity {

    private RecyclerView mRecyclerview;
    private SwipeRefreshLayout mRefresh;
    private CellAdapter adapter;
    /**
     * Used with centerCrop in every row image load, in the order centerCrop then grt.
     */
    private GlideRoundTransform grt;
    private String categoryName;
    /**
     * Null or empty makes asyncData load hot courses instead; any other value is sent as the
     * category filter.
     */
    private String categoryId;
    private CenterCrop centerCrop;
    /**
     * Page to request next, starting at 1. Pull-to-refresh resets it to 1, and the scroll listener
     * increments it before each load-more, which steps it back when it fails.
     */
    private int pageno=1;
    /**
     * Holds all rows loaded so far. After updateData the adapter holds this same list, so click
     * handling and the last-row check both index into it directly.
     */
    private ArrayList<RequesterIndexList.List> dataSource=new ArrayList<>();
    private MyLinearlayout layoutManager;
    /**
     * Set when the last response held fewer items than a page. It decides whether the last row
     * shows the end marker or the loading indicator, and ends the scroll paging.
     */
    private boolean isBottom=false;
    /**
     * True from sending a request until its callback runs. The scroll listener checks it so that
     * only one load-more is in flight at a time.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classlist);
        // category_name becomes the title and category_id picks the request type. A missing extra
        // gives null, which asyncData treats as hot courses.
        categoryName=getIntent().getStringExtra("category_name");
        categoryId=getIntent().getStringExtra("category_id");
        setTitle(categoryName);
        centerCrop=new CenterCrop(this);
        grt=new GlideRoundTransform(this,20);
        mRefresh=(SwipeRefreshLayout)findViewById(R.id.activity_classlist_refreshlayout);
        mRecyclerview=(RecyclerView)findViewById(R.id.activity_classlist_recyclerview);
        mRecyclerview.setHasFixedSize(true);

        layoutManager=new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);

        adapter=new CellAdapter();
        // The position comes from the holder's last bind and indexes dataSource, which the adapter
        // shares.
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent=new Intent(ClassListActivity.this, CourseDetailActivity.class);
                intent.putExtra("courseID",dataSource.get(position).id);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        //刷新
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With clear=true, a successful response replaces the list instead of appending to
                // it. A failure leaves pageno at 1.
                pageno=1;
                asyncData(true);
            }
        });
        //刷新结束

        //滚动监听事件
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Load-more needs no request in flight, no end reached, the last row fully
                // visible, and at least pageno*5 rows loaded. For example, with pageno 1 and 20
                // rows on screen, 20 >= 5, so page 2 is requested without clearing the list.
                if (!isLoading&&!isBottom&&layoutManager.findLastCompletelyVisibleItemPosition()
                        == adapter.getItemCount() - 1&&dataSource.size()>=pageno*5){
                        pageno++;
                        asyncData(false);
                    }
                }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause while the list moves and resume when it is idle. Exceptions are
                // printed and swallowed so a finished activity does not crash here.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            if(getAct()!=null){
                                Glide.with(getAct()).resumeRequests();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try {
                            if(getAct()!=null){
                                Glide.with(getAct()).pauseRequests();
                            }
                        }catch (Exception e){
                            e.printStackTrace();

                        }
                        break;
                }
            }
        });
        // First load, for page 1, replacing whatever is in dataSource.
        asyncData(true);
    }

    /**
     * 获取热门课程
     */
    public void asyncHotClass(final boolean clear){
        // Requests page pageno of hot courses at 10 per page. The clear flag decides whether a
        // success replaces or extends dataSource.
        RequesterIndexHotCourseApi req=new RequesterIndexHotCourseApi();
        RequesterIndexHotCourseApi.Params params=req.new Params();
        params.pageSize=10;
        params.page=pageno;
        // The application must already hold a login response with a body, because the token is
        // read from it with no null check.
        params.token=((NavitationApplication)(getAct().getApplication())).getResLogin().body.token;
        req.setParams(params);
        // Set before the async call so that scroll events arriving during the request do not start
        // a second one.
        isLoading=true;
        req.async(new IRequester() {
            @Override
            public void callback(Object response) {
                // Runs on every outcome, so the spinner stops and paging can resume even after a
                // failure.
                isLoading=false;
                mRefresh.setRefreshing(false);
                if(response==null){
                    toast(R.string.network_tip);
                    // A failed load-more steps pageno back so the same page is asked for again on
                    // the next scroll. A refresh leaves it at 1.
                    if(!clear) pageno--;
                }else{
                    RequesterIndexHotCourseApi.Response res=(RequesterIndexHotCourseApi.Response) response;
                    if(res.header.success){
                        if(clear){
                            dataSource.clear();
                        }
                        // A full page of 10 leaves paging open. For example, a response of 7 items
                        // sets isBottom, and the last row shows the end marker.
                        if(res.body.list.size()<10){
                            isBottom=true;
                        }else{
                            isBottom=false;
                        }
                        dataSource.addAll(res.body.list);
                        // Passes the same dataSource reference and redraws every row, which also
                        // refreshes the last row's marker.
                        adapter.updateData(dataSource);
                    }else{
                        toast(res.header.msg);
                        if(!clear) pageno--;
                    }
                }
            }
        });
    }


    /**
     * 获取课程列表
     */
    public void asyncData(final boolean clear){
        // equals("") is only reached when the id is non-null, because || short-circuits.
        if(categoryId==null||categoryId.equals("")){
            asyncHotClass(clear);
        }else{
            RequesterCourseListApi req=new RequesterCourseListApi();
            RequesterCourseListApi.Params params=req.new Params();
            // Category lists use a page size of 20, which isBottom below also uses.
            params.pageSize=20;
            params.page=pageno;
            params.categoryId=categoryId;
            params.token=((NavitationApplication)(getAct().getApplication())).getResLogin().body.token;
            req.setParams(params);
            isLoading=true;
            req.async(new IRequester() {
                @Override
                public void callback(Object response) {
                    isLoading=false;
                    mRefresh.setRefreshing(false);
                    if(response==null){
                        toast(R.string.network_tip);
                        if(!clear) pageno--;
                    }else{
                        RequesterCourseListApi.Response res=(RequesterCourseListApi.Response) response;
                        if(res.header.success){
                            // Same result handling as asyncHotClass, but with the 20-item page
                            // size.
                            if(clear){
                                dataSource.clear();
                            }
                            // For example, a response of 20 rows keeps paging open, while 19 sets
                            // isBottom.
                            if(res.body.list.size()<20){
                                isBottom=true;
                            }else{
                                isBottom=false;
                            }
                            dataSource.addAll(res.body.list);
                            adapter.updateData(dataSource);
                        }else{
                            toast(res.header.msg);
                            if(!clear) pageno--;
                        }
                    }
                }
            });
        }
    }

    /**
     * 下面是适配器
     */
    public class CellAdapter extends RecyclerView.Adapter{

        private List<RequesterIndexList.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;
        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        /**
         * Keeps the given list itself, not a copy, so it sees later changes made to dataSource.
         */
        public void updateData(List<RequesterIndexList.List> list){
            this.list=list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_classlist_cell,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder h=(ViewHolder) holder;
            // Stored on each bind so that onClick reports the row this recycled holder shows now.
            h.position=position;
            final RequesterIndexList.List obj=list.get(position);
            // The image address is built from iconFileId through ImageLoadUtil.load256Image. Load
            // failures show ic_course_default.
            Glide.with(ClassListActivity.this)
                    .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.iconFileId))
                    .transform(new BitmapTransformation[]{centerCrop,grt})
                    .error(R.mipmap.ic_course_default)
                    .into(h.mImage);
            h.mTitle.setText(obj.title);
            h.mDesc.setText(obj.description);
            h.mListencount.setText(obj.falsePlayCount);
            // A null or empty count shows "0"; any other value is shown as sent.
            if(TextUtils.isEmpty(obj.commentsCount)){
                h.mEvaluatecount.setText("0");
            }else{
                h.mEvaluatecount.setText(obj.commentsCount);
            }
            // courseLevel must not be null, because a switch on a null String throws. Codes other
            // than the five listed fall back to ic_level_low.
            switch (obj.courseLevel){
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
            //课程属性
            if(obj.isFreeCharge.equals("0")){
                h.mFlag.setText("免费");
                h.mFlag.setBackgroundResource(R.drawable.bg_home_star_yellow);
            }else{
                if(((NavitationApplication)(getAct().getApplication())).getResLogin().body.isMember){
                    h.mFlag.setText("免费");
                    h.mFlag.setBackgroundResource(R.drawable.bg_home_star_yellow);
                }else{
                    h.mFlag.setBackgroundResource(R.drawable.bg_home_star_flag);
                    h.mFlag.setText(obj.isFreeCharge.equals("1")?"付费":"限免");
                }
            }
            //判断是否为会员
            if(((NavitationApplication)(getAct().getApplication())).getResLogin().body.isMember){
                h.mFlag.setVisibility(View.GONE);
            }else{
                h.mFlag.setVisibility(View.VISIBLE);
            }
            //底部表现判断
            if(position==dataSource.size()-1){
                if(isBottom){
                    h.bottom.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }else{
                    h.bottom.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                }
            }else{
                h.loadding.setVisibility(View.GONE);
                h.bottom.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first updateData call.
            return list==null?0:list.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public int position;
            private ImageView mImage;
            private TextView mTitle;
            private TextView mDesc;
            private TextView mListencount;
            private TextView mEvaluatecount;
            private ImageView mLevel;
            private LinearLayout loadding;
            private TextView bottom;
            private TextView mFlag;

            public ViewHolder(View v) {
                super(v);
                mLevel=(ImageView)v.findViewById(R.id.adapter_classlist_cell_level);
                mEvaluatecount=(TextView)v.findViewById(R.id.adapter_classlist_cell_evaluatecount);
                mListencount=(TextView) v.findViewById(R.id.adapter_classlist_cell_listencount);
                mDesc=(TextView)v.findViewById(R.id.adapter_classlist_cell_desc);
                mTitle=(TextView)v.findViewById(R.id.adapter_classlist_cell_title);
                mImage=(ImageView)v.findViewById(R.id.adapter_classlist_image);
                mFlag=(TextView)v.findViewById(R.id.adapter_classlist_cell_flag);
                bottom=(TextView)v.findViewById(R.id.adapter_classlist_cell_bottom);
                loadding=(LinearLayout)v.findViewById(R.id.adapter_classlist_cell_loadding);
                // Only the click listener is registered on the row view.
                v.setOnClickListener(ViewHolder.this);
            }

            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                return onRecyclerViewListener!=null?onRecyclerViewListener.onItemLongClick(position):false;
            }
        }
    }

    /**
     * CellAdapter reports adapter positions through this interface, and the activity maps them to
     * dataSource entries.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }



}
