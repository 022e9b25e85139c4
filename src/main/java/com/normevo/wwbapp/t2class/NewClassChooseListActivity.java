/*
 * Lists the sub-categories of a category passed in the intent, under a header row showing the
 * category's name and English name. onCreate reads the category, sets up the list and its click
 * listener, then loads the sub-categories through asyncData. The adapter shows the shared
 * dataSource after the header at row 0, so row n maps to dataSource index n - 1. Clicks on rows 1
 * and 2 each open their own activity with the matching sub-category, and other rows do nothing on
 * click.
 */
package com.normevo.wwbapp.t2class;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseCategory2Api;
import com.normevo.wwbapp.service.RequesterCourseSonCategoryApi;

import java.util.ArrayList;
import java.util.List;

public class NewClassChooseListActivity extends NavigationActivity {


    /**
     * Read from the "response" extra. The title and header text are set only when it is non-null.
     */
    private RequesterCourseCategory2Api.List category;
    /**
     * Rounds image corners with radius 10. It is applied after centerCrop in each row.
     */
    private GlideRoundTransform grt;
    private CenterCrop centerCrop;
    private int pageno = 1;
    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private MyLinearlayout layoutManager;
    /**
     * The adapter is handed this same list object, so its rows are these items after the header.
     */
    private ArrayList<RequesterCourseSonCategoryApi.List> dataSource = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newclasschooselist);

        category = (RequesterCourseCategory2Api.List) getIntent().getSerializableExtra("response");
        if (category != null) {
            setTitle(category.categoryName);
        }
        grt = new GlideRoundTransform(getAct(), 10);
        centerCrop = new CenterCrop(getAct().getApplicationContext());

        mRecyclerview = findViewById(R.id.activity_newclasschooselist_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);

        // The position passed in is the adapter position, where 0 is the header.
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Row 1 is dataSource index 0 and opens OMNewClassActivity; row 2 is index 1 and
                // opens TeachListManAndWomanActivity. Each passes its item as the "category"
                // extra.
                if (position == 1) {
                    Intent intent = new Intent(NewClassChooseListActivity.this, OMNewClassActivity.class);
                    intent.putExtra("category", dataSource.get(position - 1));
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(NewClassChooseListActivity.this, TeachListManAndWomanActivity.class);
                    intent.putExtra("category", dataSource.get(position - 1));
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        asyncData(true);
    }

    /**
     * Loads all sub-categories of category.id in one request, with no paging. A null or failed
     * response leaves the list as it is, without a message.
     */
    public void asyncData(boolean clear) {
        // Emptied before the request is sent. The adapter is told of changes only when a response
        // succeeds.
        if (clear) {
            dataSource.clear();
        }
        RequesterCourseSonCategoryApi req = new RequesterCourseSonCategoryApi();
        RequesterCourseSonCategoryApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        // The parent id that selects which sub-categories come back.
        p.pId = category.id;
        req.setParams(p);
        req.async(this, response -> {
                    if (response == null)
                        return;
                    RequesterCourseSonCategoryApi.Response res = (RequesterCourseSonCategoryApi.Response) response;
                    if (!res.header.success) {
                        return;
                    }
                    // Appends the whole returned list, then hands the same list object to the
                    // adapter again.
                    dataSource.addAll(res.body.list);
                    adapter.updateData(dataSource);
                }
        );
    }


    // 点击事件
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }


    /**
     * Row 0 is the header and each later row is one sub-category from the list given to
     * updateData.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        private List<RequesterCourseSonCategoryApi.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<RequesterCourseSonCategoryApi.List> list) {
            this.list = list;
            notifyDataSetChanged();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 0 is the header layout. Inflating against the parent with attach false
            // keeps the row's layout params.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_newclasschooselist_head_cell, parent, false);
                holder = new ViewHeadHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_newclasschooselist_cell, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }


        // 设置数据
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header is bound from category, not from the list.
            if (position == 0) {
                ViewHeadHolder h = (ViewHeadHolder) holder;
                if (category != null) {
                    h.titleTV.setText(category.categoryName);
                    h.desTV.setText(category.categoryEnname);
                }
            } else {
                ViewHolder h = (ViewHolder) holder;
                // Stored on every bind because recycled holders move between rows, and the click
                // handlers report this value.
                h.position = position;
                // Offset by one for the header; for example, row 3 shows list index 2.
                RequesterCourseSonCategoryApi.List obj = list.get(position - 1);
                Glide.with(NewClassChooseListActivity.this)
                        .load("https://www.course-app.example/"
                                + ImageLoadUtil.load256Image(obj.imgUrl))
                        .transform(centerCrop, grt)
                        .into(h.backIv);
                h.titleTV.setText(obj.categoryName);
                // An empty color puts back the background's own color, which a recycled row may
                // have lost. A non-empty value, colored on the row's own copy (mutate) of the
                // shared drawable, must be a string Color.parseColor accepts, such as "#RRGGBB",
                // or it throws.
                if (!TextUtils.isEmpty(obj.fontBgRgb)) {
                    GradientDrawable drawable = (GradientDrawable) h.titleTV.getBackground().mutate();
                    drawable.setColor(Color.parseColor(obj.fontBgRgb));
                } else {
                    h.titleTV.setBackgroundResource(R.drawable.bg_level_new);
                }
            }
        }


        @Override
        public int getItemCount() {
            // One header plus one row per item. For example, 3 sub-categories give 4 rows, and
            // before any load there is only the header.
            return list == null ? 1 : list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Matches onCreateViewHolder: 0 builds a header holder, 1 builds a row holder.
            return position == 0 ? 0 : 1;
        }

        class ViewHeadHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public int position;
            public TextView titleTV;
            public TextView desTV;


            public ViewHeadHolder(View itemView) {
                super(itemView);
                titleTV = itemView.findViewById(R.id.adapter_newclasschooselist_head_cell_tittle);
                desTV = itemView.findViewById(R.id.adapter_newclasschooselist_head_cell_des);
            }

        }



        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public View rootView;
            public int position;
            public TextView titleTV;
            public ImageView backIv;


            public ViewHolder(View itemView) {
                super(itemView);
                titleTV = itemView.findViewById(R.id.adapter_newclasschooselist_cell_title);
                backIv = itemView.findViewById(R.id.adapter_newclasschooselist_cell_back);
                rootView = itemView.findViewById(R.id.adapter_newclasschooselist_cell_rootview);
                // Only rootView receives clicks, not the whole item view.
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
            }


            @Override
            public void onClick(View v) {
                // Clicks are ignored when no listener is set.
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(this.position);
                }
            }


            @Override
            public boolean onLongClick(View v) {
                // Returns the listener's answer, or false when there is none, so the event counts
                // as not handled.
                return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(this.position) : false;
            }

        }
    }
}
