/*
 * Shows the logged-in user's customer-service questions as a chat-style list and lets them post a
 * new question. Both requests read the client user id and token from the login result held by the
 * application. asyncData fetches pages of 10 through RequesterListQuestion, turns each page
 * oldest-first, and then either replaces the list or puts the page in front of it. Scrolling until
 * the last row is fully shown asks for the next page, and a successful post clears the input and
 * reloads page 1. CellAdapter shares the same list and picks a left or right row layout from each
 * item's type.
 */
package com.normevo.wwbapp.t4mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavobex.alib.ui.GlideCircleTransform;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterAddQuestion;
import com.normevo.wwbapp.service.RequesterListQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyCustServiceActivity extends NavigationActivity {

    private RecyclerView mRecyclerview;
    private CellAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Circle crop shared by every right-hand icon load; it is created once in onCreate and reused
     * for each bind.
     */
    private GlideCircleTransform gct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cust_service);
        mRecyclerview = findViewById(R.id.activity_cust_recyclerview);
        sendBt = findViewById(R.id.activity_cust_evaluate_send);
        sendEt = findViewById(R.id.activity_cust_evaluate_input);

        sendBt.setOnClickListener(view -> {
            // An empty input only shows a toast; any other text is sent, and only a success header
            // clears the field and reloads.
            if (sendEt.getText().length() == 0)
                getAct().toast("请输入内容");
            else {
                RequesterAddQuestion requesterAddQuestion = new RequesterAddQuestion();
                RequesterAddQuestion.Params params = requesterAddQuestion.new Params();
                // Reads the login result from the application without a check, so getResLogin()
                // must already hold a body before the user can press send.
                params.clientUserId = ((NavitationApplication)getApplication()).getResLogin().body.id;
                params.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
                params.content = sendEt.getText().toString();
                requesterAddQuestion.setParams(params);
                // A null result or a failed header leaves the typed text in place and skips the
                // reload.
                requesterAddQuestion.async(res->{
                    if (res != null) {
                        RequesterAddQuestion.Response response = (RequesterAddQuestion.Response) res;
                        if (response.header.success) {
                            sendEt.setText("");
                            // Reloads with fresh=true from page 1, the newest questions.
                            pageno = 1;
                            asyncData(true);
                        }
                    }
                });
            }
        });

        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.setNestedScrollingEnabled(false);
        setTitle("我的客服");
        gct = new GlideCircleTransform(this);
        adapter = new CellAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll event while the last row is fully visible. With an empty
                // list both sides are -1, so the inner size check is what stops a request in that
                // case.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount()-1) {
                    // Another page is requested only if no page is on its way, the last page came
                    // back full and the list is non-empty and a multiple of 10 long. For example,
                    // 20 rows requests the next page, while 15 rows stops.
                    if (!isLoading && hasMore && dataSource.size() != 0 && dataSource.size() % 10 == 0) {
                        pageno++;
                        asyncData(false);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads page 1 as a fresh list.
        asyncData(true);
    }

    private EditText sendEt;
    private Button sendBt;
    /**
     * Questions oldest first. After a fresh load this field points at the response's own list
     * object, which the adapter then holds as well.
     */
    private ArrayList<RequesterListQuestion.List> dataSource = new ArrayList<>();
    /**
     * Page of the latest list request, starting at 1. It is advanced before a scroll request and
     * stepped back when that request fails.
     */
    private int pageno = 1;
    /**
     * True from sending a list request until its callback runs; while true, scrolling requests
     * nothing.
     */
    private boolean isLoading;
    /**
     * Becomes false when a page returns fewer than 10 items, and true again when a page returns
     * exactly 10.
     */
    private boolean hasMore = true;

    /**
     * With fresh=true the current page replaces the whole list; with fresh=false it goes ahead of
     * the rows already shown. A null or failed response on a non-fresh call undoes the pageno++,
     * so the same page is asked for next time. A failed fresh call leaves the list as it was.
     */
    private void asyncData(boolean fresh) {
        RequesterListQuestion req = new RequesterListQuestion();
        RequesterListQuestion.Params params = req.new Params();
        params.clientUserId = ((NavitationApplication)getApplication()).getResLogin().body.id;
        params.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        params.page = pageno;
        params.pageSize = 10;
        req.setParams(params);
        isLoading = true;
        req.async(res->{
            isLoading = false;
            if (res != null) {
                RequesterListQuestion.Response response = (RequesterListQuestion.Response) res;
                if (response.header.success) {
                    // Measured before the reverse. For example, a page of 7 sets it to false, so
                    // scrolling stops asking for more.
                    hasMore = response.body.list.size() == 10;
                    // Each page comes newest first and is reversed in place on its own; a later
                    // page holds older questions, so it goes in front of the earlier ones.
                    Collections.reverse(response.body.list);
                    if (fresh)
                        dataSource = response.body.list;
                    else
                        dataSource.addAll(0, response.body.list);

                    adapter.updateData(dataSource);
                } else if (!fresh)
                    pageno--;
            } else if (!fresh)
                pageno--;
        });
    }

    /**
     * Row adapter over the activity's dataSource. getItemViewType picks the layout, and
     * onBindViewHolder casts the holder to match it.
     */
    public class CellAdapter extends RecyclerView.Adapter {

        public final int ITEM_LEFT = 100;
        public final int ITEM_RIGHT = 101;

        private List<RequesterListQuestion.List> list;

        /**
         * Keeps the reference, not a copy, so later addAll calls on dataSource also change this
         * list; notifyDataSetChanged then redraws every row.
         */
        public void updateData(List<RequesterListQuestion.List> list){
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            if (viewType == ITEM_LEFT) {
                View viewBody = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cust_service_left, null);
                holder = new ViewHolderLeft(viewBody);
            }else {
                View viewBody = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cust_service_right, null);
                holder = new ViewHolderRight(viewBody);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Works the type out again from the item, so the cast matches the holder class that
            // onCreateViewHolder made for the same type.
            if (getItemViewType(position) == ITEM_LEFT){
                ViewHolderLeft h = (ViewHolderLeft) holder;
                h.position = position;
                h.contentTv.setText(list.get(position).content);
            }else {
                ViewHolderRight h = (ViewHolderRight) holder;
                h.position = position;
                h.contentTv.setText(list.get(position).content);
                // Right-hand rows show the logged-in user's icon, not one from the item. The login
                // body's icon path goes through ImageLoadUtil.load256Image, gets circle-cropped by
                // gct, and falls back to R.mipmap.my_isvip_false on error.
                Glide.with(MyCustServiceActivity.this)
                        .load("https://www.app.example/" + ImageLoadUtil.load256Image(((NavitationApplication) getAct().getApplication()).getResLogin().body.icon))
                        .transform(new BitmapTransformation[]{gct})
                        .error(R.mipmap.my_isvip_false).into(h.iconIv);

            }

        }

        @Override
        public int getItemCount() {
            return list == null?0:list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type "0" maps to the right-hand layout; every other value maps to the left.
            if (list.get(position).type.equals("0"))
                return ITEM_RIGHT;
            return ITEM_LEFT;
        }


        class ViewHolderRight extends RecyclerView.ViewHolder {
            public int position;
            public TextView contentTv;
            public ImageView iconIv;
            public ViewHolderRight(View itemView) {
                super(itemView);
                contentTv = itemView.findViewById(R.id.item_cust_service_right_text);
                iconIv = itemView.findViewById(R.id.item_cust_service_right_icon);
            }

        }

        class ViewHolderLeft extends RecyclerView.ViewHolder {
            public View rootView;
            public int position;
            public TextView contentTv;
            public ViewHolderLeft(View itemView) {
                super(itemView);
                contentTv = itemView.findViewById(R.id.item_cust_service_left_text);
            }

        }


    }

}
