/*
 * Builds a home-screen block of three course categories fetched in a single list request, and
 * sends taps on it to category-list or course-detail screens. initData and refreshData both call
 * asyncList, whose callback stores the first three returned categories in the three data fields
 * and fills three FrameLayout containers. The first and third categories get a swiping carousel
 * with a page counter from createViewPagerContent, and the second gets a grid of up to four cards
 * from createStarContent. Taps open ClassListActivity with category extras or CourseDetailActivity
 * with a course id and type 1. Views found in initComp must exist before initListener or the
 * request callback runs.
 */
package com.normevo.wwbapp.t1main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.BaseComponent;
import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexList;
import com.normevo.wwbapp.t1main.view.DepthTransformation;
import com.normevo.wwbapp.t2class.ClassListActivity;
import com.normevo.wwbapp.t2class.CourseDetailActivity;

import java.util.ArrayList;

/**
 * Component for the video section of the home screen; the base class supplies the activity and
 * fragment fields and calls findViewById against the layout named by onCreate.
 */
public class VideoComponent extends BaseComponent{

    /**
     * Categories taken from positions 0, 2 and 1 of the response list (music, spot, star). Each
     * stays null until the first successful response, so the "more" buttons do nothing before
     * that.
     */
    private  RequesterIndexList.IndexList musicData;
    private  RequesterIndexList.IndexList spotData;
    private  RequesterIndexList.IndexList starData;

    /**
     * Views for the music category: the container that gets the carousel, its icon and title, and
     * the "more" text that opens the full category list.
     */
    private FrameLayout mMusicContent;
    private ImageView mMusicIcon;
    private TextView mMusicTitle;
    private TextView mMusicMore;

    private FrameLayout mStarContent;
    private ImageView mStarIcon;
    private TextView mStarTitle;
    private ImageView mStarMore;

    private FrameLayout mSpotContent;
    private ImageView mSpotIcon;
    private TextView mSpotTitle;
    private ImageView mSpotMore;

    /**
     * Crop transform shared by every carousel page load; it is created once in initComp so each
     * page does not allocate its own.
     */
    private CenterCrop centerCrop;

    public VideoComponent(Activity activity) {
        super(activity);
    }

    /**
     * Gives the base class the layout to inflate; the ids looked up in initComp must all exist in
     * it.
     */
    @Override
    public int onCreate() {
        return R.layout.layout_video;
    }

    /**
     * Caches the twelve header views and the crop transform; it must run before initListener and
     * before any request callback, since both dereference these fields without null checks.
     */
    @Override
    public void initComp() {
        mMusicContent = (FrameLayout) findViewById(R.id.comp_video_musiccontent);
        mMusicIcon = (ImageView) findViewById(R.id.comp_video_musicicon);
        mMusicTitle = (TextView) findViewById(R.id.comp_video_musictitle);
        mMusicMore = (TextView) findViewById(R.id.comp_video_musicmore);

        mStarContent = (FrameLayout) findViewById(R.id.comp_video_starcontent);
        mStarIcon = (ImageView) findViewById(R.id.comp_video_staricon);
        mStarTitle = (TextView) findViewById(R.id.comp_video_startitle);
        mStarMore = (ImageView) findViewById(R.id.comp_video_starmore);

        mSpotContent = (FrameLayout) findViewById(R.id.comp_video_spotcontent);
        mSpotIcon = (ImageView) findViewById(R.id.comp_video_spoticon);
        mSpotTitle = (TextView) findViewById(R.id.comp_video_spottitle);
        mSpotMore = (ImageView) findViewById(R.id.comp_video_spotmore);

        centerCrop = new CenterCrop(activity);
    }

