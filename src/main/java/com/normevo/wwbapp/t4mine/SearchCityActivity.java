/*
 * Lets the user pick a city in two levels. The first list is fetched with type "1". Tapping an
 * entry fetches its children with type "2" using that entry's code, and tapping a child returns
 * both picks to the caller. current tracks the level; it is raised before each deeper request and
 * rolled back if that request fails. Back at level two reloads level one instead of closing.
 * isLoading blocks taps while a request is in flight, and the adapter shows the same dataSource
 * list that the callbacks refill.
 */
package com.normevo.wwbapp.t4mine;

import android.content.Intent;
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
import com.normevo.wwbapp.service.RequesterSearchCityApi;

import java.util.ArrayList;
import java.util.List;

public class SearchCityActivity extends NavigationActivity {

    private RecyclerView mRecyclerview;
    private MyLinearlayout layoutManager;
    private CellAdapter adapter;
    private ArrayList<RequesterSearchCityApi.List> dataSource = new ArrayList<>();
    /**
     * Level on screen, 1 or 2; it is also sent as the request's type.
     */
    private int current = 1;
    /**
     * Holds the level-one entry so it can be returned with the level-two pick; it is cleared first
     * so only one entry stays.
     */
    private ArrayList<RequesterSearchCityApi.List> chooseList = new ArrayList<>();
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcity);
        setTitle("请选择城市");

        mRecyclerview = (RecyclerView) findViewById(R.id.activity_searchcity_recyclerview);
        mRecyclerview.setHasFixedSize(true);
        layoutManager = new MyLinearlayout(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        adapter = new CellAdapter();
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored during a fetch, because the callback clears and refills
                // dataSource under the tapped position.
                if (isLoading)
                    return;
                if (current == 1) {
                    chooseList.clear();
                    chooseList.add(dataSource.get(position));
                    // Example: tapping position 3 at level 1 stores that entry, raises current to
                    // 2 and requests the children of that entry's code.
                    asyncData(true, dataSource.get(position).code);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("first", chooseList.get(0));
                    intent.putExtra("second", dataSource.get(position));
                    // The result carries code 404, with the level-one entry under "first" and the
                    // chosen child under "second".
                    setResult(404, intent);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mRecyclerview.setAdapter(adapter);
        asyncData(false, null);
    }

    /**
     * needAdd raises current before the request, so the type sent is the next level; code is the
     * parent entry's code, or null for level one. The token is read from the login response held
     * by the application object.
     */
    public void asyncData(boolean needAdd, String code) {
        if (needAdd)
            current++;
        RequesterSearchCityApi req = new RequesterSearchCityApi();
        RequesterSearchCityApi.Params params = req.new Params();
        params.code = code;
        params.type = current + "";
        params.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(params);
        isLoading = true;
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                isLoading = false;

                // With no response, the level raised for this call is rolled back so the level
                // stays that of the list shown.
                if (response == null) {
                    if (needAdd)
                        current--;
                    toast("网络错误，请稍后再试");
                } else {
                    // The list is emptied on every response, before success is checked, so a
                    // failed response leaves an empty list.
                    dataSource.clear();
                    adapter.notifyDataSetChanged();
                    RequesterSearchCityApi.Response res = (RequesterSearchCityApi.Response) response;
                    if (res.header.success) {
                        dataSource.addAll(res.body.list);

                        // dataSource is the same list object each time, so this call rebinds it
                        // and refreshes all rows.
                        adapter.updateData(dataSource);
                    } else {
                        if (needAdd)
                            current--;
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // At level 1, back closes the screen; at level 2 it drops to level 1 and refetches the
        // first-level list with no parent code.
        if (current == 1) {
            super.onBackPressed();
        } else {
            current--;
            asyncData(false, null);
        }


    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Until updateData is called the adapter reports no rows; its holders forward taps to the
     * listener with their bound position.
     */
    public class CellAdapter extends RecyclerView.Adapter {

        private List<RequesterSearchCityApi.List> list;
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        public void updateData(List<RequesterSearchCityApi.List> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_searchcity_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder h = (ViewHolder) holder;
            h.position = position;
            RequesterSearchCityApi.List obj = list.get(position);
            h.titleTV.setText(obj.name);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public int position;
            public View rootView;
            public TextView titleTV;

            public ViewHolder(View itemView) {
                super(itemView);
                titleTV = ((TextView) itemView.findViewById(R.id.adapter_searchcity_cell_title));

                rootView = itemView.findViewById(R.id.adapter_searchcity_cell_rootview);
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // A long click is consumed only if a listener exists and returns true; the
                // activity's listener returns false.
                return onRecyclerViewListener != null &&
                        onRecyclerViewListener.onItemLongClick(position);
            }
        }
    }

}
