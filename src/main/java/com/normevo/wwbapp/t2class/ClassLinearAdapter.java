/*
 * Builds one row view per course entry for a LinearAdapter consumer. setList supplies the data;
 * until it is called, getCount returns 0 and getItem or getView would have no list. Each getView
 * call inflates a new row, binds it through a fresh Holder, loads the icon with Glide, and fills
 * the text, paid flag and level badge.
 */
package com.normevo.wwbapp.t2class;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterCourseDetailApi;
import com.normevo.wwbapp.t1main.view.LinearAdapter;

import java.util.ArrayList;

/**
 * @Description 课程适配器
 */
@Deprecated
public class ClassLinearAdapter implements LinearAdapter {
    /**
     * Built once in the constructor and shared by every row's image load.
     */
    private GlideRoundTransform grt;
    private Context context;
    private ArrayList<RequesterCourseDetailApi.ListaCourse> list;

    public ClassLinearAdapter(Context context) {
        this.context = context;
        grt = new GlideRoundTransform(context, 5);
    }

    public void setList(ArrayList<RequesterCourseDetailApi.ListaCourse> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position) {
        // Rows are not recycled; every call inflates a new view with its own holder.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_class_linear_cell, null);
        Holder h = new Holder(view);
        RequesterCourseDetailApi.ListaCourse obj = list.get(position);
        // The image path comes from ImageLoadUtil.load256Image for the course's icon file id; the
        // default course icon is shown if loading fails.
        Glide.with(context).load("https://www.app-host.example/" + ImageLoadUtil.load256Image(obj.iconFileId))
                .transform(new BitmapTransformation[]{grt}).error(R.mipmap.ic_course_default).into(h.mImg);
        h.mTitle.setText(obj.title);
        h.mDesc.setText(obj.description); //课程描述
        // A null or blank count is overwritten with "0" on the model object itself, so later binds
        // of the same entry also see "0".
        if(obj.commentsCount == null || obj.commentsCount.trim().equals(""))obj.commentsCount="0";
        h.mEvaluatecount.setText(obj.commentsCount); //评论人数
        h.mListencount.setText(obj.falsePlayCount); //学习人数
        // Only the exact string "0" hides the flag; any other value, such as "1", shows the paid
        // label.
        if (obj.isFreeCharge.equals("0")) { //是否收费 0免费1收费
            h.mFlag.setVisibility(View.GONE);
        } else {
            h.mFlag.setVisibility(View.VISIBLE);
            h.mFlag.setText("付费");
        }

        // Levels "1" to "3" map to the low, mid and high icons, and "6" and "7" map to the new and
        // recommended badges. Any other value, e.g. "4", falls back to the low icon.
        switch (obj.courseLevel) { //课程等级
            case "1": h.mLevel.setImageResource(R.mipmap.ic_level_low); break;
            case "2": h.mLevel.setImageResource(R.mipmap.ic_level_mid); break;
            case "3": h.mLevel.setImageResource(R.mipmap.ic_level_high); break;
            case "6": h.mLevel.setImageResource(R.mipmap.top_left_new); break;
            case "7": h.mLevel.setImageResource(R.mipmap.top_left_recommand); break;
            default : h.mLevel.setImageResource(R.mipmap.ic_level_low); break;
        }
        return view;
    }

    /**
     * Looks up the child views of one inflated row; it is used only during that getView call and
     * is not stored on the view.
     */
    class Holder {
        private ImageView mLevel;
        private TextView mDesc;
        private TextView mFlag;
        private TextView mEvaluatecount;
        private TextView mListencount;
        private TextView mTitle;
        private ImageView mImg;

        public Holder(View v) {
            mLevel = v.findViewById(R.id.adapter_linearclass_cell_level);
            mDesc = v.findViewById(R.id.adapter_linearclass_cell_desc);
            mFlag = v.findViewById(R.id.adapter_linearclass_cell_flag);
            mEvaluatecount = v.findViewById(R.id.adapter_linearclass_cell_evaluatecount);
            mListencount = v.findViewById(R.id.adapter_linearclass_cell_listencount);
            mTitle = v.findViewById(R.id.adapter_linearclass_cell_title);
            mImg = v.findViewById(R.id.adapter_linearclass_cell_img);
        }
    }
}
