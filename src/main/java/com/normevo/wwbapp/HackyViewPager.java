/*
 * Wraps both of ViewPager's touch entry points in a catch for IllegalArgumentException; the trace
 * is printed and false is returned, so the event counts as not handled instead of crashing.
 */
package com.normevo.wwbapp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 承载PhotoView的ViewPager：缩放手势时ViewPager可能抛出IllegalArgumentException，这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Not intercepting leaves the gesture with the child view.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
