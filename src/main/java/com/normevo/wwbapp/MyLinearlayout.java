/*
 * Runs the normal linear layout but catches IndexOutOfBoundsException from it and prints the
 * trace, so that layout pass is abandoned instead of crashing the app.
 */
package com.normevo.wwbapp;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表的LayoutManager：数据源在通知前被改动时，布局不因越界而崩溃
 */
public class MyLinearlayout extends LinearLayoutManager {

    public MyLinearlayout(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