    /**
     * Wires the three "more" buttons to the category list screen, each passing the name and id of
     * its own category. The buttons read the data fields when tapped, so after a refresh they use
     * the newest categories.
     */
    @Override
    public void initListener() {
        mMusicMore.setOnClickListener(view -> {
            if(musicData!=null) {
                Intent i = new Intent(activity, ClassListActivity.class);
                i.putExtra("category_name", musicData.categoryName);
                i.putExtra("category_id", musicData.id);
                activity.startActivity(i);
            }
        });
        mStarMore.setOnClickListener(view -> {
            if(starData!=null) {
                Intent i = new Intent(activity, ClassListActivity.class);
                i.putExtra("category_name", starData.categoryName);
                i.putExtra("category_id", starData.id);
                activity.startActivity(i);
            }
        });
        mSpotMore.setOnClickListener(view -> {
            if(spotData!=null) {
                Intent i = new Intent(activity, ClassListActivity.class);
                i.putExtra("category_name", spotData.categoryName);
                i.putExtra("category_id", spotData.id);
                activity.startActivity(i);
            }
        });
    }

    /**
     * The first load is just a call to asyncList; refreshData calls the same method later.
     */
    @Override
    public void initData() {
        asyncList();
    }

    /**
     * Requests the first page of the index list and, on success, rebuilds the three category
     * blocks. A null response or a header with success false leaves the current views and data
     * unchanged.
     */
    public void asyncList() {
        RequesterIndexList req = new RequesterIndexList();
        RequesterIndexList.Params p = req.new Params();
        // Asks for page 1 with a page size of 5; the star grid later keeps at most three of the
        // returned courses.
        p.pageSize = 5;
        p.page = 1;
        // Reads the token from the stored login result, so a login response with a body must
        // already be held by the application before this runs.
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(new IRequester() {
            @Override
            public void callback(Object response) {
                if (response != null) {
                    // The response must be of the RequesterIndexList.Response type; any other
                    // object would fail this cast.
                    RequesterIndexList.Response res = (RequesterIndexList.Response) response;
                    if (res.header.success) {
                        // Precondition: the response list has at least three categories in a fixed
                        // order (music, star, spot); a shorter list throws
                        // IndexOutOfBoundsException here before any view changes.
                        musicData = res.body.indexList.get(0);
                        starData = res.body.indexList.get(1);
                        spotData = res.body.indexList.get(2);

                        mMusicTitle.setText(musicData.categoryName);
                        // Old content is removed only when the new category has courses. An empty
                        // list updates the title but leaves the previous carousel or grid, or the
                        // layout's default content, in place.
                        if(musicData.list.size()>0) {
                            mMusicContent.removeAllViews();
                            mMusicContent.addView(createViewPagerContent(musicData));
                        }
                        mStarTitle.setText(starData.categoryName);
                        if(starData.list.size()>0) {
                            mStarContent.removeAllViews();
                            mStarContent.addView(createStarContent(starData));
                        }
                        mSpotTitle.setText(spotData.categoryName);
                        if(spotData.list.size()>0) {
                            mSpotContent.removeAllViews();
                            mSpotContent.addView(createViewPagerContent(spotData));
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one carousel cell: a ViewPager with a page per course plus a "current/total" counter.
     * Page views are built once up front, and the adapter reattaches them by position rather than
     * inflating new ones.
     */
    private View createViewPagerContent(RequesterIndexList.IndexList indexList) {
        View v = LayoutInflater.from(activity).inflate(R.layout.home_music_cell, null);

        TextView mNumber = (TextView) v.findViewById(R.id.home_music_cell_number);
        ViewPager mViewpager = (ViewPager) v.findViewById(R.id.home_music_cell_viewPager);

        // Holds one prebuilt page view per course, in list order; the adapter reads it by
        // position, so its size must match indexList.list.size(), which getCount returns.
        ArrayList<View> pageList = new ArrayList<>();

        // The page object is the page view itself, which is why isViewFromObject compares by
        // identity.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return indexList.list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Removes the same prebuilt view that instantiateItem added, so it can be added again
            // when the user scrolls back.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageList.get(position));
            }

            // Fills the prebuilt page each time it is attached, reloading the image and resetting
            // the title and level badge from the course at that position.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pageList.get(position);

                ImageView img = (ImageView) page.findViewById(R.id.home_music_item_img);
                // Glide.with(fragment) is only reached while the fragment is added; otherwise the
                // image is left as the view already has it.
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(indexList.list.get(position).iconFileId))
                            .transform(centerCrop, new GlideRoundTransform(activity, 20))
                            .error(R.mipmap.ic_course_default)
                            .into(img);
                }

                TextView title = (TextView) page.findViewById(R.id.home_music_item_title);
                title.setText(indexList.list.get(position).title);

                ImageView leavel = (ImageView) page.findViewById(R.id.home_music_item_level);
                // Same level-to-badge mapping as setCourseLevel: "1", "2", "3" give low, mid and
                // high badges, "6" and "7" give the new and recommended corner badges, anything
                // else falls back to low. A null level throws NullPointerException from the String
                // switch.
                switch (indexList.list.get(position).courseLevel){
                    case "1":
                        leavel.setImageResource(R.mipmap.ic_level_low);
                        break;
                    case "2":
                        leavel.setImageResource(R.mipmap.ic_level_mid);
                        break;
                    case "3":
                        leavel.setImageResource(R.mipmap.ic_level_high);
                        break;
                    case "6":
                        leavel.setImageResource(R.mipmap.top_left_new);
                        break;
                    case "7":
                        leavel.setImageResource(R.mipmap.top_left_recommand);
                        break;
                    default:
                        leavel.setImageResource(R.mipmap.ic_level_low);
                        break;
                }

                container.addView(page);
                return page;
            }
        };
        // Keeps up to three pages on each side of the current one attached, so with the page size
        // of 5 most or all pages stay in the pager.
        mViewpager.setOffscreenPageLimit(3);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Narrows the pager to the screen width minus 36 dp. For example, a 1080 px wide screen
        // with density 3 gives 1080 - 108 = 972 px.
        int pagerWidth = (int) (dm.widthPixels - 36 * dm.density);
        ViewGroup.LayoutParams lp = mViewpager.getLayoutParams();
        // A freshly inflated cell may not have layout params on the pager, in which case new ones
        // are made with the computed width and wrap-content height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = pagerWidth;
        }
        mViewpager.setLayoutParams(lp);

        // A negative page margin pulls neighbouring pages over the current one so their edges
        // show. On the same 1080 px, density-3 screen it is -(108 + 30) = -138 px.
        mViewpager.setPageMargin((int) -(dm.widthPixels / 10 + 10 * dm.density));
        // Passing true draws pages in reverse order, which the depth transform relies on so the
        // page in front is drawn last.
        mViewpager.setPageTransformer(true, new DepthTransformation());

        // The adapter is set before pageList is filled below; instantiateItem reads pageList by
        // position, so every page view must exist before the pager first asks for a page.
        mViewpager.setAdapter(adapter);

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the zero-based position to a one-based counter: selecting position 2 of
                // 5 courses shows "3/5".
                mNumber.setText((position + 1) + "/" + indexList.list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each call builds a new cell with its own list, so this only matters if the list already
        // has views.
        pageList.clear();// 清除之前数据
        for (RequesterIndexList.List course : indexList.list) {
            View view = LayoutInflater.from(activity).inflate(R.layout.home_music_item, null );

            // Each page opens the detail screen for its own course, which the lambda captures from
            // the loop variable; type 1 is the same value toClassDetail sends.
            view.setOnClickListener(view1 -> {
                Intent intent = new Intent(activity, CourseDetailActivity.class);
                intent.putExtra("courseID", course.id);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
            });
            pageList.add(view);
        }

        // Sets the counter for the first page, because onPageSelected does not fire for the
        // initial position.
        mNumber.setText(1 + "/" + pageList.size());

        return v;
    }

    /**
     * Builds the grid cell for the second category. It trims the course list to three, hides all
     * four card slots, then shows and fills the slots that match the remaining count. It also sets
     * up the tap targets that depend on that count.
     */
    private View createStarContent(RequesterIndexList.IndexList indexList) {
        // keep only the first three courses
        if(indexList.list.size()>3){
            // The index stays at 3, so each removal shifts the next course into slot 3 and removes
            // it in turn. A list of 5 goes to 4 and then 3, and the loop stops. The caller's list
            // is changed too, so starData keeps only three courses afterwards.
            int i = 3;
            while(i < indexList.list.size()){
                indexList.list.remove(i);
                i--;
                i++;
            }
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.home_hotclass_cell, null);

        TextView mFlag3 = (TextView) v.findViewById(R.id.home_hotclass_cell_flag3);
        TextView mEvaluatecount3 = (TextView) v.findViewById(R.id.home_hotclass_cell_evaluatecount3);
        TextView mListencount3 = (TextView) v.findViewById(R.id.home_hotclass_cell_listencount3);
        TextView mTitle3 = (TextView) v.findViewById(R.id.home_hotclass_cell_title3);
        ImageView mImg3 = (ImageView) v.findViewById(R.id.home_hotclass_item_img3);
        LinearLayout mItem3 = (LinearLayout) v.findViewById(R.id.home_hotclass_item3);

        TextView mFlag2 = (TextView) v.findViewById(R.id.home_hotclass_cell_flag2);
        TextView mEvaluatecount2 = (TextView) v.findViewById(R.id.home_hotclass_cell_evaluatecount2);
        TextView mListencount2 = (TextView) v.findViewById(R.id.home_hotclass_cell_listencount2);
        TextView mTitle2 = (TextView) v.findViewById(R.id.home_hotclass_cell_title2);
        ImageView mImg2 = (ImageView) v.findViewById(R.id.home_hotclass_item_img2);
        LinearLayout mItem2 = (LinearLayout) v.findViewById(R.id.home_hotclass_item2);

        TextView mFlag1 = (TextView) v.findViewById(R.id.home_hotclass_cell_flag1);
        TextView mEvaluatecount1 = (TextView) v.findViewById(R.id.home_hotclass_cell_evaluatecount1);
        TextView mListencount1 = (TextView) v.findViewById(R.id.home_hotclass_cell_listencount1);
        TextView mTitle1 = (TextView) v.findViewById(R.id.home_hotclass_cell_title1);
        ImageView mImg1 = (ImageView) v.findViewById(R.id.home_hotclass_item_img1);
        LinearLayout mItem1 = (LinearLayout) v.findViewById(R.id.home_hotclass_item1);

        TextView mFlag4 = (TextView) v.findViewById(R.id.home_hotclass_cell_flag4);
        TextView mEvaluatecount4 = (TextView) v.findViewById(R.id.home_hotclass_cell_evaluatecount4);
        TextView mListencount4 = (TextView) v.findViewById(R.id.home_hotclass_cell_listencount4);
        TextView mTitle4 = (TextView) v.findViewById(R.id.home_hotclass_cell_title4);
        ImageView mImg4 = (ImageView) v.findViewById(R.id.home_hotclass_item_img4);
        ImageView mLevel1 = (ImageView) v.findViewById(R.id.home_hotclass_item_level1);
        ImageView mLevel2 = (ImageView) v.findViewById(R.id.home_hotclass_item_level2);
        ImageView mLevel3 = (ImageView) v.findViewById(R.id.home_hotclass_item_level3);
        ImageView mLevel4 = (ImageView) v.findViewById(R.id.home_hotclass_item_level4);
        LinearLayout mItem4 = (LinearLayout) v.findViewById(R.id.home_hotclass_item4);

        // Listeners are set on all four slots, including hidden ones. They read the trimmed list
        // when tapped, and a tap on a slot with no matching course would fail with
        // IndexOutOfBoundsException.
        mItem1.setOnClickListener(view -> {
            toClassDetail(indexList.list.get(0).id);
        } );
        mItem2.setOnClickListener(view -> {
            toClassDetail(indexList.list.get(1).id);
        } );
        // With exactly three courses the grid shows slots 1, 3 and 4, so slot 3 holds the second
        // course (index 1) and slot 4 the third (index 2). Other counts map slots straight to
        // indexes.
        mItem3.setOnClickListener(view -> {
            if(indexList.list.size()==3){
                toClassDetail(indexList.list.get(1).id);
            }else {
                toClassDetail(indexList.list.get(2).id);
            }
        } );
        mItem4.setOnClickListener(view -> {
            if(indexList.list.size()==3){
                toClassDetail(indexList.list.get(2).id);
            }else {
                toClassDetail(indexList.list.get(3).id);
            }
        } );

        // Members never see price flags. The per-course branches below only ever hide flags or
        // change their text and background, never make them visible, so these GONE settings hold
        // for the whole cell.
        if(((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
            mFlag1.setVisibility(View.GONE);
            mFlag2.setVisibility(View.GONE);
            mFlag3.setVisibility(View.GONE);
            mFlag4.setVisibility(View.GONE);
        }

        // Rounding of 10 is used here, against 20 for the carousel pages; this local crop
        // transform shadows the field of the same name.
        GlideRoundTransform grt = new GlideRoundTransform(activity, 10);
        CenterCrop centerCrop = new CenterCrop(activity);
        // Every slot starts hidden so the switch only has to reveal the ones used; with an empty
        // list the whole grid stays blank.
        mItem1.setVisibility(View.GONE);
        mItem2.setVisibility(View.GONE);
        mItem3.setVisibility(View.GONE);
        mItem4.setVisibility(View.GONE);
        switch (indexList.list.size()){
            case 0:
                break;
            // A single course fills slot 1 alone, with its image forced to a fixed 135 dp height
            // across the full width.
            case 1:
                RequesterIndexList.List course11 = indexList.list.get(0);
                mItem1.setVisibility(View.VISIBLE);
                // Converts 135 dp to pixels with rounding, using the system display metrics. At
                // density 3 this is 405 + 0.5 = 405.5, which truncates to 405 px.
                int h= (int) (135 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
                FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,h);
                mImg1.setLayoutParams(layoutParams);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course11.iconFileId))
                            .transform(grt, centerCrop)
                            .skipMemoryCache(true)//先不使用缓存
                            .error(R.mipmap.ic_course_default)
                            .into(mImg1);
                }
                mTitle1.setText(course11.title);
                mListencount1.setText(course11.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course11.commentsCount));
                // Shows the "付费" (paid) flag only when isFreeCharge is exactly "1" and the user is
                // not a member; any other value hides the flag. A null isFreeCharge throws
                // NullPointerException here.
                if(!course11.isFreeCharge.equals("1") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag1.setVisibility(View.GONE);
                }else{
                    mFlag1.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag1.setText("付费");
                }
                setCourseLevel(mLevel1, course11.courseLevel);

                break;
            // Two courses fill slots 1 and 2 side by side, and slot 1 keeps its height from the
            // layout.
            case 2:

                mItem1.setVisibility(View.VISIBLE);
                mItem2.setVisibility(View.VISIBLE);

                RequesterIndexList.List course21 = indexList.list.get(0);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course21.iconFileId))
                            .transform(centerCrop, grt)
                            .skipMemoryCache(true)//先不使用缓存
                            .error(R.mipmap.ic_course_default)
                            .into(mImg1);
                }

                mTitle1.setText(course21.title);
                mListencount1.setText(course21.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course21.commentsCount));
                if(!course21.isFreeCharge.equals("1") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag1.setVisibility(View.GONE);
                }else{
                    mFlag1.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag1.setText("付费");
                }
                setCourseLevel(mLevel1, course21.courseLevel);

                RequesterIndexList.List course22 = indexList.list.get(1);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course22.iconFileId))
                            .transform(centerCrop, grt)
                            .skipMemoryCache(true)//先不使用缓存
                            .error(R.mipmap.ic_course_default)
                            .into(mImg2);
                }
                mTitle2.setText(course22.title);
                mListencount2.setText(course22.falsePlayCount);
                mEvaluatecount2.setText(getCommentsCount(course22.commentsCount));
                if(!course22.isFreeCharge.equals("1") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag2.setVisibility(View.GONE);
                }else{
                    mFlag2.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag2.setText("付费");
                }
                setCourseLevel(mLevel2, course22.courseLevel);
                break;
            // Three courses fill the large slot 1 with the first course and slots 3 and 4 with the
            // next two, leaving slot 2 hidden; this matches the index mapping in the slot 3 and
            // slot 4 listeners.
            case 3:
                mItem1.setVisibility(View.VISIBLE);
                mItem3.setVisibility(View.VISIBLE);
                mItem4.setVisibility(View.VISIBLE);

                // Same 135 dp fixed image height as the single-course case, so the large card
                // matches in both layouts.
                int v3= (int) (135 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
                FrameLayout.LayoutParams layoutParams3 =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,v3);
                mImg1.setLayoutParams(layoutParams3);
                RequesterIndexList.List course31 = indexList.list.get(0);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course31.iconFileId))
                            .transform(centerCrop, grt)
                            .skipMemoryCache(true)//先不使用缓存
                            .error(R.mipmap.ic_course_default)
                            .into(mImg1);
                }

                mTitle1.setText(course31.title);
                mListencount1.setText(course31.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course31.commentsCount));
                if(!course31.isFreeCharge.equals("1") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag1.setVisibility(View.GONE);
                }else{
                    mFlag1.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag1.setText("付费");
                }
                setCourseLevel(mLevel1, course31.courseLevel);

                RequesterIndexList.List course32 = indexList.list.get(1);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course32.iconFileId))
                            .transform(centerCrop, grt)
                            .skipMemoryCache(true)//先不使用缓存
                            .error(R.mipmap.ic_course_default)
                            .into(mImg3);
                }
                mTitle3.setText(course32.title);
                mListencount3.setText(course32.falsePlayCount);
                mEvaluatecount3.setText(getCommentsCount(course32.commentsCount));
                if(!course32.isFreeCharge.equals("1") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag3.setVisibility(View.GONE);
                }else{
                    mFlag3.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag3.setText("付费");
                }
                setCourseLevel(mLevel3, course32.courseLevel);

                RequesterIndexList.List course33 = indexList.list.get(2);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course33.iconFileId))
                            .transform(centerCrop, grt)
                            .skipMemoryCache(true)//先不使用缓存
                            .error(R.mipmap.ic_course_default)
                            .into(mImg4);
                }
                mTitle4.setText(course33.title);
                mListencount4.setText(course33.falsePlayCount);
                mEvaluatecount4.setText(getCommentsCount(course33.commentsCount));
                if(!course33.isFreeCharge.equals("1") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag4.setVisibility(View.GONE);
                }else{
                    mFlag4.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag4.setText("付费");
                }
                setCourseLevel(mLevel4, course33.courseLevel);
                break;
            // For four or more courses all four slots show, in index order, and the flag uses
            // three labels instead of a show-or-hide choice.
            default:
                mItem1.setVisibility(View.VISIBLE);
                mItem2.setVisibility(View.VISIBLE);
                mItem3.setVisibility(View.VISIBLE);
                mItem4.setVisibility(View.VISIBLE);

                RequesterIndexList.List course41 = indexList.list.get(0);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course41.iconFileId))
                            .transform(centerCrop, grt)
                            .error(R.mipmap.ic_course_default)
                            .into(mImg1);
                }

                mTitle1.setText(course41.title);
                mListencount1.setText(course41.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course41.commentsCount));
                // "0" or member status gives the yellow "免费" (free) label; for members the text
                // changes but the flag stays hidden from the earlier member check.
                if(course41.isFreeCharge.equals("0") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag1.setText("免费");
                    mFlag1.setBackgroundResource(R.drawable.bg_home_star_yellow);
                }else{
                    mFlag1.setBackgroundResource(R.drawable.bg_home_star_flag);
                    // Non-member, non-"0" values give "付费" (paid) for "1" and "限免" (limited-time
                    // free) for any other value.
                    mFlag1.setText(course41.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel1, course41.courseLevel);

                RequesterIndexList.List course42 = indexList.list.get(1);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course42.iconFileId))
                            .transform(centerCrop, grt)
                            .error(R.mipmap.ic_course_default)
                            .into(mImg2);
                }

                mTitle2.setText(course42.title);
                mListencount2.setText(course42.falsePlayCount);
                mEvaluatecount2.setText(getCommentsCount(course42.commentsCount));
                if(course42.isFreeCharge.equals("0") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag2.setText("免费");
                    mFlag2.setBackgroundResource(R.drawable.bg_home_star_yellow);
                }else{
                    mFlag2.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag2.setText(course42.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel2, course42.courseLevel);

                RequesterIndexList.List course43 = indexList.list.get(2);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course43.iconFileId))
                            .transform(centerCrop, grt)
                            .error(R.mipmap.ic_course_default)
                            .into(mImg3);
                }

                mTitle3.setText(course43.title);
                mListencount3.setText(course43.falsePlayCount);
                mEvaluatecount3.setText(getCommentsCount(course43.commentsCount));
                if(course43.isFreeCharge.equals("0") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag3.setText("免费");
                    mFlag3.setBackgroundResource(R.drawable.bg_home_star_yellow);
                }else{
                    mFlag3.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag3.setText(course43.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel3, course43.courseLevel);

                RequesterIndexList.List course44 = indexList.list.get(3);
                if(fragment.isAdded()) {
                    Glide.with(fragment)
                            .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(course44.iconFileId))
                            .transform(centerCrop, grt)
                            .error(R.mipmap.ic_course_default)
                            .into(mImg4);
                }

                mTitle4.setText(course44.title);
                mListencount4.setText(course44.falsePlayCount);
                mEvaluatecount4.setText(getCommentsCount(course44.commentsCount));
                if(course44.isFreeCharge.equals("0") || ((NavitationApplication) activity.getApplication()).getResLogin().body.isMember) {
                    mFlag4.setText("免费");
                    mFlag4.setBackgroundResource(R.drawable.bg_home_star_yellow);
                }else{
                    mFlag4.setBackgroundResource(R.drawable.bg_home_star_flag);
                    mFlag4.setText(course44.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel4, course44.courseLevel);
                break;
        }
        return v;
    }

    /**
     * Shows the badge for a level code on the given image view; codes outside "1", "2", "3", "6"
     * and "7" get the low-level badge, and null throws NullPointerException.
     */
    public void setCourseLevel(ImageView iv, String level){
        switch (level){
            case "1":
                iv.setImageResource(R.mipmap.ic_level_low);
                break;
            case "2":
                iv.setImageResource(R.mipmap.ic_level_mid);
                break;
            case "3":
                iv.setImageResource(R.mipmap.ic_level_high);
                break;
            case "6":
                iv.setImageResource(R.mipmap.top_left_new);
                break;
            case "7":
                iv.setImageResource(R.mipmap.top_left_recommand);
                break;
            default:
                iv.setImageResource(R.mipmap.ic_level_low);
                break;
        }
    }

    /**
     * Turns a null, empty or whitespace-only comment count into "0" so the label is never blank.
     * Other strings are returned as they are, untrimmed, so " 12 " stays " 12 ".
     */
    public String getCommentsCount(String count){
        if(count==null || count.trim().equals("")) {
            return "0";
        } else {
            return count;
        }
    }

    /**
     * Opens the course detail screen for one course id with type 1, the same extras the carousel
     * pages send.
     */
    public void toClassDetail(String id){
        Intent intent = new Intent(activity, CourseDetailActivity.class);
        intent.putExtra("courseID", id);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    /**
     * Runs the same request as the first load; when it succeeds, the data fields are replaced and
     * non-empty categories are rebuilt.
     */
    public  void refreshData() {
        //刷新
        asyncList();
    }
}
