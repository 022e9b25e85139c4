/*
 * Builds a frame holding a ViewPager and a dot row centred at the bottom, then appends it to the
 * container. The pager's adapter reads the pages list directly. Every change to that list goes
 * through pagesChanged, which notifies the adapter and rebuilds the dots. A page change flows from
 * the pager's listener to onPageSelected, which recolours the dots before telling the listener.
 * Setters for dot size, margins and visibility rebuild the dots at once, so they work before or
 * after pages are added.
 */
package cn.quavobex.alib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.quavobex.alib.R;

import java.util.ArrayList;
import java.util.List;

import cn.quavobex.alib.util.AUtil;

/**
 * Pages in a ViewPager placed inside a container, with optional indicator dots at the bottom.
 * Page index = order of addPage. A new component in the same container replaces the previous one.
 */
public class SlidePageComponent {

    /**
     * Callbacks: onItemLick receives the tapped page view itself, and onPageSelected receives the
     * new pager index.
     */
    public interface ISlidePageComponent {
        void onItemLick(View v);

        void onPageSelected(int position);
    }

    // Marks the frame this class adds, so a later component in the same container can replace it.
    protected static final String FRAME_TAG = "alib_slide_page_frame";

    protected Context context;
    protected ViewGroup container;
    protected FrameLayout frame;
    public ViewPager viewpager;
    protected LinearLayout pointLayout;
    /**
     * The adapter's count, pages and positions all come from this list, so a change made without a
     * following pagesChanged leaves the pager out of step.
     */
    protected final List<View> pages = new ArrayList<>();
    protected PagerAdapter adapter;
    protected ISlidePageComponent listener;

    /**
     * Off by default; even when on, the dots show only with two or more pages (see refreshPoints).
     */
    protected boolean displayPoint;
    // dp
    protected int pointLeft = 3, pointTop = 3, pointRight = 3, pointBottom = 3;
    protected int pointWidth = 6, pointHeight = 6;

    public SlidePageComponent(Context context, View container) {
        this.context = context;
        this.container = (ViewGroup) container;
        // Walks backwards so that removing a child does not shift the indexes still to be visited;
        // every tagged frame is removed, not only the first.
        for (int i = this.container.getChildCount() - 1; i >= 0; i--) {
            if (FRAME_TAG.equals(this.container.getChildAt(i).getTag())) {
                this.container.removeViewAt(i);
            }
        }
        frame = new FrameLayout(context);
        frame.setTag(FRAME_TAG);
        viewpager = new ViewPager(context);
        // The pager fills the frame, and the dot row is added after it so it is drawn on top.
        frame.addView(viewpager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden until refreshPoints decides from displayPoint and the page count.
        pointLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        plp.bottomMargin = AUtil.dp2px(context, 6);
        frame.addView(pointLayout, plp);
        this.container.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // createAdapter can be overridden; because it runs inside the constructor, an override
        // runs before the subclass's own field initialisers.
        adapter = createAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SlidePageComponent.this.onPageSelected(position);
            }
        });
    }

    protected PagerAdapter createAdapter() {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check
                // matches them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                View page = pages.get(position);
                // A page may still sit in a parent from an earlier instantiateItem, and addView
                // throws for a child that already has a parent, so it is detached first.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages still in the list keep their current index; removed pages answer
                // POSITION_NONE so the pager destroys them, as happens to every old page after
                // removeAllPages.
                int i = pages.indexOf(object);
                return i < 0 ? POSITION_NONE : i;
            }
        };
    }

    protected void onPageSelected(int position) {
        // Dots are recoloured before the listener hears of the change.
        selectPoint(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    public void addPage(View page) {
        putPage(page);
        pagesChanged();
    }

    /**
     * A page showing the image at url (centre-cropped); title becomes its content description.
     */
    public void addPage(String url, String title) {
        // The image view is added at once, so its page index is fixed now; Glide fills it later
        // and shows the placeholder meanwhile.
        Glide.with(context).load(url).placeholder(R.mipmap.ic_course_default).into(putImagePage(title));
        pagesChanged();
    }

    /**
     * Adds page (a tap reaches the listener) without refreshing the pager; call pagesChanged after.
     */
    protected void putPage(View page) {
        // Setting this replaces any click listener the caller put on the page; the listener is
        // read at tap time, so setListener may be called after pages are added.
        page.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemLick(v);
            }
        });
        pages.add(page);
    }

    /**
     * Adds an empty centre-cropped image page, as putPage, and returns it.
     */
    protected ImageView putImagePage(String title) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setContentDescription(title);
        putPage(iv);
        return iv;
    }

    public void removeAllPages() {
        pages.clear();
        pagesChanged();
    }

    protected void pagesChanged() {
        // The adapter is notified first, so refreshPoints reads the pager's current item after the
        // pager has handled the change.
        adapter.notifyDataSetChanged();
        refreshPoints();
    }

    public void setDisplayPointEnable(boolean enable) {
        displayPoint = enable;
        refreshPoints();
    }

    /**
     * Margins around each dot, in dp.
     */
    public void setPointMargin(int left, int top, int right, int bottom) {
        pointLeft = left;
        pointTop = top;
        pointRight = right;
        pointBottom = bottom;
        refreshPoints();
    }

    /**
     * Dot size in dp.
     */
    public void setPointWidthAndHeight(int width, int height) {
        pointWidth = width;
        pointHeight = height;
        refreshPoints();
    }

    public void setListener(ISlidePageComponent listener) {
        this.listener = listener;
    }

    protected void refreshPoints() {
        pointLayout.removeAllViews();
        int count = pointCount();
        // Example: with displayPoint true and one page the row is GONE, and with three pages it is
        // VISIBLE with three dots; the dots are built even when hidden.
        pointLayout.setVisibility(displayPoint && count > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            // Sizes and margins are converted from dp on each rebuild: with the default 6 dp at
            // density 3.0, each dot is 18 px square with 9 px margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AUtil.dp2px(context, pointWidth), AUtil.dp2px(context, pointHeight));
            lp.setMargins(AUtil.dp2px(context, pointLeft), AUtil.dp2px(context, pointTop), AUtil.dp2px(context, pointRight), AUtil.dp2px(context, pointBottom));
            pointLayout.addView(dot, lp);
        }
        // Restores the highlight that removeAllViews discarded.
        selectPoint(viewpager.getCurrentItem());
    }

    /**
     * Number of dots: one a page.
     */
    protected int pointCount() {
        return pages.size();
    }

    protected void selectPoint(int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            // A new oval is made for each dot on every call; the dot at position is opaque white
            // and the rest are semi-transparent white, and a position with no matching dot
            // highlights none.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            pointLayout.getChildAt(i).setBackground(gd);
        }
    }
}
