package com.normevo.wwbapp.t1main.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages beside the current one shrink and fade a little, so with a negative page margin the
 * neighbouring cards show behind the centred one.
 */
public class DepthTransformation implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centred page and -1/1 for its neighbours.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
