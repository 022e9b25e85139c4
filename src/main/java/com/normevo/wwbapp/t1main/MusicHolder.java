/*
 * Shows a list of courses as a horizontal carousel of overlapping pages, with a "current/total"
 * counter below. setMusicList stores the course data. setData then inflates one page view per
 * course, and each view's click opens the course detail screen. The pager adapter fills in a
 * page's image, title and level icon only when the pager instantiates that page. pageList and
 * musicList are read by the same index, so setData must run after each setMusicList for the two
 * lists to line up.
 */
package com.normevo.wwbapp.t1main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideRoundTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexList;
import com.normevo.wwbapp.t1main.view.DepthTransformation;
import com.normevo.wwbapp.t2class.CourseDetailActivity;

import java.util.ArrayList;

@Deprecated
public class MusicHolder extends BaseViewHolder {
    public Context context;
    public ViewPager mViewpager;
    public PagerAdapter adapter;
    public TextView mNumber;
    /**
     * Holds one inflated page per course and is rebuilt by setData; the adapter adds and removes
     * these same views rather than inflating new ones.
     */
    public ArrayList<View> pageList = new ArrayList<>();
    public ArrayList<RequesterIndexList.List> musicList = new ArrayList<>();
    private GlideRoundTransform grt;

    public MusicHolder(View itemView,Context context) {
        super(itemView);
        this.context = context;
        this.grt = new GlideRoundTransform(context,5);
        mViewpager = (ViewPager) itemView.findViewById(R.id.home_music_cell_viewPager);
        mNumber = (TextView) itemView.findViewById(R.id.home_music_cell_number);

        // getCount follows pageList while the binding reads musicList at the same position, so
        // both lists must have the same size whenever the pager asks for a page.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the stored view so it can be added again if the pager re-instantiates
                // this position.
                container.removeView(pageList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pageList.get(position);
                ImageView img = (ImageView) page.findViewById(R.id.home_music_item_img);
                Glide.with(context)
                        .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(musicList.get(position).iconFileId))
                        .transform(grt)
                        .error(R.mipmap.ic_course_default)
                        .into(img);
                TextView title = (TextView) page.findViewById(R.id.home_music_item_title);
                title.setText(musicList.get(position).title);
                ImageView leavel = (ImageView) page.findViewById(R.id.home_music_item_level);
                // Level codes "1", "2", "3", "6" and "7" each pick their own icon; any other code
                // falls back to the same icon as "1".
                switch (musicList.get(position).courseLevel) {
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

        // Keeps up to three pages on each side attached, so neighbouring pages stay drawn while
        // they overlap the current one.
        mViewpager.setOffscreenPageLimit(3);
        int screenwidth = context.getResources().getDisplayMetrics().widthPixels;
        // The pager takes four fifths of the screen width, leaving room for neighbours to show at
        // the sides; a 1080 px wide screen gives 864 px.
        int pagerWidth = (int) (screenwidth * 4f / 5f);
        ViewGroup.LayoutParams pagerParams = mViewpager.getLayoutParams();
        if (pagerParams == null) {
            pagerParams = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            pagerParams.width = pagerWidth;
        }
        mViewpager.setLayoutParams(pagerParams);
        // A negative margin of 35 dp pulls the pages over each other; at density 3.0 this is -105
        // px.
        mViewpager.setPageMargin((int)-(35 * context.getResources().getDisplayMetrics().density));
        DepthTransformation pageTransform = new DepthTransformation();
        mViewpager.setPageTransformer(true,pageTransform);
        mViewpager.setAdapter(adapter);

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so selecting the third of five pages shows "3/5".
                mNumber.setText((position+1)+"/"+musicList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    void setData() {
        // Discards the previous pages so that repeated calls don't accumulate views.
        pageList.clear();
        for(RequesterIndexList.List course:musicList){
            // Inflated without a parent because the pager adapter attaches the view later, in
            // instantiateItem.
            View view = LayoutInflater.from(context).inflate(R.layout.home_music_item,null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(context, CourseDetailActivity.class);
                    intent.putExtra("courseID",course.id);
                    context.startActivity(intent);
                }
            });
            pageList.add(view);
        }
        // Resets the counter to the first page; with an empty list it reads "1/0".
        mNumber.setText("1/"+pageList.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Only stores the reference; call setData afterwards to rebuild the pages.
     */
    public void setMusicList(ArrayList<RequesterIndexList.List>musicList){
        this.musicList = musicList;
    }
}
