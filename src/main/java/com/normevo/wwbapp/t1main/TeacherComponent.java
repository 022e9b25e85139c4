/*
 * Builds a home-screen block with a title, a practice count and a horizontally scrolling row of
 * tutor cards. initComp finds the views, works out the card size from the screen width, and
 * connects the RecyclerView to the inner CellAdapter. initData and refreshData then start two
 * separate async requests: one fills the title and the adapter list, the other fills the count
 * shown in a TextSwitcher. practiceNum is shared by the count request and freshNum, which raises
 * it locally. Tapping a card opens a detail activity, and tapping "more" opens a list activity.
 */
package com.normevo.wwbapp.t1main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.quavobex.alib.ui.BaseComponent;
import cn.quavobex.alib.ui.DefaultActivity;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexTutorApi;
import com.normevo.wwbapp.service.RequesterPracticeNum;

import java.util.ArrayList;

public class TeacherComponent extends BaseComponent {
    private TextView mTitle;
    private TextSwitcher mNum;
    private RecyclerView mRecyclerView;
    private MyLinearlayout layoutManager;
    private CellAdapter adapter;

    private ImageView mMore;
    private int practiceNum=0;

    private int screen_width;
    private ImageView mIcon;

    private GlideCircleTransform gct;

    public TeacherComponent(Activity activity) {
        super(activity);
    }

    @Override
    public int onCreate() {
        return R.layout.layout_teacher;
    }

    @Override
    public void initComp() {
        // Four items across the screen, separated by five 10dp gaps
        screen_width = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer division truncates. For example, on a 1080px-wide screen where dp2px(10) gives
        // 30, the result is (1080 - 150) / 4 = 232px per card side.
        screen_width = (screen_width - ((DefaultActivity)activity).dp2px(10)*(4+1))/4;

        mMore = (ImageView) findViewById(R.id.comp_teacher_more);
        mTitle = (TextView) findViewById(R.id.comp_teacher_title);
        mIcon = (ImageView) findViewById(R.id.comp_teacher_icon);
        mNum = (TextSwitcher) findViewById(R.id.comp_teacher_client_num);
        // A TextSwitcher needs its child TextViews made by this factory before setText can show
        // anything. Each child is gold and set to 16 units of text size.
        mNum.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView tv = new TextView(activity);
                tv.setTextColor(Color.parseColor("#caa346"));
                tv.setTextSize(16f);
                return tv;
            }
        });

        // One transform instance is created here and reused for the image in every row.
        gct = new GlideCircleTransform(activity);

        mRecyclerView = (RecyclerView) findViewById(R.id.comp_teacher_recyclerview);
        layoutManager = new MyLinearlayout(activity);
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        mMore.setOnClickListener((v)->{
            Intent i = new Intent(activity, TeacherListActivity.class);
            // Passes the title as currently shown. That is the server title, the fallback after a
            // failed request, or the layout's own text if no response has arrived yet.
            i.putExtra("title", mTitle.getText().toString());
            activity.startActivity(i);
        });
    }

    @Override
    public void initData() {
        // The two requests do not depend on each other, and their responses may arrive in either
        // order.
        asyncTeacher();
        asyncNum();
    }
    public void freshNum(){
        // Adds 5 without asking the server. The next successful asyncNum response replaces this
        // local value with the server count.
        practiceNum+=5;
        mNum.setText(practiceNum+"");
    }
    public void asyncNum(){
        RequesterPracticeNum req = new RequesterPracticeNum();
        RequesterPracticeNum.Params p =req.new Params();
        // Reads the token from the stored login response, so the login must already be complete
        // when this runs.
        p.token=((NavitationApplication)activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async((response)->{
            if(response!=null){
                RequesterPracticeNum.Response rs = (RequesterPracticeNum.Response)response;
                if(rs.header.success){
                    // Keeping the server value here lets later freshNum calls count up from it.
                    practiceNum=rs.body.num;
                    mNum.setText(rs.body.num+"");
                }
            }
        });
    }
    public void asyncTeacher(){
        RequesterIndexTutorApi req= new RequesterIndexTutorApi();
        RequesterIndexTutorApi.Params p = req.new Params();
        p.pageSize=10;
        p.page=1;
        p.token=((NavitationApplication)activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async((response)->{
            if(response!=null){
                RequesterIndexTutorApi.Response res = (RequesterIndexTutorApi.Response)response;
                if(res.header.success){
                    mTitle.setText(res.body.title);
                    // An empty list is ignored, so a refresh that returns no tutors keeps the
                    // previous cards on screen.
                    if(res.body.list.size()>0)
                        adapter.setList(res.body.list);
                }else{
                    // On a failed header only the title falls back; the adapter list stays as it
                    // was. A null response changes nothing.
                    mTitle.setText("导师介绍");
                }
            }
        });
    }

    public void refreshData() {
        asyncTeacher();
        asyncNum();
    }

    class CellAdapter extends RecyclerView.Adapter {
        /**
         * Stays null until the first non-empty successful response. getItemCount reports 0 until
         * then, so no binding happens.
         */
        private ArrayList<RequesterIndexTutorApi.List> list;
        public void setList(ArrayList<RequesterIndexTutorApi.List> list){
            this.list=list;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_teacher_item, parent, false);
            return new CellHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CellHolder ch = (CellHolder)holder;
            // Holders are recycled, so the position is stored again on every bind. This lets the
            // holder's click listener open the item currently shown.
            ch.position=position;
            RequesterIndexTutorApi.List obj = list.get(position);

            // Gives the icon a square layout of screen_width on each side, with a 10dp right
            // margin as the gap between cards.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screen_width,screen_width);
            lp.setMargins(0,0,((DefaultActivity)activity).dp2px(10),0);
            ch.mIcon.setLayoutParams(lp);
            // skipMemoryCache makes Glide reload the image on each bind instead of using its
            // memory cache. The image is cropped by the shared circle transform and replaced by
            // the default icon if loading fails.
            Glide.with(fragment).load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.headImg)).skipMemoryCache(true).transform(gct).error(R.mipmap.ic_default_icon).into(ch.mIcon);
            ch.mDesc.setText(obj.description);
            ch.mName.setText(obj.tutorName);
        }

        @Override
        public int getItemCount() {
            return (list==null)?0:list.size();
        }

        class CellHolder extends RecyclerView.ViewHolder {
            private View mRoot;
            private TextView mDesc;
            private TextView mName;
            private ImageView mIcon;

            private int position;
            public CellHolder(View itemView) {
                super(itemView);
                mRoot = itemView.findViewById(R.id.home_teacher_item_root);
                mDesc = (TextView) itemView.findViewById(R.id.home_teacher_item_desc);
                mName = (TextView) itemView.findViewById(R.id.home_teacher_item_name);
                mIcon = (ImageView) itemView.findViewById(R.id.home_teacher_item_icon);

                itemView.setOnClickListener(v->{
                    Intent i = new Intent(activity, TeacherDetailActivity.class);
                    // Reads from the adapter's list at click time, using the stored position. For
                    // this putExtra overload to compile, the item type must be Serializable or
                    // Parcelable.
                    i.putExtra("teacher_detail", list.get(position));
                    activity.startActivity(i);
                });
            }
        }
    }
}
