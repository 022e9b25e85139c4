/*
 * A grid that reports its full content height, so a surrounding scroll view does the scrolling
 * instead of the grid.
 */
package com.normevo.wwbapp.t3social;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在滚动页面里的GridView，展开全部高度
 */
public class ImageGridView extends GridView {

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the huge AT_MOST bound within the size bits of a MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
