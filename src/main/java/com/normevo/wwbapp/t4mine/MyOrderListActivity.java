/*
 * Lists the logged-in user's orders ten at a time and shows a no-data label when the list is
 * empty. onCreate wires the RecyclerView and its scroll listener, then starts the first load.
 * asyncData asks RequesterMyOrderApi for the page in pageno, appends the result to dataSource and
 * hands that same list to CellAdapter. Scrolling loads more whenever the last row is fully shown,
 * guarded by isLoading and hasMore, and row clicks go by position to an optional
 * OnRecyclerViewListener.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavobex.alib.network.IRequester;

import com.normevo.wwbapp.MyLinearlayout;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterMyOrderApi;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends NavigationActivity {

    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    /**
     * Its findLastCompletelyVisibleItemPosition drives the paging check in the scroll listener.
     */
    private MyLinearlayout layoutManager;
    private TextView nodata;
    /**
     * Page of the latest request, starting at 1. It is bumped before each scroll load and stepped
     * back when that load fails.
     */
    private int pageno = 1;
    private boolean isLoading;
    /**
     * Set to false once a page returns fewer than 10 orders; nothing in this class sets it back to
     * true.
     */
    private boolean hasMore = true;
    /**
     * Orders in the order pages arrive; the adapter holds this same list.
     */
    private ArrayList<RequesterMyOrderApi.List> dataSource = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorderlist);
        setTitle("我的订单");
        mRecyclerview = findViewById(R.id.activity_myorderlist_recyclerview);
        nodata = findViewById(R.id.fragment_myorderlist_nodata);
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each time the last row is fully visible, pageno advances and the next page is
                // requested, unless a page is on its way or the last page came back short.
                if (!isLoading && hasMore && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount()-1) {
                    pageno++;
                    asyncData(false);
                }
            }
        });
        asyncData(true);
    }

    /**
     * With clear=true, dataSource is emptied before the request is sent. The adapter keeps the
     * same list but is only notified when a successful response arrives.
     */
    public void asyncData(boolean clear) {

        if (clear)
            dataSource.clear();

        RequesterMyOrderApi req = new RequesterMyOrderApi();
        RequesterMyOrderApi.Params p = req.new Params();
        p.token = ((NavitationApplication)getAct().getApplication()).getResLogin().body.token;
        p.pageSize = 10;
        p.page = pageno;
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        isLoading = true;
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                // Cleared first, so a null or failed response also lets the next scroll try again.
                isLoading = false;
                if (response != null) {
                    RequesterMyOrderApi.Response res = (RequesterMyOrderApi.Response) response;
                    if (res.header.success){
                        dataSource.addAll(res.body.list);
                        adapter.updateData(dataSource);
                        // For example, a page of 4 orders is shown and then paging stops. A page
                        // of exactly 10 keeps paging on, even if the next page comes back empty.
                        if (res.body.list.size() < 10)
                            hasMore = false;
                    } else if (!clear)
                        pageno--;
                    // After any non-null response, success or not, the label follows the list
                    // size; a null response leaves it as it was.
                    if (dataSource.size() == 0)
                        nodata.setVisibility(View.VISIBLE);
                    else
                        nodata.setVisibility(View.GONE);
                } else if (!clear)
                    pageno--;
            }
        });
    }


    /**
     * Single-layout adapter: each row shows the course name with its amount, the order id and the
     * creation time.
     */
    public class CellAdapter extends RecyclerView.Adapter {

        private List<RequesterMyOrderApi.List> list;



        /**
         * Optional. With none set, a click does nothing and a long click returns false, so the
         * event is not consumed.
         */
        private OnRecyclerViewListener onRecyclerViewListener;
        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener){
            this.onRecyclerViewListener = onRecyclerViewListener;
        }


        /**
         * Stores the reference, so it shares dataSource with the activity.
         */
        public void updateData(List<RequesterMyOrderApi.List> list){
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_myorderlist_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            // Stored so the click handlers report the row last bound to this holder.
            h.position = position;
            RequesterMyOrderApi.List obj = list.get(position);
            // For example, courseName "Java" with money 99 shows as Java(99元).
            h.titleTV.setText(obj.courseName + "(" +obj.money + "元)");
            h.orderIdTV.setText("订单编号：" + obj.orderId);
            h.timeTv.setText(obj.createTime);
        }

        @Override
        public int getItemCount() {
            return list == null?0:list.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public View rootView;
            public int position;
            public TextView timeTv;
            public TextView titleTV;
            public TextView orderIdTV;
            public ViewHolder(View itemView) {
                super(itemView);
                titleTV = itemView.findViewById(R.id.adapter_myorderlist_cell_title);
                timeTv = itemView.findViewById(R.id.adapter_myorderlist_cell_time);
                orderIdTV = itemView.findViewById(R.id.adapter_myorderlist_cell_orderid);
                rootView = itemView.findViewById(R.id.adapter_myorderlist_cell_rootview);
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null)
                    onRecyclerViewListener.onItemClick(position);
            }

            @Override
            public boolean onLongClick(View v) {
                return onRecyclerViewListener!=null?onRecyclerViewListener.onItemLongClick(position):false;
            }
        }
    }

    /**
     * Receivers get the adapter position that was captured at bind time.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);

    }

}
