/*
 * Home screen block that lists the first four news items under a section title, with a button that
 * opens the full news list. initComp builds the views and the adapter, and initListener wires the
 * "more" button and row clicks to that adapter. initData and refreshData both fetch the items
 * asynchronously using the logged-in user's token. The callback sets the title, falling back to a
 * fixed text, and hands the items to CellAdapter, which binds an image, a title and a time text
 * from DateUtil to each row. The RecyclerView is created in code and exposed through getListView
 * so the host can place it.
 */
package com.normevo.wwbapp.t1main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.BaseComponent;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterNewsList;
import com.normevo.wwbapp.t4mine.DateUtil;

import java.util.List;

public class NewsComponent extends BaseComponent{
    private ImageView mMore;
    private TextView mTitle;
    private ImageView mIcon;
    private RecyclerView mRecyclerview;
    private MyLinearlayout layoutManager;
    private CellAdapter adapter;
    private GlideRoundTransform glideRoundTransform;
    private CenterCrop centerCrop;

    public NewsComponent(Activity activity) {
        super(activity);
    }

    @Override
    public int onCreate() {
        return R.layout.layout_home_news;
    }

    @Override
    public void initComp() {
        mMore = (ImageView) findViewById(R.id.comp_homenews_more);
        mTitle = (TextView) findViewById(R.id.comp_homenews_title);
        mIcon = (ImageView) findViewById(R.id.comp_homenews_icon);
        glideRoundTransform = new GlideRoundTransform(activity,10);
        centerCrop = new CenterCrop(activity);
        // Built here rather than found in the layout, so it appears only where the caller places
        // the view returned by getListView.
        mRecyclerview = new RecyclerView(activity);
        LinearLayout.LayoutParams linllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds a 15 dp bottom margin, for example 45 px at density 3.0.
        linllp.setMargins(0,0,0,(int)(15*activity.getResources().getDisplayMetrics().density));
        mRecyclerview.setLayoutParams(linllp);
        layoutManager = new MyLinearlayout(activity);
        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.setHasFixedSize(true);
        // Nested scrolling is off so that an enclosing scrolling container handles the scroll
        // instead of this list.
        mRecyclerview.setNestedScrollingEnabled(false);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        // Must run after initComp, because it uses mMore, mTitle and the adapter created there.
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NewsListActivity.class);
                // The current section title, which may be the one the server provided, becomes the
                // title of the list screen.
                intent.putExtra("title",mTitle.getText().toString());
                activity.startActivity(intent);
            }
        });
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, NewsDetailActivity.class);
                // Passes the whole item object; getObj returns null if no data has loaded yet.
                intent.putExtra("newsDetail",adapter.getObj(position));
                activity.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
    }

    @Override
    public void initData() {
        asyncNewsList();
    }

    private void asyncNewsList() {
        RequesterNewsList req = new RequesterNewsList();
        RequesterNewsList.Params p = req.new Params();
        // Expects a login response to be already stored in the application; the token is read from
        // it on every request.
        p.token = ((NavitationApplication)activity.getApplication()).getResLogin().body.token;
        // Requests only the first page of four items, of type "1", with an empty search key.
        p.pageSize = 4;
        p.page = 1;
        p.type="1";
        p.key="";
        req.setParams(p);
        req.async(new IRequester() {
            @Override
            public void callback(Object response) {
                // A null response leaves both the title and the list untouched.
                if (response != null){
                    RequesterNewsList.Response res = (RequesterNewsList.Response)response;
                    if (res.header.success){
                        // A missing or whitespace-only title falls back to the fixed default text,
                        // and so does a failed response below.
                        if (res.body.title==null || res.body.title.trim().length()==0){
                            mTitle.setText("精选资讯");
                        }else {
                            mTitle.setText(res.body.title);
                        }
                        // An empty result keeps whatever items were shown before, so a refresh
                        // never clears the list.
                        if (res.body.list.size()>0){
                            adapter.updateData(res.body.list);
                        }
                    }else{
                        mTitle.setText("精选资讯");
                    }
                }
            }
        });
    }

    public RecyclerView getListView(){
        return mRecyclerview;
    }

    public void refreshData(){
        asyncNewsList();
    }


    public class CellAdapter extends RecyclerView.Adapter {
        /**
         * Null until the first updateData; getItemCount and getObj treat that as empty.
         */
        private List<RequesterNewsList.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener){
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<RequesterNewsList.List> list){
            // Keeps the caller's list reference and rebinds every row.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_homenews_cell,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder)holder;
            // Stored so the holder's click handler reports the position this row was last bound
            // to.
            h.position = position;

            RequesterNewsList.List obj = list.get(h.position);
            Glide.with(fragment)
                    .load("https://www.media-host.example/"+
                            ImageLoadUtil.load256Image(obj.imgUrl))
                    .transform(centerCrop,glideRoundTransform)
                    .error(R.mipmap.ic_course_default)
                    .into(h.mImage);
            h.mTitle.setText(obj.title);
            h.mDesc.setText(DateUtil.getTimeCount(obj.createTime));

        }

        @Override
        public int getItemCount() {
            return list==null?0:list.size();
        }

        public RequesterNewsList.List getObj(int position){
            // Returns null before any data has loaded; a position out of range still throws from
            // List.get.
            return list==null?null:list.get(position);
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
            public int position;

            private ImageView mImage;
            private TextView mDesc;
            private TextView mTitle;

            public ViewHolder(View v) {
                super(v);
                mImage = (ImageView)v.findViewById(R.id.adapter_homenews_cell_image);
                mDesc = (TextView) v.findViewById(R.id.adapter_homenews_cell_desc);
                mTitle = (TextView) v.findViewById(R.id.adapter_homenews_cell_title);
                v.setOnClickListener(this);
            }

            /**
             * Forwards the click to the listener set on the adapter, if there is one.
             */
            @Override public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override public boolean onLongClick(View v) {
                // Counts as handled only when a listener exists and it returns true.
                return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
            }
        }
    }

    /**
     * Callback the component uses to react to taps on a row, given by the row's adapter position.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

}
