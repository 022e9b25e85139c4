package com.normevo.wwbapp.t1main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every row of a {@link LinearAdapter} at once (no recycling), for short
 * lists inside scrolling pages and pop-ups.
 */
public class LinearListView extends LinearLayout {

    private LinearAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the adapter and builds its rows.
     */
    public void setAdapter(LinearAdapter adapter) {
        this.adapter = adapter;
        refreshData();
    }

    /**
     * Rebuilds every row from the adapter.
     */
    public void refreshData() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View row = adapter.getView(i);
            // The listener is read at click time, so one set after the rows are built still works.
            row.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(v, adapter.getItem(position), position);
                }
            });
            addView(row);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, Object item, int position);
    }
}
