package com.normevo.wwbapp.t1main.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播：调用方在两端各放一张重复页（如 [C, A, B, C, A]），
 * 停在第0页时跳到倒数第2页，停在最后一页时跳到第1页，因此不会停在两端。
 */
public class InfiniteSlidePageComponent {
    public ViewPager viewpager;
    private Activity activity;
    private LinearLayout points;
    private List<View> pages = new ArrayList<>();
    private ISlidePageComponent listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int delay = 3000;
    private boolean looping;
    private boolean displayPoint = true;
    private int[] pointMargin = {2, 2, 2, 2};
    private int pointWidth = 7, pointHeight = 7;

    private Runnable loop = new Runnable() {
        @Override
        public void run() {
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
        this.activity = activity;
        FrameLayout frame = new FrameLayout(activity);
        viewpager = new ViewPager(activity);
        frame.addView(viewpager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        points = new LinearLayout(activity);
        points.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        frame.addView(points, lp);
        ((ViewGroup) container).addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    jumpFromEnds();
                }
            }
        });
    }

    public void setDelay(int ms) {
        delay = ms;
    }

    public void setDisplayPointEnable(boolean enable) {
        displayPoint = enable;
        points.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** 单位dp */
    public void setPointMargin(int left, int top, int right, int bottom) {
        pointMargin = new int[]{left, top, right, bottom};
    }

    /** 单位dp */
    public void setPointWidthAndHeight(int width, int height) {
        pointWidth = width;
        pointHeight = height;
    }

    public void setListener(ISlidePageComponent listener) {
        this.listener = listener;
    }

    public void removeAllPages() {
        pages.clear();
        changed();
    }

    public void addPage(int... drawableRes) {
        for (int res : drawableRes) {
            ImageView iv = newPage();
            iv.setImageResource(res);
        }
        changed();
    }

    public void addPage(ArrayList<Picture> pictures) {
        for (Picture p : pictures) {
            ImageView iv = newPage();
            iv.setContentDescription(p.title);
            Glide.with(activity).load(p.url).placeholder(R.mipmap.ic_error).into(iv);
        }
        changed();
    }

    public void startLoop() {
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

    private ImageView newPage() {
        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemLick(v);
            }
        });
        pages.add(iv);
        return iv;
    }

    private void changed() {
        adapter.notifyDataSetChanged();
        if (pages.size() > 2 && viewpager.getCurrentItem() == 0) {
            viewpager.setCurrentItem(1, false);
        }
        points.removeAllViews();
        for (int i = 0; i < realCount(); i++) {
            View dot = new View(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(pointWidth), dp(pointHeight));
            lp.setMargins(dp(pointMargin[0]), dp(pointMargin[1]), dp(pointMargin[2]), dp(pointMargin[3]));
            points.addView(dot, lp);
        }
        points.setVisibility(displayPoint && realCount() > 1 ? View.VISIBLE : View.GONE);
        updatePoints();
    }

    /** 不含两端重复页的页数 */
    private int realCount() {
        return pages.size() > 2 ? pages.size() - 2 : pages.size();
    }

    private void updatePoints() {
        int cur = pages.size() > 2 ? viewpager.getCurrentItem() - 1 : viewpager.getCurrentItem();
        int n = realCount();
        if (n > 0) {
            cur = (cur % n + n) % n;
        }
        for (int i = 0; i < points.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == cur ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            points.getChildAt(i).setBackgroundDrawable(d);
        }
    }

    private void jumpFromEnds() {
        int count = pages.size();
        if (count <= 2) {
            return;
        }
        int cur = viewpager.getCurrentItem();
        if (cur == 0) {
            viewpager.setCurrentItem(count - 2, false);
        } else if (cur == count - 1) {
            viewpager.setCurrentItem(1, false);
        }
    }

    private int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public class Picture {
        public String url;
        public String title;

        public Picture(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    public interface ISlidePageComponent {
        void onPageSelected(int pos);

        void onItemLick(View v);
    }
}
