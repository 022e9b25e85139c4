/*
 * Membership purchase screen, paid through the Alipay SDK. onCreate binds the views, a confirm
 * dialog and a one-row payment-method list. It then starts two independent server requests: one
 * loads the header image into top, the other fills dataSource with the yearly price and shows it.
 * Either pay button calls asyncMoney, which sends dataSource's first price to the server for a
 * signed order string. pay runs PayTask on a worker thread and posts the result to mHandler on the
 * main thread. A success status marks the logged-in user as a member and opens
 * RechargeDownActivity. Selection state is kept in currentChoose and isSelect.
 */
package com.normevo.wwbapp.t4mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavobex.alib.network.IRequester;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.normevo.wwbapp.MyLinearlayout;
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

public class RechargeActivity extends NavigationActivity
{
    private RecyclerView                        mPayWayRecyclerview;
    private int                                 pageno = 1;
    private TextView                            payWay;
    private CellAdapter                         adapter;
    private ImageView                           top;
    /**
     * Starts at 1, an odd value, so the single payment row begins selected. onItemClick flips it
     * between 0 and 1 for row 0, and CellAdapter compares it directly with row positions.
     */
    private int                                 currentChoose = 1;
    public static final String                  PID             = "YOUR_ALIPAY_PID";
    public static final String                  TARGET_ID       = "YOUR_TARGET_ID";
    public static final String                  APPID           = "YOUR_ALIPAY_APPID";
    private PayAdapter                          payAdapter;
    public static final String                  RSA_PRIVATE     = "";
    CancelRechargeDialog                        cancelRechargeDialog;
    /**
     * Price entries from the member-money request. asyncData recreates the list empty; index 0 is
     * the amount sent with the order and handed on after a successful payment.
     */
    private ArrayList<Money>                    dataSource;
    /**
     * The what code that tags Alipay results posted to mHandler; handleMessage ignores every other
     * code.
     */
    private static final int                    SDK_PAY_FLAG    = 1;
    /**
     * Tracks whether the pay row is selected, in step with currentChoose's parity. Both pay
     * buttons refuse to start an order while it is false.
     */
    private boolean                             isSelect = true;
    private TextView                            money;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recharge);
        setTitle("开通会员");
        mPayWayRecyclerview = (RecyclerView) this.findViewById(R.id.activity_recharge_payway);
        payWay = (TextView) this.findViewById(R.id.activity_recharge_pay);
        money = (TextView) this.findViewById(R.id.activity_recharge_money);
        cancelRechargeDialog = new CancelRechargeDialog(this);
        // The dialog's pay button uses the same isSelect guard as the on-screen button, and its
        // cancel closes the screen.
        cancelRechargeDialog.setOnPayViewListener(new OnPayViewListener()
        {
            @Override
            public void onPayClick()
            {
                if (isSelect)
                {
                    asyncMoney();
                } else
                {
                    toast("请选择支付方式");
                }
            }

            @Override
            public void cancel()
            {
                finish();
            }
        });
        mPayWayRecyclerview.setHasFixedSize(true);
        top = (ImageView) this.findViewById(R.id.activity_recharge_top_imag);
        MyLinearlayout payWayLayoutManager = new MyLinearlayout(this);
        mPayWayRecyclerview.setLayoutManager(payWayLayoutManager);
        payAdapter = new PayAdapter();
        payAdapter.setOnRecyclerViewListener(new OnRecyclerViewListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Toggles selection through currentChoose's parity. From the initial 1, tapping
                // row 0 sets it to 0 (even, unselected, isSelect false). Tapping again finds 0 ==
                // 0 and sets it to 1 (odd, selected, isSelect true). Only the tapped row is
                // rebound, which covers the single row.
                if (currentChoose == position)
                {
                    currentChoose = position + 1;
                    isSelect = true;
                } else
                {
                    currentChoose = position;
                    isSelect = false;
                }
                payAdapter.notifyItemChanged(position);
            }

            @Override
            public boolean onItemLongClick(int position)
            {
                return false;
            }
        });
        mPayWayRecyclerview.setAdapter(payAdapter);
        adapter = new CellAdapter();
        // The image and price requests are independent and may finish in either order. payAdapter
        // and adapter must already exist here, because asyncData and its callback use both.
        asyncGetImag();
        asyncData(true);
        payWay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isSelect)
                {
                    asyncMoney();
                } else
                {
                    toast("请选择支付方式");
                }
            }
        });
    }

    /**
     * Requests a signed order string for a membership purchase (orderType 0), using the token and
     * user id from the application's cached login response. A null response or a failed header is
     * dropped without feedback; only a success passes orderinfo to pay.
     */
    public void asyncMoney()
    {
        RequesterAliPayOrderInfoApi req = new RequesterAliPayOrderInfoApi();
        RequesterAliPayOrderInfoApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        // dataSource stays empty until the price request succeeds. Paying earlier shows the
        // network-error toast and sends nothing, and only the first price is ever used.
        if (dataSource.size() > 0)
        {
            p.money = dataSource.get(0).chargeMoney;
        } else
        {
            toast("网络错误，无法获取金额，请退出当前页面重新进入");
            return;
        }
        p.orderType = "0";
        p.clientUserId = ((NavitationApplication) getAct().getApplication()).getResLogin().body.id;
        req.setParams(p);
        req.async(this, new IRequester()
        {
            @Override
            public void callback(Object o)
            {
                if (o != null)
                {
                    RequesterAliPayOrderInfoApi.Response res = (RequesterAliPayOrderInfoApi.Response) o;
                    if (res.header.success)
                    {
                        pay(res.body.orderinfo);
                    }
                }
            }
        });
    }

    /**
     * Fills the payment list with its single Alipay row, then fetches the member price. dataSource
     * is replaced before the request goes out, so the pay buttons see an empty list until the
     * callback arrives.
     */
    public void asyncData(boolean clear)
    {
        dataSource = new ArrayList<>();
        ArrayList<PayWay> list = new ArrayList<PayWay>()
        {
            {
                add(new PayWay("支付宝", R.mipmap.alipay_logo));
            }
        };
        payAdapter.updateData(list);
        RequesterMemberMoneyApi req = new RequesterMemberMoneyApi();
        RequesterMemberMoneyApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester()
        {
            @Override
            public void callback(Object o)
            {
                if (o != null)
                {
                    RequesterMemberMoneyApi.Response res = (RequesterMemberMoneyApi.Response) o;
                    if (res.header.success)
                    {
                        // Adds one Money entry with an empty gift amount and shows the price with
                        // a per-year suffix. Because the list was recreated at the top of
                        // asyncData, a repeated call does not stack duplicate entries.
                        dataSource.add(new Money(res.body.money, ""));
                        adapter.updateData(dataSource);
                        money.setText(res.body.money + "元/年");
                    }
                }
            }
        });
    }

    /**
     * Loads the membership banner. The returned path is appended to a fixed host prefix and loaded
     * by Glide into top, with the default course image shown while it loads.
     */
    private void asyncGetImag()
    {
        RequesterMemberImgsApi req = new RequesterMemberImgsApi();
        RequesterMemberImgsApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(this, new IRequester()
        {
            @Override
            public void callback(Object o)
            {
                if (o != null)
                {
                    RequesterMemberImgsApi.Response res = (RequesterMemberImgsApi.Response) o;
                    if (res.header.success)
                    {
                        Glide.with(RechargeActivity.this).load("https://www.app-host.example/" + res.body.imgUrl2).placeholder(R.mipmap.ic_course_default).into(top);
                    }
                }
            }
        });
    }

    /**
     * Back never reaches super: it shows the confirm dialog, or closes it if it is already open,
     * and returns false. Leaving the screen therefore goes through the dialog's cancel callback.
     * All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (cancelRechargeDialog.isShowing())
            {
                cancelRechargeDialog.cancel();
            } else
            {
                cancelRechargeDialog.show();
            }
            flag = false;
        } else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Lists payment methods. Every row draws its check mark from currentChoose's parity rather
     * than from its own position, so the selection is one shared state.
     */
    public class PayAdapter extends RecyclerView.Adapter
    {
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener)
        {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public TextView  paywayTV;
            public ImageView logoTV;
            public ImageView chooseIV;
            public View      rootView;
            public int       position;

            public ViewHolder(View itemView)
            {
                super(itemView);
                paywayTV = (TextView) itemView.findViewById(R.id.activity_recharge_way_right);
                logoTV = (ImageView) itemView.findViewById(R.id.activity_recharge_way_logo);
                chooseIV = (ImageView) itemView.findViewById(R.id.adapter_recharge_pay_cell_choose);
                rootView = itemView.findViewById(R.id.activity_recharge_way_rootview);
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                if (onRecyclerViewListener != null)
                {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v)
            {
                return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
            }
        }

        private List<PayWay> list;

        public void updateData(List<PayWay> list)
        {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recharge_pay_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ViewHolder h = (ViewHolder) holder;
            // The position is saved at bind time so that clicks report the row this holder
            // currently shows.
            h.position = position;
            PayWay obj = list.get(position);
            h.paywayTV.setText(obj.payName);
            h.logoTV.setImageResource(obj.payIcon);
            // an odd currentChoose means the pay way is selected
            if (currentChoose % 2 == 1)
            {
                h.chooseIV.setImageResource(R.mipmap.exam_choose);
            } else
            {
                h.chooseIV.setImageResource(R.mipmap.exam_nochoose);
            }
        }

        @Override
        public int getItemCount()
        {
            // Reports zero rows until updateData has supplied a list.
            return (list == null) ? 0 : list.size();
        }
    }

    /**
     * Lists price options by charge amount. The check mark shows only on the row whose position
     * equals currentChoose, and the gift text is always hidden.
     */
    public class CellAdapter extends RecyclerView.Adapter
    {
        private OnRecyclerViewListener onRecyclerViewListener;

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener)
        {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public TextView  chargemoneyTV;
            public TextView  givemoneyTV;
            public ImageView chooseIV;
            public View      rootView;
            public int       position;

            public ViewHolder(View itemView)
            {
                super(itemView);
                chargemoneyTV = (TextView) itemView.findViewById(R.id.adapter_recharge_cell_chargemoney);
                givemoneyTV = (TextView) itemView.findViewById(R.id.adapter_recharge_cell_give_money);
                chooseIV = (ImageView) itemView.findViewById(R.id.adapter_recharge_cell_back_choose);
                rootView = itemView.findViewById(R.id.adapter_recharge_cell_rootview);
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                if (onRecyclerViewListener != null)
                {
                    onRecyclerViewListener.onItemClick(position);
                }
            }

            @Override
            public boolean onLongClick(View v)
            {
                return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
            }
        }

        private List<Money> list;

        public void updateData(List<Money> list)
        {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recharge_cell, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ViewHolder h = (ViewHolder) holder;
            h.position = position;
            Money obj = list.get(position);
            h.chargemoneyTV.setText("充值" + obj.chargeMoney);
            h.givemoneyTV.setVisibility(View.GONE);
            if (position == currentChoose)
            {
                h.chooseIV.setVisibility(View.VISIBLE);
            } else
            {
                h.chooseIV.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount()
        {
            return (list == null) ? 0 : list.size();
        }
    }

    /**
     * One price option; asyncData always sets the gift amount to an empty string.
     */
    private class Money
    {
        public String chargeMoney = "";
        public String giveMoney   = "";

        public Money(String charge, String give)
        {
            chargeMoney = charge;
            giveMoney = give;
        }
    }

    /**
     * Row callbacks used by both adapters. Positions come from the holder's last bind, and
     * onItemLongClick returns whether the long press was consumed.
     */
    public interface OnRecyclerViewListener
    {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Button callbacks from CancelRechargeDialog: onPayClick starts payment and cancel ends the
     * screen.
     */
    public interface OnPayViewListener
    {
        void onPayClick();

        void cancel();
    }

    /**
     * One payment-method row: a display name and the drawable resource id of its logo.
     */
    private class PayWay
    {
        public boolean choosePay = false;
        public String  payName   = "";
        public int     payIcon;

        public PayWay(String name, int logo)
        {
            payName = name;
            payIcon = logo;
        }
    }

    public static final String RSA2_PRIVATE = "";
    /**
     * The handler is built on the main thread while the activity is constructed, so handleMessage
     * runs there and may touch views and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                    {
                        // msg.obj is the result map from PayTask.payV2. Only the status string
                        // 9000 counts as success; any other status shows the failure toast and
                        // keeps the screen open.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000"))
                        {
                            // On success, the cached login response is flagged as a member so that
                            // other code reading it in this session sees the membership. The paid
                            // amount then goes to RechargeDownActivity and this screen closes.
                            Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            ((NavitationApplication) getAct().getApplication()).getResLogin().body.isMember = true;
                            Intent intent = new Intent(RechargeActivity.this, RechargeDownActivity.class);
                            intent.putExtra("money",dataSource.get(0).chargeMoney);
                            // The dialog is dismissed before finish so that its window is not left
                            // attached to a finishing activity.
                            if (cancelRechargeDialog.isShowing())
                            {
                                cancelRechargeDialog.dismiss();
                            }
                            startActivity(intent);
                            finish();
                        } else
                        {
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                default:
                    break;
            }
        };
    };

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a new thread. The result map is
     * posted to mHandler to get back to the main thread.
     */
    private void pay(final String orderInfo)
    {
        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                PayTask alipay = new PayTask(RechargeActivity.this);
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
     * Escapes every char as a backslash, the letter u and four hex digits, left-padding the hex
     * with zeros. For example, 'A' is 41 in hex and is padded to 0041. It also prints the result
     * to standard output, and an empty string yields an empty result.
     */
    public static String unicode(String str)
    {
        StringBuffer sb = new StringBuffer();
        char c[] = str.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            String result = Integer.toHexString(c[i]);
            while (result.length() < 4)
                result = "0" + result;
            sb.append("\\" + "u" + result);
        }
        System.out.println(sb);
        return sb.toString();
    }
}
