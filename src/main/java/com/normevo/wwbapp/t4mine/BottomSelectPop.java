/*
 * Builds one tappable text row per string into the pop-up's list container, plus a cancel row that
 * dismisses it. Each row reads the listener field at tap time, so setListener may come after
 * construction. show anchors the pop-up to the bottom of the activity's decor view, so the Context
 * passed in has to be an Activity.
 */
package com.normevo.wwbapp.t4mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normevo.wwbapp.R;

import java.util.ArrayList;

/**
 * Bottom pop-up listing the given options and a cancel row. A tap on an option is handed to the
 * listener; the caller dismisses the pop-up when it is done with it.
 */
public class BottomSelectPop extends PopupWindow {
    private Context context;
    private OnPopSelectListener listener;

    public BottomSelectPop(Context context, ArrayList<String> list) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_bottom_select, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background, even a transparent one, lets outside touches dismiss the window on older
        // Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setFocusable(true);
        setOutsideTouchable(true);
        LinearLayout items = (LinearLayout) view.findViewById(R.id.pop_bottom_select_list);
        for (final String s : list) {
            // Inflated with the container as parent but not attached, so the row keeps the layout
            // params from its XML, and addView below attaches it.
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.adapter_bottom_select_cell, items, false);
            item.setText(s);
            item.setOnClickListener(v -> {
                // The listener gets the option text, so two equal strings give the same value. The
                // pop-up stays open after the tap.
                if (listener != null) listener.OnYes(s);
            });
            items.addView(item);
        }
        view.findViewById(R.id.pop_bottom_select_cancel).setOnClickListener(v -> dismiss());
    }

    public void setListener(OnPopSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface OnPopSelectListener {
        void OnYes(String selected);
    }
}
