package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterMyBuyCourseApi;
import com.normevo.wwbapp.t2class.CourseDetailActivity;
import com.normevo.wwbapp.t2class.TeachDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MyBuyClassActivity extends NavigationActivity {
    private MyLinearlayout layoutManager;
    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private int pageno = 1;
    private ArrayList<RequesterMyBuyCourseApi.List> dataSource = new ArrayList<>();
    private CenterCrop centerCrop;
    private GlideRoundTransform glideRoundTransform;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybuyclass);
        this.setTitle("已购买的视频");
        centerCrop = new CenterCrop(this);
        glideRoundTransform = new GlideRoundTransform(this,10);
        mRecyclerview = (RecyclerView) findViewById(R.id.activity_mybuyclass_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Type "1" opens CourseDetailActivity and any other type opens
                // TeachDetailActivity. Both receive the id under "courseID".
                if(dataSource.get(position).type.equals("1")){
                    Intent intent = new Intent(getAct(), CourseDetailActivity.class);
                    intent.putExtra("courseID",dataSource.get(position).id);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getAct(), TeachDetailActivity.class);
                    intent.putExtra("courseID",dataSource.get(position).id);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This runs on every scroll event and acts only when the last row is fully
                // visible. With an empty list both sides are -1, and the size check below then
                // blocks any request.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == (adapter.getItemCount() - 1)) {
                    // Another page is requested only while every page so far came back full. For
                    // example, page 1 returns 10 and 10 >= 1*10, so page 2 is loaded. Page 2
                    // returns 7 and 17 < 2*10, so paging stops. Raising pageno before the request
                    // also blocks repeat calls while it is pending, since 10 < 20 until it
                    // returns.
                    if (dataSource.size() >= pageno * 10) {
                        pageno++;
                        asyncData(false);
                    }
                }
            }
        });
        asyncData(true);
    }

    public void asyncData(boolean clear) {
        // The list is cleared before the request, so it stays empty while the first page loads;
        // pageno is not reset here.
        if (clear) {
            dataSource.clear();
        }
        RequesterMyBuyCourseApi req = new RequesterMyBuyCourseApi();
        RequesterMyBuyCourseApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        // This must match the 10 used by the paging check in onScrolled.
        p.pageSize = 10;
        p.page = pageno;
        p.clientUserId = ((NavitationApplication)getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response == null) {
                    return;
                }
                RequesterMyBuyCourseApi.Response res = (RequesterMyBuyCourseApi.Response) response;
                if (res.header.success) {
                    // Pages are appended in arrival order. A failed or null response adds nothing,
                    // but pageno was already advanced, so the size check then stops further
                    // paging.
                    dataSource.addAll(res.body.list);
                    adapter.updateData(dataSource);
                }
            }
        });
    }

    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterMyBuyCourseApi.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        /**
         * The adapter keeps the activity's own dataSource, so later addAll calls show up after the
         * next notify.
         */
        public void updateData(List<RequesterMyBuyCourseApi.List> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mybuyclass_cell, null);
            RecyclerView.ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder h = (ViewHolder) holder;
            // Clicks report the position stored here at bind time.
            h.position = position;
            RequesterMyBuyCourseApi.List obj = list.get(position);
            h.titleTV.setText(obj.title);
            h.commentNum.setText(obj.commentsCount);
            h.listenNum.setText(obj.collectCount);
            h.mDesc.setText(obj.description);
            // The crop runs before rounding, so the corners are cut on the cropped image. The
            // placeholder shows while loading.
            Glide.with(MyBuyClassActivity.this).load("https://www.media-server.example/" + ImageLoadUtil.load256Image(obj.iconFileId)).transform(centerCrop, glideRoundTransform).placeholder(R.mipmap.ic_course_default).into(h.icon);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public int position;
            public TextView mDesc;
            public TextView titleTV;
            public TextView commentNum;
            public TextView listenNum;
            public View rootView;
            public ImageView icon;

            public ViewHolder(View itemView) {
                super(itemView);
                mDesc = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_desc);
                titleTV = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_tittle);
                listenNum = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_listennumber);
                commentNum = (TextView) itemView.findViewById(R.id.adapter_mybuyclass_cell_commentnumber);
                rootView = itemView.findViewById(R.id.adapter_mybuyclass_cell_rootview);
                icon = (ImageView) itemView.findViewById(R.id.adapter_mybuyclass_cell_icon);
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
                return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);

            }
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
