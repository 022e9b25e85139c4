/*
 * Shows up to four courses from a list in four fixed card slots of one row view, and opens the
 * course detail screen when a visible card is tapped. The constructor looks up every slot's views
 * and attaches the click handlers. setCourseList swaps in the data; setData then hides every slot
 * and shows and fills the ones that fit the list size. Each filled card gets a Glide image with a
 * center crop and rounded corners, a title, a play count, a comment count, a charge flag and a
 * level badge. Click handlers read courseList at tap time, so their slot-to-index mapping must
 * match the layout setData picks.
 */
package com.normevo.wwbapp.t1main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexList;
import com.normevo.wwbapp.t2class.CourseDetailActivity;

import java.util.ArrayList;

// 已废弃
@Deprecated
public class CourseHolder extends BaseViewHolder {
    /**
     * Starts empty, so calling setData before setCourseList hides all four slots. The click
     * handlers read this field when tapped, not when they are attached, so they always use the
     * latest list.
     */
    private ArrayList<RequesterIndexList.List> courseList = new ArrayList<>();
    private Context context;

    private TextView mFlag3;
    private TextView mEvaluatecount3;
    private TextView mListencount3;
    private TextView mTitle3;
    private ImageView mImg3;
    private LinearLayout mItem3;
    private TextView mFlag2;
    private TextView mEvaluatecount2;
    private TextView mListencount2;
    private TextView mTitle2;
    private ImageView mImg2;
    private LinearLayout mItem2;
    private TextView mFlag1;
    private TextView mEvaluatecount1;
    private TextView mListencount1;
    private TextView mTitle1;
    private ImageView mImg1;
    private LinearLayout mItem1;
    private TextView mFlag4;
    private TextView mEvaluatecount4;
    private TextView mListencount4;
    private TextView mTitle4;
    private ImageView mImg4;
    private LinearLayout mItem4;
    /**
     * Created once per holder and shared by every Glide request in setData. It crops the image to
     * fill the view before the rounded-corner transform runs.
     */
    private CenterCrop centerCrop;
    private ImageView mLevel1;
    private ImageView mLevel2;
    private ImageView mLevel3;
    private ImageView mLevel4;
    /**
     * Rounded-corner transform, built with a value of 10 in the constructor. It is applied after
     * centerCrop on every card image.
     */
    private GlideRoundTransform grt;
    /**
     * Every view ID is looked up once here, so the item layout must contain all four slots' views
     * even when setData shows fewer. A missing ID leaves its field null, and the first later use
     * of that field throws.
     */
    public CourseHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        // Built before any image load so that setData can reuse one instance for all slots.
        grt=new GlideRoundTransform(context, 10);
        centerCrop =new CenterCrop(context);
        mFlag3 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_flag3);
        mEvaluatecount3 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_evaluatecount3);
        mListencount3 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_listencount3);
        mTitle3 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_title3);
        mImg3 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_img3);
        mItem3 = (LinearLayout) itemView.findViewById(R.id.home_hotclass_item3);
        mFlag2 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_flag2);
        mEvaluatecount2 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_evaluatecount2);
        mListencount2 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_listencount2);
        mTitle2 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_title2);
        mImg2 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_img2);
        mItem2 = (LinearLayout) itemView.findViewById(R.id.home_hotclass_item2);
        mFlag1 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_flag1);
        mEvaluatecount1 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_evaluatecount1);
        mListencount1 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_listencount1);
        mTitle1 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_title1);
        mImg1 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_img1);
        mItem1 = (LinearLayout) itemView.findViewById(R.id.home_hotclass_item1);
        mFlag4 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_flag4);
        mEvaluatecount4 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_evaluatecount4);
        mListencount4 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_listencount4);
        mTitle4 = (TextView) itemView.findViewById(R.id.home_hotclass_cell_title4);
        mImg4 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_img4);
        mLevel1 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_level1);
        mLevel2 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_level2);
        mLevel3 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_level3);
        mLevel4 = (ImageView) itemView.findViewById(R.id.home_hotclass_item_level4);
        mItem4 = (LinearLayout) itemView.findViewById(R.id.home_hotclass_item4);

        // Slots 1 and 2 always map to list indexes 0 and 1. They are only VISIBLE when the list
        // has enough entries, so a tap never reads past the end.
        mItem1.setOnClickListener(view -> {
            toClassDetail(courseList.get(0).id);
        });

        mItem2.setOnClickListener(view -> {
            toClassDetail(courseList.get(1).id);
        });

        // In the three-course layout, slot 2 stays hidden and slot 3 shows the second course. Here
        // size 3 gives index 1, and a size of four or more gives index 2. This matches the case 3
        // and default branches of setData.
        mItem3.setOnClickListener(view -> {
            if (courseList.size() == 3) {
                toClassDetail(courseList.get(1).id);
            } else {
                toClassDetail(courseList.get(2).id);
            }
        });

        // Same shift as slot 3: with exactly three courses, slot 4 shows the third course (index
        // 2); with four or more it shows index 3.
        mItem4.setOnClickListener(view -> {
                    if (courseList.size() == 3) {
                        toClassDetail(courseList.get(2).id);
                    } else {
                        toClassDetail(courseList.get(3).id);
                    }
            });
    }

    /**
     * Keeps the caller's list by reference and redraws nothing. setData must run afterwards for
     * the views to change, and later changes to the caller's list reach the click handlers.
     */
    public void setCourseList(ArrayList<RequesterIndexList.List> datas){
        this.courseList = datas;
    }

    /**
     * Hides all four slots first. A recycled holder that showed four courses would otherwise keep
     * stale cards visible when rebound with fewer. The switch then shows and fills only the slots
     * used for that list size.
     */
    @Override
    void setData() {
        mItem1.setVisibility(View.GONE);
        mItem2.setVisibility(View.GONE);
        mItem3.setVisibility(View.GONE);
        mItem4.setVisibility(View.GONE);
        //courseList.size()大于0时，设置第一项信息，以后部分条件同理
        // 优秀课程:列表长度1，2，3，多出4自动裁剪
        switch (courseList.size()){
            // An empty list leaves every slot GONE.
            case 0 :
                break;
            // A single course fills slot 1 alone, and its image gets a fixed height instead of the
            // layout's own.
            case 1 :
                RequesterIndexList.List course1 = courseList.get(0);
                mItem1.setVisibility(View.VISIBLE);
                // Converts 150 dp to pixels and rounds to nearest. At density 2.75: 150 * 2.75 =
                // 412.5, + 0.5 = 413.0, cast to 413 px. At density 3.0: 450 + 0.5 = 450.5, cast to
                // 450 px. It uses the system display metrics, not the context's resources.
                int dp_image_height = (int) (150 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp_image_height
                );
                mImg1.setLayoutParams(layoutParams);

                // The image address is a fixed prefix plus whatever ImageLoadUtil.load256Image
                // returns for the icon file ID. If the load fails, the default course image is
                // shown instead.
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course1.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg1);
                mTitle1.setText(course1.title);
                mListencount1.setText(course1.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course1.commentsCount));
                // isFreeCharge "0" hides the flag. "1" shows the 付费 label, and any other value
                // shows 限免. The field must not be null, since equals is called on it.
                if (course1.isFreeCharge.equals("0")){
                    mFlag1.setVisibility(View.GONE);
                }else{
                    mFlag1.setVisibility(View.VISIBLE);
                    mFlag1.setText(course1.isFreeCharge.equals("1")?"付费":"限免");
                }
                // The badge comes from courseLevel through setCourseLevel, so unknown values still
                // show an image.
                setCourseLevel(mLevel1,course1.courseLevel);
                break;
            // Two courses use slots 1 and 2 side by side. mImg1's layout params are left as they
            // are in this case.
            case 2:
                mItem1.setVisibility(View.VISIBLE);
                mItem2.setVisibility(View.VISIBLE);
                course1 = courseList.get(0);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course1.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg1);
                mTitle1.setText(course1.title);
                mListencount1.setText(course1.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course1.commentsCount));
                if (course1.isFreeCharge.equals("0")){
                    mFlag1.setVisibility(View.GONE);
                }else{
                    mFlag1.setVisibility(View.VISIBLE);
                    mFlag1.setText(course1.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel1,course1.courseLevel);
                RequesterIndexList.List course2 = courseList.get(1);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course2.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg2);
                mTitle2.setText(course2.title);
                mListencount2.setText(course2.falsePlayCount);
                mEvaluatecount2.setText(getCommentsCount(course2.commentsCount));
                if (course2.isFreeCharge.equals("0")){
                    mFlag2.setVisibility(View.GONE);
                }else{
                    mFlag2.setVisibility(View.VISIBLE);
                    mFlag2.setText(course2.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel2,course2.courseLevel);
                break;
            // Three courses use slots 1, 3 and 4, with slot 2 left GONE. The list maps as index 0
            // to slot 1, index 1 to slot 3 and index 2 to slot 4, which the slot 3 and slot 4
            // click handlers mirror.
            case 3:
                mItem1.setVisibility(View.VISIBLE);
                mItem3.setVisibility(View.VISIBLE);
                mItem4.setVisibility(View.VISIBLE);
                // Same 150 dp to pixel conversion as the single-course case, giving the lone top
                // card its fixed image height.
                int dp_image_height_3 = (int) (150 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
                FrameLayout.LayoutParams layoutParams_3 = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp_image_height_3
                );
                mImg1.setLayoutParams(layoutParams_3);
                course1 = courseList.get(0);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course1.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg1);
                mTitle1.setText(course1.title);
                mListencount1.setText(course1.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course1.commentsCount));
                if (course1.isFreeCharge.equals("0")){
                    mFlag1.setVisibility(View.GONE);
                }else{
                    mFlag1.setVisibility(View.VISIBLE);
                    mFlag1.setText(course1.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel1,course1.courseLevel);
                // The second course goes into slot 3's views, not slot 2's, because slot 2 is
                // hidden in this layout.
                course2 = courseList.get(1);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course2.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg3);
                mTitle3.setText(course2.title);
                mListencount3.setText(course2.falsePlayCount);
                mEvaluatecount3.setText(getCommentsCount(course2.commentsCount));
                if (course2.isFreeCharge.equals("0")){
                    mFlag3.setVisibility(View.GONE);
                }else{
                    mFlag3.setVisibility(View.VISIBLE);
                    mFlag3.setText(course2.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel3,course2.courseLevel);
                RequesterIndexList.List course3 = courseList.get(2);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course3.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg4);
                mTitle4.setText(course3.title);
                mListencount4.setText(course3.falsePlayCount);
                mEvaluatecount4.setText(getCommentsCount(course3.commentsCount));
                if (course3.isFreeCharge.equals("0")){
                    mFlag4.setVisibility(View.GONE);
                }else{
                    mFlag4.setVisibility(View.VISIBLE);
                    mFlag4.setText(course3.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel4,course3.courseLevel);
                break;
            // Four or more courses fill all four slots in list order. Entries from index 4 onward
            // are never shown.
            default:
                mItem1.setVisibility(View.VISIBLE);
                mItem2.setVisibility(View.VISIBLE);
                mItem3.setVisibility(View.VISIBLE);
                mItem4.setVisibility(View.VISIBLE);
                // This branch does not reset mImg1's layout params, so it keeps whatever the
                // layout or an earlier bind set.
                course1 = courseList.get(0);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course1.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg1);
                mTitle1.setText(course1.title);
                mListencount1.setText(course1.falsePlayCount);
                mEvaluatecount1.setText(getCommentsCount(course1.commentsCount));
                if (course1.isFreeCharge.equals("0")){
                    mFlag1.setVisibility(View.GONE);
                }else{
                    mFlag1.setVisibility(View.VISIBLE);
                    mFlag1.setText(course1.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel1,course1.courseLevel);
                course2 = courseList.get(1);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course2.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg2);
                mTitle2.setText(course2.title);
                mListencount2.setText(course2.falsePlayCount);
                mEvaluatecount2.setText(getCommentsCount(course2.commentsCount));
                if (course2.isFreeCharge.equals("0")){
                    mFlag2.setVisibility(View.GONE);
                }else{
                    mFlag2.setVisibility(View.VISIBLE);
                    mFlag2.setText(course2.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel2,course2.courseLevel);
                course3 = courseList.get(2);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course3.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg3);
                mTitle3.setText(course3.title);
                mListencount3.setText(course3.falsePlayCount);
                mEvaluatecount3.setText(getCommentsCount(course3.commentsCount));
                if (course3.isFreeCharge.equals("0")){
                    mFlag3.setVisibility(View.GONE);
                }else{
                    mFlag3.setVisibility(View.VISIBLE);
                    mFlag3.setText(course3.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel3,course3.courseLevel);
                // The fourth course maps to slot 4, matching the size-not-3 branch of the slot 4
                // click handler.
                RequesterIndexList.List course4 = courseList.get(3);
                Glide.with(context)
                        .load("https://www.course-images.example/" + ImageLoadUtil.load256Image(course4.iconFileId))
                        .transform(centerCrop, grt)
                        .error(R.mipmap.ic_course_default)
                        .into(mImg4);
                mTitle4.setText(course4.title);
                mListencount4.setText(course4.falsePlayCount);
                mEvaluatecount4.setText(getCommentsCount(course4.commentsCount));
                if (course4.isFreeCharge.equals("0")){
                    mFlag4.setVisibility(View.GONE);
                }else{
                    mFlag4.setVisibility(View.VISIBLE);
                    mFlag4.setText(course4.isFreeCharge.equals("1")?"付费":"限免");
                }
                setCourseLevel(mLevel4,course4.courseLevel);
        }
    }

    /**
     * Maps the level string to a badge: "1", "2" and "3" give low, mid and high, "6" and "7" give
     * the two corner badges, and anything else, such as "4" or "5", falls back to the low badge. A
     * null level throws, because a switch on a String needs a non-null value.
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

        }
    }

    /**
     * Blank or null counts show as "0", so null, "" and "   " all give "0". A value such as " 12 "
     * is returned untrimmed.
     */
    public String getCommentsCount(String count) {
        return (count == null || count.trim().equals("")) ? "0" : count;
    }

    /**
     * Starts the detail screen from the context passed to the constructor. The course ID travels
     * as a String extra that the detail screen reads by this key.
     */
    public  void toClassDetail(String id) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("courseID", id);
        context.startActivity(intent);
    }

}
