/*
 * Shows a membership-purchase screen. It loads one price plan from the server, shows it as a
 * selectable row, and on the open button asks the server for an order string and passes it to the
 * payment SDK on a worker thread. asyncData fills dataSource and only then calls asyncGetImag to
 * load the header image. The row index in choose is shared by the row click listener, the open
 * button and onBindViewHolder. The payment outcome comes back through mHandler; on success it
 * marks the stored login as a member, caches it and moves on to RechargeDownActivity with
 * payMoney.
 */
package com.normevo.wwbapp.t4mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.util.CacheUtil;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.alipayutil.PayResult;
import com.normevo.wwbapp.service.RequesterAliPayOrderInfoApi;
import com.normevo.wwbapp.service.RequesterMemberImgsApi;
import com.normevo.wwbapp.service.RequesterMemberMoneyApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenVipActivity extends NavigationActivity {

    private PayAdapter adapter;
    private ArrayList<PayWay> dataSource;
    /**
     * Index into dataSource of the selected plan, or -1 when none is selected; the open button and
     * row highlighting both read it.
     */
    private int choose = -1;
    /**
     * Amount sent with the last order request, kept so the success branch of mHandler can pass it
     * to the next screen.
     */
    private String payMoney;
    private ImageView top;
    private TextView money;
    /**
     * One string and span shared by every bound row. They are appended after the price so the unit
     * character shows at 30 pixels.
     */
    private SpannableString spanString;
    private AbsoluteSizeSpan span;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openvip);

        top = (ImageView) findViewById(R.id.activity_openvip_top);
        money = (TextView) findViewById(R.id.activity_openvip_money);
        dataSource = new ArrayList<>();
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.activity_openvip_choose_recycler);
        // A span count of 1 lays the plans out as a single column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new PayAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the selected row again clears the selection, and tapping another row
                // moves it there. The full rebind then repaints the highlight on every row.
                if (position == choose) {
                    choose = -1;
                } else {
                    choose = position;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        spanString = new SpannableString("元");
        span = new AbsoluteSizeSpan(30);

        Button open = (Button) findViewById(R.id.vip_open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, or a plan with an empty price, the user gets a toast and
                // no order request is made.
                if (choose == -1 || TextUtils.isEmpty(dataSource.get(choose).money)) {
                    toast("请选择套餐");
                    return;
                }
                asyncMoney(dataSource.get(choose).money);
            }
        });

        setTitle("开通会员");
        asyncData();
    }

    /**
     * Loads the header image by joining a fixed host prefix with imgUrl2. A null response or a
     * failed header leaves the image unchanged, with no message.
     */
    private void asyncGetImag() {
        RequesterMemberImgsApi req = new RequesterMemberImgsApi();
        RequesterMemberImgsApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response != null) {
                    RequesterMemberImgsApi.Response res = (RequesterMemberImgsApi.Response) response;
                    if (res.header.success) {
                        Glide.with(OpenVipActivity.this).load("https://www.shop.example/" + res.body.imgUrl2).into(top);
                    }
                }
            }
        });
    }

    /**
     * Builds the order request from the login token, the chosen amount, order type "0" and the
     * user id. pay runs only when the header reports success, using the order info the server
     * returns.
     */
    public void asyncMoney(final String money) {
        RequesterAliPayOrderInfoApi req = new RequesterAliPayOrderInfoApi();
        RequesterAliPayOrderInfoApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.money = money;
        // Recorded before the request completes, so it holds the latest amount tried even if no
        // payment follows.
        payMoney = money;
        p.orderType = "0";
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response != null) {
                    RequesterAliPayOrderInfoApi.Response res = (RequesterAliPayOrderInfoApi.Response) response;
                    if (res.header.success) {
                        // orderInfo的获取必须来自服务端；
                        pay(res.body.orderinfo);
                    }
                }
            }
        });
    }

    /**
     * Fetches the plan price with the login token. This and the other requests assume the
     * application already holds a login response.
     */
    public void asyncData() {
        RequesterMemberMoneyApi req = new RequesterMemberMoneyApi();
        RequesterMemberMoneyApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester() {
            @Override
            public void callback(Object response) {
                if (response != null) {
                    RequesterMemberMoneyApi.Response res = (RequesterMemberMoneyApi.Response) response;
                    if (res.header.success) {
                        // Clearing first keeps exactly one plan after repeated calls. A response
                        // with money "98" yields PayWay("98", 1), which shows as "98元" and "1年".
                        dataSource.clear();
                        dataSource.add(new PayWay(res.body.money, 1));
                        adapter.updateData(dataSource);
                        // The image request is chained here, so it is only sent once the price
                        // request has succeeded.
                        asyncGetImag();

                    }
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private void pay(final String orderInfo) {
        // payV2 blocks until the payment flow finishes, so it runs on a new thread. The result map
        // is posted to mHandler because the views must be updated on the main thread.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OpenVipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Tags payment result messages so handleMessage can tell them apart from any other message.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The return value of getResult is ignored; only the status string decides the
                    // branch.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OpenVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        ((NavitationApplication) getAct().getApplication()).getResLogin().body.isMember = true;
                        CacheUtil.saveObject("resLogin", ((NavitationApplication) getAct().getApplication()).getResLogin());
                        Intent intent = new Intent(OpenVipActivity.this, RechargeDownActivity.class);
                        intent.putExtra("money", payMoney);
                        OpenVipActivity.this.startActivity(intent);
                        // Finishing this screen removes it from the back stack after a successful
                        // payment.
                        OpenVipActivity.this.finish();
                    } else {
                        Toast.makeText(OpenVipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 套餐
     */
    private class PayWay {
        public String money = "";
        public int mounth;

        public PayWay(String money, int mounth) {
            this.mounth = mounth;
            this.money = money;
        }
    }

    /**
     * Binds plans to rows and reads the outer choose, spanString and span, so it only works as an
     * inner class of this activity.
     */
    public class PayAdapter extends RecyclerView.Adapter {
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;

        }

        public void updateData(List<PayWay> m) {
            // Stores the list it is given rather than a copy, so later changes to dataSource show
            // up on the next rebind.
            this.list = m;
            notifyDataSetChanged();
        }

        private List<PayWay> list;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_open_vip_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ViewHolder h = (ViewHolder) holder;
            // The bound position is saved so clicks report the row they were last bound to.
            h.position = position;

            PayWay obj = list.get(position);
            // setText followed by append gives the price followed by the smaller unit; for
            // example, "98" becomes "98元".
            h.moneyTV.setText(obj.money);
            spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.moneyTV.append(spanString);
            h.mounthTV.setText(obj.mounth + "年");
            // Only the row matching choose gets the red background and the check image; all other
            // rows get the default color with the image hidden.
            if (choose == position) {
                h.rootView.setBackgroundColor(Color.parseColor("#fa424c"));
                h.chooseIV.setVisibility(View.VISIBLE);
            } else {
                h.rootView.setBackgroundColor(Color.parseColor("#e2b36d"));
                h.chooseIV.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until updateData is first called, because the list is null until
            // then.
            return list == null ? 0 : list.size();
        }

        /**
         * Holds a row's views and sends clicks and long clicks on rootView to the adapter's
         * listener, together with the stored position.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public TextView moneyTV;
            public TextView mounthTV;
            public ImageView chooseIV;
            public int position;
            public View rootView;

            public ViewHolder(View itemView) {
                super(itemView);
                moneyTV = (TextView) itemView.findViewById(R.id.activity_openvip_money);
                mounthTV = (TextView) itemView.findViewById(R.id.activity_openvip_mounth);
                chooseIV = (ImageView) itemView.findViewById(R.id.activity_openvip_choose);
                rootView = itemView.findViewById(R.id.activity_openvip_rootview);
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
                // A long click counts as handled only when a listener exists and returns true; the
                // activity's listener always returns false.
                return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
            }
        }
    }

    /**
     * Callback the adapter uses to report row taps by position to its owner.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
