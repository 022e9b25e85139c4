/*
 * Turns SlidePageComponent into a carousel that advances by itself and wraps around. Pages come in
 * as drawables or Glide-loaded URLs, and each batch goes through pagesChanged, which moves the
 * pager to index 1 when end duplicates exist and redraws the dots. A listener added in the
 * constructor swaps the pager from a duplicate end page to its real twin once scrolling stops, and
 * selectPoint maps pager indices back to dot indices. startLoop and stopLoop drive the advancing
 * runnable through the looping flag and the main-looper Handler, and onDestroy stops it.
 */
package com.normevo.wwbapp.t1main.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.R;

import java.util.ArrayList;

import cn.quavobex.alib.ui.SlidePageComponent;
import cn.quavobex.alib.util.AUtil;

/**
 * 循环轮播：调用方在两端各放一张重复页（如 [C, A, B, C, A]），
 * 停在第0页时跳到倒数第2页，停在最后一页时跳到第1页，因此不会停在两端。
 * 页面、适配器与指示点沿用 SlidePageComponent，这里只加循环、跳转和点的换算。
 */
public class InfiniteSlidePageComponent extends SlidePageComponent {
    private Handler handler = new Handler(Looper.getMainLooper());
    private int delay = 3000;
    private boolean looping;

    /**
     * Each run advances one page and reposts itself after delay ms. The chain ends once stopLoop
     * clears looping and removes the pending post.
     */
    private Runnable loop = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to advance to, so the chain ends without
            // reposting, and startLoop has to be called again after pages are added.
            if (looping && pages.size() > 1) {
                viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                handler.postDelayed(this, delay);
            }
        }
    };

    public InfiniteSlidePageComponent(Activity activity, int containerId) {
        this(activity, activity.findViewById(containerId));
    }

    public InfiniteSlidePageComponent(Activity activity, View container) {
        super(activity, container);
        displayPoint = true;
        pointLeft = pointTop = pointRight = pointBottom = 2;
        pointWidth = pointHeight = 7;
        ((FrameLayout.LayoutParams) pointLayout.getLayoutParams()).bottomMargin = AUtil.dp2px(activity, 8);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The pager jumps only when idle, so the instant setCurrentItem does not cut into
                // a running scroll animation or a drag.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    jumpFromEnds();
                }
            }
        });
    }

    /**
     * Takes effect from the next repost; a post that is already queued keeps the old delay.
     */
    public void setDelay(int ms) {
        delay = ms;
    }

    public void addPage(int... drawableRes) {
        for (int res : drawableRes) {
            putImagePage(null).setImageResource(res);
        }
        pagesChanged();
    }

    public void addPage(ArrayList<Picture> pictures) {
        for (Picture p : pictures) {
            Glide.with((Activity) context).load(p.url).placeholder(R.mipmap.ic_error).into(putImagePage(p.title));
        }
        pagesChanged();
    }

    public void startLoop() {
        // Removing first stops repeated calls from stacking several runnables that would advance
        // faster than delay.
        handler.removeCallbacks(loop);
        looping = true;
        handler.postDelayed(loop, delay);
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(loop);
    }

    public void onDestroy() {
        stopLoop();
        listener = null;
    }

    @Override
    protected void pagesChanged() {
        adapter.notifyDataSetChanged();
        // Example: with [C, A, B, C, A] on index 0, the pager moves to 1 (A) without animation, so
        // the first page shown is a real one. Pages added later do not move a pager that is
        // already past 0.
        if (pages.size() > 2 && viewpager.getCurrentItem() == 0) {
            viewpager.setCurrentItem(1, false);
        }
        refreshPoints();
    }

    /** 不含两端重复页的页数 */
    @Override
    protected int pointCount() {
        // Example: 5 pages give 3 dots, while 2 or fewer pages have no duplicates and get one dot
        // each.
        return pages.size() > 2 ? pages.size() - 2 : pages.size();
    }

    /** 页号换算成不含重复页的点号 */
    @Override
    protected void selectPoint(int position) {
        int cur = pages.size() > 2 ? position - 1 : position;
        int n = pointCount();
        if (n > 0) {
            // Wraps any index into 0..n-1. With 5 pages, position 0 gives -1, which becomes 2 (C),
            // and position 4 gives 3, which becomes 0 (A), matching the images those duplicates
            // show.
            cur = (cur % n + n) % n;
        }
        super.selectPoint(cur);
    }

    private void jumpFromEnds() {
        int count = pages.size();
        if (count <= 2) {
            return;
        }
        int cur = viewpager.getCurrentItem();
        // For [C, A, B, C, A], count is 5: index 0 (C) goes to 3 (real C) and index 4 (A) goes to
        // 1 (real A). The false flag makes the swap instant, so the same image stays on screen.
        if (cur == 0) {
            viewpager.setCurrentItem(count - 2, false);
        } else if (cur == count - 1) {
            viewpager.setCurrentItem(1, false);
        }
    }

    /**
     * Holds the image URL for Glide and the title that is passed to putImagePage.
     */
    public class Picture {
        public String url;
        public String title;

        public Picture(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    public interface ISlidePageComponent extends SlidePageComponent.ISlidePageComponent {
    }
}
