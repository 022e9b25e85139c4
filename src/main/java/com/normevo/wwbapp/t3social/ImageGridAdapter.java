/*
 * Feeds a grid of post images. Each cell is a fixed-height ImageView, and Glide fills it from a
 * host address joined with the path ImageLoadUtil.load256Image derives from the stored relative
 * path. setList swaps the backing list, and getView reuses recycled cells.
 */
package com.normevo.wwbapp.t3social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.R;

import java.util.ArrayList;

/**
 * 帖子图片九宫格适配器，list中为图片相对路径
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list = new ArrayList<>();
    private int height;

    public ImageGridAdapter(Context context) {
        this.context = context;
        // 100 dp converted to pixels; a density of 3.0 gives 300 px rows.
        height = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    public void setList(ArrayList<String> list) {
        // Null becomes an empty list, so getCount never fails. The caller still has to call
        // notifyDataSetChanged to redraw.
        this.list = list == null ? new ArrayList<String>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are always ImageViews, so a recycled view can be cast and reloaded, and Glide's
        // into replaces any load still pending on it.
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        Glide.with(context)
                .load("https://www.forum-images.example/" + ImageLoadUtil.load256Image(list.get(position)))
                .placeholder(R.mipmap.ic_default_icon)
                .centerCrop()
                .into(iv);
        return iv;
    }
}
