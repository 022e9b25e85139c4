/*
 * Builds a home screen list: a banner header over titled rows, each row holding a nested list
 * whose layout and holder are picked from its category title. A refresh runs four requests one
 * after another: banner, then tutors, then index categories, then hot courses, each started from
 * the previous one's success callback. Banner adverts go into adverts for the header, and the
 * other requests add row maps to dataSource, which CellAdapter reads once updateData hands it
 * over. apiCompleteCount counts finished callbacks so the spinner stops after the fourth, and a
 * failed step ends the chain and shows what was gathered.
 */
package com.normevo.wwbapp.t1main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.DefaultFragment;
import cn.quavobex.alib.ui.SlidePageComponent;

import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.PageTabActivity;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexAdvertApi;
import com.normevo.wwbapp.service.RequesterIndexHotCourseApi;
import com.normevo.wwbapp.service.RequesterIndexList;
import com.normevo.wwbapp.service.RequesterIndexTutorApi;
import com.normevo.wwbapp.t2class.ClassListActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HomeFragment extends DefaultFragment {


    private SwipeRefreshLayout mRefresh;
    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private MyLinearlayout layoutManager;
    /**
     * Row maps with keys layout, icon, title, type, class and data. Once passed to updateData, the
     * adapter holds this same list, so later clear and add calls here change what it shows after a
     * notify.
     */
    private ArrayList<ArrayMap<String, Object>> dataSource = new ArrayList<>();
    private ImageView share;
    /**
     * Banner adverts from the first request of a refresh. The header binding reads them both for
     * page images and for the title shown per page.
     */
    private ArrayList<RequesterIndexAdvertApi.List> adverts = new ArrayList<>();
    private ImageView diamand;
    /**
     * Number of request callbacks finished in the current refresh. initItem resets it, and
     * reaching 4 means every request in the chain has answered.
     */
    private int apiCompleteCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        mRefresh = (SwipeRefreshLayout) v.findViewById(R.id.fragment_home_refreshlayout);
        mRecyclerview = (RecyclerView) v.findViewById(R.id.fragment_home_recyclerview);
        share = (ImageView) v.findViewById(R.id.fragment_home_search);
        diamand = (ImageView) v.findViewById(R.id.fragment_home_ismember);
        // Casts the host to PageTabActivity, so a click throws if the fragment sits in any other
        // activity.
        diamand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PageTabActivity) getAct()).scrollTo4();
            }
        });
        // Casts the host to NavigationActivity before opening the share view, so the host must be
        // of that type.
        share.setOnClickListener(click -> {
            ((NavigationActivity) getAct()).displayShareView("全混声"
                    , "向你推荐一款非常好的软件~");
        });
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(getActivity());
        layoutManager.setOrientation(MyLinearlayout.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        // Pull-down reruns the whole chain from the banner request, just as the first load below
        // does.
        mRefresh.setOnRefreshListener(() -> {
            initItem();
        });
        initItem();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume rather than once in onCreateView, so a change in the stored
        // login's isMember flag shows when returning to this screen.
        diamand.setImageResource(((NavitationApplication) getAct().getApplication())
                .getResLogin().body.isMember ?
                R.mipmap.my_isvip_true : R.mipmap.my_isvip_false);
    }

    /**
     * Starts a refresh. It zeroes the counter and empties both lists before the first request, so
     * rows and adverts from an earlier refresh are not doubled. It notifies so the emptied list
     * shows at once; while the adapter list is still null, only the header shows.
     */
    private void initItem() {
        apiCompleteCount = 0;
        adverts.clear();
        dataSource.clear();
        adapter.notifyDataSetChanged();
        mRefresh.setRefreshing(true);
        asyncBanner();
    }

    /**
     * Third step: asks for the first page of up to four index categories, turns each non-empty one
     * into a row and then starts the hot course request. For example, three categories with one
     * empty list append two rows after the tutor row.
     */
    public void asyncList() {
        RequesterIndexList req = new RequesterIndexList();
        RequesterIndexList.Params p = req.new Params();
        p.pageSize = 4;
        p.page = 1;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, response -> {
            apiCompleteCount++;
            // The fourth callback in the chain clears the spinner; an earlier stop clears it
            // below.
            if (apiCompleteCount == 4) {
                mRefresh.setRefreshing(false);
            }
            if (response == null) {
                getAct().toast(R.string.network_tip);
                // A failed request ends the chain: it stops the spinner and still rebinds the
                // adapter, so rows gathered by earlier steps of this refresh are shown.
                mRefresh.setRefreshing(false);
                adapter.updateData(dataSource);
                return;
            }
            RequesterIndexList.Response res = (RequesterIndexList.Response) response;
            if (res.header.success) {
                for (RequesterIndexList.IndexList indexList : res.body.indexList) {
                    if (indexList.list.size() > 0) {
                        ArrayMap<String, Object> map = new ArrayMap<>();

                        // The two names tested here are the same titles that onBindViewHolder maps
                        // to MusicHolder, so their rows get the music cell layout. Every other
                        // category uses the course cell layout and CourseHolder.
                        if (indexList.categoryName.equals("音乐作品") || indexList.categoryName.equals("精彩现场")) {
                            map.put("layout", R.layout.home_music_cell);
                        } else {
                            map.put("layout", R.layout.home_hotclass_cell);
                        }
                        // Unknown category names fall to the default class icon.
                        switch (indexList.categoryName) {
                            case "音乐作品":
                                map.put("icon", R.mipmap.ic_home_music);
                                break;
                            case "精彩现场":
                                map.put("icon", R.mipmap.ic_home_spot);
                                break;
                            case "明星解析":
                                map.put("icon", R.mipmap.ic_home_star);
                                break;
                            default:
                                map.put("icon", R.mipmap.ic_home_class);
                                break;
                        }
                        map.put("title", indexList.categoryName);
                        // type carries the category id, which the row's more button sends as
                        // category_id when it opens ClassListActivity.
                        map.put("type", indexList.id);
                        map.put("class", ClassListActivity.class);
                        map.put("data", indexList.list);
                        dataSource.add(map);
                    }
                }
                // Only notifies here. On the first refresh the adapter list is still null, so the
                // new rows appear once asyncHotClass calls updateData.
                adapter.notifyDataSetChanged();
                asyncHotClass();
            } else {
                // A failed header ends the chain at this step without starting the hot course
                // request.
                mRefresh.setRefreshing(false);
                adapter.updateData(dataSource);
            }
        });
    }

    /**
     * Last step: fetches up to eight hot courses and, if there are any, appends one row after the
     * index rows.
     */
    public void asyncHotClass() {
        RequesterIndexHotCourseApi req = new RequesterIndexHotCourseApi();
        RequesterIndexHotCourseApi.Params p = req.new Params();
        p.pageSize = 8;
        p.page = 1;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, response -> {
            apiCompleteCount++;
            if (apiCompleteCount == 4) {
                mRefresh.setRefreshing(false);
            }
            if (response == null) {
                getAct().toast(R.string.network_tip);
                adapter.updateData(dataSource);
                return;
            }
            RequesterIndexHotCourseApi.Response res = (RequesterIndexHotCourseApi.Response) response;
            if (res.header.success && res.body.list.size() > 0) {
                ArrayMap<String, Object> map = new ArrayMap<>();
                map.put("layout", R.layout.home_hotclass_cell);
                map.put("title", "热门课程");
                map.put("class", ClassListActivity.class);
                map.put("icon", R.mipmap.ic_home_class);
                // An empty type means the more button sends an empty category_id for this row.
                map.put("type", "");
                map.put("data", res.body.list);
                dataSource.add(map);
            }
            // The last call of the chain rebinds the adapter whatever it brought, so the tutor
            // and index rows show even without hot courses.
            adapter.updateData(dataSource);
        });
    }

    /**
     * First step: fetches banner adverts into adverts only, adding no row, and starts the tutor
     * request on success.
     */
    public void asyncBanner() {
        RequesterIndexAdvertApi req = new RequesterIndexAdvertApi();
        RequesterIndexAdvertApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, response -> {
            apiCompleteCount++;
            if (apiCompleteCount == 4) {
                mRefresh.setRefreshing(false);
            }
            if (response == null) {
                getAct().toast(R.string.network_tip);
                mRefresh.setRefreshing(false);
                adapter.updateData(dataSource);
                return;
            }
            RequesterIndexAdvertApi.Response res = (RequesterIndexAdvertApi.Response) response;
            if (res.header.success) {
                // addAll appends, so it relies on initItem having cleared adverts for this
                // refresh.
                adverts.addAll(res.body.list);
                asyncTeacher();
            } else {
                mRefresh.setRefreshing(false);
                adapter.updateData(dataSource);
            }
        });

    }

    /**
     * Second step: fetches up to ten tutors and, if there are any, inserts one row at index 0 so
     * it stays first among the rows. The index request follows on success even when the tutor list
     * is empty.
     */
    public void asyncTeacher() {
        RequesterIndexTutorApi req = new RequesterIndexTutorApi();
        RequesterIndexTutorApi.Params p = req.new Params();
        p.pageSize = 10;
        p.page = 1;
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, response -> {
            apiCompleteCount++;
            if (apiCompleteCount == 4) {
                mRefresh.setRefreshing(false);
            }
            if (response == null) {
                getAct().toast(R.string.network_tip);
                mRefresh.setRefreshing(false);
                adapter.updateData(dataSource);
                return;
            }
            RequesterIndexTutorApi.Response res = (RequesterIndexTutorApi.Response) response;
            if (res.header.success) {
                if (res.body.list.size() > 0) {
                    ArrayMap<String, Object> map = new ArrayMap<>();
                    map.put("layout", R.layout.home_teacher_cell);
                    map.put("title", "导师介绍");
                    map.put("icon", R.mipmap.ic_home_teacher);
                    // The more button of this row opens TeacherListActivity instead of the class
                    // list.
                    map.put("class", TeacherListActivity.class);
                    map.put("data", res.body.list);
                    map.put("type", "");
                    dataSource.add(0, map);
                    adapter.notifyDataSetChanged();
                }
                asyncList();
            } else {
                mRefresh.setRefreshing(false);
                adapter.updateData(dataSource);
            }
        });
    }


    /**
     * Shows one header at position 0 and one row per map after it, so adapter position p reads
     * list index p - 1.
     */
    public class CellAdapter extends RecyclerView.Adapter {
        private static final int CELL_HEADER = 1;
        private List<ArrayMap<String, Object>> list;

        /**
         * Keeps the given list itself, not a copy, so the fragment's later edits to dataSource
         * reach the adapter on the next notify.
         */
        public void updateData(List<ArrayMap<String, Object>> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == CELL_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_banner_cell, parent, false);
                holder = new HeaderHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_cell, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is always the banner header, as getItemViewType returns CELL_HEADER only
            // there.
            if (position == 0) {
                HeaderHolder hh = (HeaderHolder) holder;
                SlidePageComponent sc = new SlidePageComponent(getAct(), hh.banner);
                sc.setDisplayPointEnable(true);
                sc.setPointMargin(2, 2, 2, 2);
                sc.setPointWidthAndHeight(7, 7);
                // A new SlidePageComponent is built on every bind of the header, and its pages are
                // rebuilt from adverts each time.
                sc.removeAllPages();
                for (RequesterIndexAdvertApi.List advert : adverts) {
                    sc.addPage(advert.imgUrl, "");
                }
                if (adverts.size() > 0) {
                    // Shows the first advert's title before any page change fires onPageSelected.
                    hh.tittleTV.setText(adverts.get(0).title);
                }
                sc.setListener(new SlidePageComponent.ISlidePageComponent() {
                    @Override
                    public void onItemLick(View v) {
                        Intent i = new Intent(getAct(), ActionDetailActivity.class);
                        // Sends the advert at the pager's current index, which lines up with
                        // adverts because pages were added in list order.
                        i.putExtra("data", adverts.get(sc.viewpager.getCurrentItem()));
                        startActivity(i);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page index is used directly as an index into adverts, which holds
                        // because one page was added per advert in order.
                        hh.tittleTV.setText(adverts.get(position).title);
                    }
                });

            } else {
                ViewHolder h = (ViewHolder) holder;
                {
                    // Stores the row's index in list, one less than the adapter position because
                    // of the header.
                    h.position = position - 1;
                    ArrayMap<String, Object> obj = list.get(position - 1);

                    h.mTitle.setText(obj.get("title").toString());
                    h.mIcon.setImageResource((int) obj.get("icon"));

                    // Holders are recycled between rows, so the previous row's inflated content is
                    // removed before the new layout goes in.
                    h.mContent.removeAllViews();
                    // Inflates the layout chosen for this row at build time, from the map's layout
                    // key, on every bind.
                    View view = LayoutInflater.from(getAct())
                            .inflate((int) obj.get("layout"), null);
                    h.mContent.addView(view);
                    // The listener captures this bind's map and is set again on each bind, so a
                    // recycled holder opens the class and category of its current row.
                    h.mMore.setOnClickListener(v -> {
                        if (obj.get("class") != null) {
                            Intent i = new Intent(getAct(), (Class) obj.get("class"));

                            String cateName = obj.get("title").toString();
                            String cateId = obj.get("type").toString();
                            i.putExtra("category_name", cateName);
                            i.putExtra("category_id", cateId);
                            startActivity(i);
                        }
                    });

                    // The title picks the nested holder: the two music category names get
                    // MusicHolder, the tutor row title gets TeacherHolder, and any other title
                    // gets CourseHolder with the row's data list.
                    String title = (String) obj.get("title");
                    switch (title) {
                        case "音乐作品":
                            MusicHolder mh = new MusicHolder(view, getAct());
                            mh.setMusicList((ArrayList) obj.get("data"));
                            h.holder = mh;
                            break;
                        case "精彩现场":
                            MusicHolder wh = new MusicHolder(view, getAct());
                            wh.setMusicList((ArrayList) obj.get("data"));
                            h.holder = wh;
                            break;
                        case "导师介绍":
                            TeacherHolder th = new TeacherHolder(view, getAct());
                            th.setList((ArrayList) obj.get("data"));
                            h.holder = th;
                            break;
                        default:
                            CourseHolder hh = new CourseHolder(view, getContext());
                            hh.setCourseList((ArrayList) obj.get("data"));
                            h.holder = hh;
                            break;
                    }
                    // Fills the nested view only after the holder is stored on the row holder,
                    // replacing the one from the previous bind.
                    h.holder.setData();
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list means updateData has not run yet, so only the header counts. For
            // example, three rows give 4 items.
            return list == null ? 1 : list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return CELL_HEADER;
            } else {
                // Every non-header position gets the default type, so all rows share one holder
                // type and recycle into one another.
                return super.getItemViewType(position);
            }
        }

        /**
         * Row holder for the shared frame: title, icon, more button and a content frame that takes
         * the per-category layout. holder keeps the nested holder built for the current bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView mTitle;
            private FrameLayout mContent;
            private ImageView mMore;
            private ImageView mIcon;
            private BaseViewHolder holder;
            public int position;

            public ViewHolder(View itemView) {
                super(itemView);
                mTitle = (TextView) itemView.findViewById(R.id.adapter_home_cell_title);
                mContent = (FrameLayout) itemView.findViewById(R.id.adapter_home_cell_content);

                mMore = (ImageView) itemView.findViewById(R.id.adapter_home_cell_more);
                mIcon = (ImageView) itemView.findViewById(R.id.adapter_home_cell_icon);

            }

        }

        /**
         * Header holder: banner is the frame that the slide pages are built into, and tittleTV
         * shows the current advert's title.
         */
        class HeaderHolder extends RecyclerView.ViewHolder {
            public FrameLayout banner;
            public TextView tittleTV;

            public HeaderHolder(View itemView) {
                super(itemView);
                banner = (FrameLayout) itemView.findViewById(R.id.home_banner);
                tittleTV = (TextView) itemView.findViewById(R.id.home_banner_cell_tittle);
            }
        }

    }

}
