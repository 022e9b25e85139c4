/*
 * Shows a list of tutors fetched ten per page, with swipe-to-refresh reloading from page one and a
 * scroll listener that asks for the next page once the footer row is fully on screen. Each
 * response is merged into dataSource, which the adapter holds by reference and draws as one row
 * per tutor plus a trailing footer. The scroll listener, the request callback and the footer
 * binding all share pageno, hasMore and isLoading. isLoading is set before each request and
 * cleared in its callback, so only one page is fetched at a time. Tapping a row opens a detail
 * screen with that tutor's entry.
 */
package com.normevo.wwbapp.t1main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexTutorApi;

import java.util.ArrayList;
import java.util.List;

public class TeacherListActivity extends NavigationActivity {

    private SwipeRefreshLayout refresh;
    private GlideCircleTransform gct;
    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private MyLinearlayout layoutManager;
    /**
     * Highest page requested so far, starting at 1; with ten rows per page, pageno * 10 is the row
     * count expected if every page came back full.
     */
    private int pageno = 1;

    private ArrayList<RequesterIndexTutorApi.List> dataSource = new ArrayList<>();
    private Boolean hasMore = true; // FootHolder 共用标识
    private boolean isLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherlist);
        setTitle(getIntent().getStringExtra("title"));
        // One circular transform built here and reused for every avatar the adapter loads.
        gct = new GlideCircleTransform(this);

        mRecyclerview = (RecyclerView) findViewById(R.id.activity_teacherlist_recyclerview);
        refresh = (SwipeRefreshLayout) findViewById(R.id.activity_teacherlist_refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and asks for a clear, but old rows are dropped only
                // when a successful response arrives, so a failed refresh keeps them.
                pageno = 1;
                asyncTeacher(true);
            }
        });

        mRecyclerview.setHasFixedSize(true);

        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);

        adapter = new CellAdapter();
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemClick(int position) {
                Intent i = new Intent(TeacherListActivity.this, TeacherDetailActivity.class);
                // The footer holder has no click listener, so position here is always a tutor row
                // and indexes dataSource directly.
                i.putExtra("teacher_detail", dataSource.get(position));
                startActivity(i);
            }
        });
        mRecyclerview.setAdapter(adapter);

        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last adapter position is the footer, at index dataSource.size(). Reaching it
                // fully on screen is the trigger to load more or to mark the end; nothing happens
                // while a page is still loading.
                if (!isLoading && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // Example: at pageno 2 a full list holds 20 rows; 17 rows means the last page
                    // was short, so there is nothing more to fetch, while exactly 20 leads to a
                    // request for page 3.
                    if (dataSource.size() < pageno * 10) {
                        hasMore = false;
                        recyclerView.post(new Runnable() {
                            // 在下一帧刷新底部
                            public void run() {
                                // dataSource.size() is the footer's adapter position, so only the
                                // footer is rebound to show the end marker.
                                adapter.notifyItemChanged(dataSource.size());
                            }
                        });
                    } else {
                        hasMore = true;
                        // pageno is advanced before the request so asyncTeacher sends the new
                        // page; the callback moves it back if the request fails.
                        pageno += 1;
                        asyncTeacher(false);
                    }
                }
            }
        });

        asyncTeacher(true);
    }

    public void asyncTeacher(final boolean clear) {

        RequesterIndexTutorApi req = new RequesterIndexTutorApi();
        RequesterIndexTutorApi.Params p = req.new Params();
        p.pageSize = 10;
        p.page = pageno;
        // The login response and its body must already be stored on the application, otherwise
        // this line throws before any request is made.
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        isLoading = true;
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                isLoading = false;
                if (refresh != null && refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
                // A null response means the request failed. The rows already shown stay as they
                // are, and pageno goes back to the pages they hold, so the next scroll asks for
                // the missing page again.
                if (response == null) {
                    getAct().toast(R.string.network_tip);
                    // Example: a failed refresh with 23 rows shown gives (23 + 9) / 10 = 3 pages,
                    // and with no rows Math.max keeps it at 1; a failed load of page 4 just
                    // returns to 3.
                    pageno = clear ? Math.max(1, (dataSource.size() + 9) / 10) : pageno - 1;
                } else {
                    RequesterIndexTutorApi.Response res = (RequesterIndexTutorApi.Response) response;
                    if (res.header.success) {
                        if (clear) {
                            dataSource.clear();
                        }
                        // An empty page marks the end, but hasMore is never set back to true here;
                        // only the scroll listener does that.
                        if (res.body.list.size() == 0)
                            hasMore = false;
                        dataSource.addAll(res.body.list);
                        // The same list object is handed over each time, so the adapter's list and
                        // dataSource stay one list.
                        adapter.updateData(dataSource);
                    } else {
                        // The server answered but reported failure: pageno is rolled back as for a
                        // network failure, but no toast is shown.
                        pageno = clear ? Math.max(1, (dataSource.size() + 9) / 10) : pageno - 1;
                    }
                }
            }
        });
    }


    /**
     * Adapter with view type 1 for tutor rows at indexes 0 to list.size() - 1 and view type 0 for
     * a single footer at index list.size().
     */
    public class CellAdapter extends RecyclerView.Adapter {

        private List<RequesterIndexTutorApi.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<RequesterIndexTutorApi.List> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_foot, parent, false);
                holder = new FootHolder(view);
            } else {
                // Unlike the footer, the cell is inflated with no parent, so the layout_*
                // attributes on its XML root are not applied.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_teacherlist_cell, null);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                ViewHolder h = (ViewHolder) holder;
                // Holders are recycled, so the position used by the click callbacks is refreshed
                // on every bind.
                h.position = position;
                RequesterIndexTutorApi.List obj = list.get(position);
                h.mName.setText(obj.tutorName);
                h.mDesc.setText(obj.description);
                Glide.with(TeacherListActivity.this)
                        .load("https://www.media-host.example/" + ImageLoadUtil.load256Image(obj.headImg))
                        .transform(gct)
                        .error(R.mipmap.ic_error)
                        .into(h.mIcon);
                // Level codes "1", "2" and "3" pick one of three badges; any other value gets the
                // same badge as "1".
                switch (obj.level) {
                    case "1":
                        h.mLevel.setBackgroundResource(R.drawable.bg_level_low);
                        h.mLevel.setText("初级");
                        break;
                    case "2":
                        h.mLevel.setBackgroundResource(R.drawable.bg_level_mid);
                        h.mLevel.setText("中级");
                        break;
                    case "3":
                        h.mLevel.setBackgroundResource(R.drawable.bg_level_high);
                        h.mLevel.setText("高级");
                        break;
                    default:
                        h.mLevel.setBackgroundResource(R.drawable.bg_level_low);
                        h.mLevel.setText("初级");
                        break;
                }

            } else {
                FootHolder h = (FootHolder) holder;
                // While more pages may follow, the footer shows the loading row; otherwise it
                // shows the no-more text.
                if (hasMore) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.VISIBLE);
                } else {
                    h.nomore.setVisibility(View.VISIBLE);
                    h.loadding.setVisibility(View.GONE);
                }
                // A first page with fewer than ten rows hides both views, so a short list ends in
                // a blank footer instead of a spinner or end marker.
                if (pageno == 1 && list.size() < 10) {
                    h.nomore.setVisibility(View.GONE);
                    h.loadding.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // An unset or empty list gives zero items, so no footer is drawn and the scroll
            // trigger cannot fire; otherwise one extra item is counted for the footer.
            return list == null || list.size() == 0 ? 0 : list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only reached when getItemCount is above zero, so list is set here.
            return position == list.size() ? 0 : 1;
        }

        class FootHolder extends RecyclerView.ViewHolder {
            private TextView nomore;
            private LinearLayout loadding;

            public FootHolder(View itemView) {
                super(itemView);
                nomore = (TextView) itemView.findViewById(R.id.holder_foot_nomore);
                loadding = (LinearLayout) itemView.findViewById(R.id.holder_foot_loadding);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public int position;
            private TextView mLevel;
            private TextView mDesc;
            private TextView mName;
            private ImageView mIcon;

            public ViewHolder(View v) {
                super(v);
                mLevel = (TextView) v.findViewById(R.id.adapter_teacherlist_cell_level);
                mDesc = (TextView) v.findViewById(R.id.adapter_teacherlist_cell_desc);
                mName = (TextView) v.findViewById(R.id.adapter_teacherlist_cell_name);
                mIcon = (ImageView) v.findViewById(R.id.adapter_teacherlist_cell_icon);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // A long press is consumed only when the listener returns true; the listener set
                // by this activity returns false.
                return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
            }
        }
    }

    /**
     * Row callbacks from the adapter, given the adapter position of the tapped tutor row.
     */
    public interface OnRecyclerViewListener {
        boolean onItemLongClick(int position);

        void onItemClick(int position);
    }

}
