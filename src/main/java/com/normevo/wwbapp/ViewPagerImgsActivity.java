/*
 * Shows a swipeable, zoomable gallery of images passed in as a serialized list, with a caption and
 * a "(current/total)" counter under the pager. createIntent packs the list under the "data" extra,
 * and onCreate reads it back, labels the first image and installs an adapter that builds one
 * PhotoView per position. Each page either loads a non-empty uri through Glide, showing the
 * progress bar until the load ends, or shows the item's drawable resource. Swiping updates the
 * caption and counter, and tapping any image closes the screen with a fade.
 */
package com.normevo.wwbapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quavobex.alib.ui.DefaultActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

/**
 * 查看图片activity
 */
public class ViewPagerImgsActivity extends DefaultActivity {

    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    private MenuItem menuLockItem;
    /**
     * Replaced wholesale by readIntent; the labels, page listener and adapter all index into this
     * list by pager position.
     */
    private ArrayList<ImgsObject> imgsList = new ArrayList<>();
    private TextView name;
    private TextView index;
    private ProgressBar pro;

    /**
     * The list travels as a Serializable extra, so its ImgsObject elements must be serializable,
     * and readIntent reads it back under the same "data" key.
     */
    public static Intent createIntent(Context context, ArrayList<ImgsObject> imgs) {
        Intent intent = new Intent(context, ViewPagerImgsActivity.class);
        intent.putExtra("data", imgs);
        return intent;
    }

    private void readIntent(Intent intent) {
        imgsList = (ArrayList<ImgsObject>) intent.getSerializableExtra("data");
    }

    /**
     * One-based start page, static and so shared by every instance; onCreate opens item
     * currentIndex - 1, so the default of 1 opens the first image.
     */
    public static int currentIndex = 1;// 当前页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list must be loaded before the labels below read element 0; an empty or missing list
        // makes that read throw.
        readIntent(getIntent());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        name = (TextView) findViewById(R.id.bottom_name);
        index = (TextView) findViewById(R.id.bottom_index);
        pro = (ProgressBar) findViewById(R.id.pro_bar);
        name.setText(imgsList.get(0).name);
        // The counter is one-based: a list of 4 images starts as "(1/4)".
        index.setText("(1/" + imgsList.size() + ")");
        Glide.get(this).clearMemory();
        mViewPager.setAdapter(new SamplePagerAdapter());

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting position 2 of 5 shows the third caption and
                // "(3/5)".
                name.setText(imgsList.get(position).name);
                index.setText("(" + (position + 1) + "/" + imgsList.size() + ")");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With currentIndex 3 the pager opens on item 2, the third image.
        mViewPager.setCurrentItem(currentIndex - 1);
    }

    /**
     * Fills a fresh DisplayMetrics from the activity window's default display, giving the screen
     * size in pixels.
     */
    public static DisplayMetrics getDisplayMetrics(Activity cxt) {
        DisplayMetrics dm = new DisplayMetrics();
        cxt.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imgsList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // overridePendingTransition right after finish replaces the default closing
                    // animation with a fade.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            // A non-empty uri takes priority; only items without one fall back to their drawbleRes
            // resource id.
            if (!TextUtils.isEmpty(imgsList.get(position).uri)) {
                pro.setVisibility(View.VISIBLE);
                // Requests at most half the screen in each dimension, e.g. 540x960 on a 1080x1920
                // display, and RESULT caches that resized image on disk rather than the source.
                Glide.with(container.getContext())
                        .load(imgsList.get(position).uri)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .crossFade()
                        .override(getDisplayMetrics(ViewPagerImgsActivity.this).widthPixels / 2, getDisplayMetrics(ViewPagerImgsActivity.this).heightPixels / 2)
                        .into(new GlideDrawableImageViewTarget(photoView) {
                            // Success and failure both hide the progress bar, after the superclass
                            // has set the loaded or error drawable.
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                                pro.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                pro.setVisibility(View.GONE);
                            }
                        });
            } else {
                photoView.setImageResource(imgsList.get(position).drawbleRes);
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView photoView = (PhotoView) object;
            if (photoView != null) {
                // Clearing cancels any load still running for this view before it leaves the
                // pager, so a late result is not delivered to it.
                Glide.clear(photoView);
                container.removeView(photoView);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the same view it added to the container.
            return view == object;
        }
    }


}
