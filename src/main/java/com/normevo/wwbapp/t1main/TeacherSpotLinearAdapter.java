/*
 * Builds item views for a LinearAdapter from a list of activity entries. Each view is a newly
 * inflated cell whose image Glide loads from the entry's icon, with rounded corners and a default
 * course picture if loading fails.
 */
package com.normevo.wwbapp.t1main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexTutorDetail;
import com.normevo.wwbapp.t1main.view.LinearAdapter;

import java.util.ArrayList;

@Deprecated
public class TeacherSpotLinearAdapter implements LinearAdapter {
    private Context context;
    private ArrayList<RequesterIndexTutorDetail.ListaActivity> list;
    private GlideRoundTransform grt;

    public TeacherSpotLinearAdapter(Context context) {
        this.context = context;
        // One rounded transform is built here and reused for every image.
        grt = new GlideRoundTransform(context, 5);
    }

    public void setList(ArrayList<RequesterIndexTutorDetail.ListaActivity> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // If no list has been set, the count is zero.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check here, so callers must pass a position below getCount.
        return list.get(position);
    }

    @Override
    public View getView(int position) {
        // A new view is inflated on every call, with no parent and no reuse of earlier views.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_teacherspot_cell, null);
        ImageView mImage = (ImageView) view.findViewById(R.id.adapter_teacherspot_img);
        Glide.with(context)
                .load("https://www.media-host.example/" + ImageLoadUtil.load512Image(list.get(position).iconFileId))
                .transform(grt)
                .error(R.mipmap.ic_course_default)
                .into(mImage);
        return view;
    }
}
