/*
 * Single-course purchase screen. It shows the course passed in as a serialized extra named
 * "response", and on pay it requests an Alipay order for that course and runs the payment.
 * asyncMoney gets a signed order string from the server, and pay runs PayTask on a worker thread.
 * mHandler then toasts the result on the main thread and closes the screen on success. The course
 * object res is the only shared state and must be present when onCreate reads it.
 */
package com.normevo.wwbapp.t4mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavobex.alib.network.IRequester;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.alipayutil.PayResult;
import com.normevo.wwbapp.service.RequesterAliPayOrderInfoApi;
import com.normevo.wwbapp.service.RequesterCourseDetailApi;

import java.util.Map;

public class RechargeCourseActivity extends NavigationActivity
{
    private static final int SDK_PAY_FLAG    = 1;
    /**
     * The course being bought. It is read once in onCreate and supplies the id and price for the
     * order.
     */
    private RequesterCourseDetailApi.CourseVo res;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rechargecourse);
        // The caller must supply this extra, because every line below dereferences res.
        res = (RequesterCourseDetailApi.CourseVo) getIntent().getSerializableExtra("response");
        setTitle("购买课程");
        ImageView icon = (ImageView) this.findViewById(R.id.rechargecourse_icon);
        TextView tittle = (TextView) this.findViewById(R.id.rechargecourse_tittle);
        TextView content  = (TextView) this.findViewById(R.id.activity_rechargecourse_content);
        TextView total = (TextView) this.findViewById(R.id.activity_recharge_total);
        TextView pay = (TextView) this.findViewById(R.id.activity_rechargecourse_pay);
        Glide.with(this).load("https://www.app-host.example/" + res.iconFileId).placeholder(R.mipmap.ic_course_default).into(icon);
        tittle.setText(res.title);
        content.setText(res.description);
        total.setText(res.money + "元");
        pay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                asyncMoney();
            }
        });
    }


    /**
     * Order type 1 plus the course id marks a course purchase, unlike the membership screen's type
     * 0. Inside the callback, the local res is the order response and hides the course field. Null
     * or failed responses are dropped without feedback.
     */
    public void asyncMoney()
    {
        RequesterAliPayOrderInfoApi req = new RequesterAliPayOrderInfoApi();
        RequesterAliPayOrderInfoApi.Params p = req.new Params();
        p.token = ((NavitationApplication) getAct().getApplication()).getResLogin().body.token;
        p.courseId = res.id;
        p.orderType = "1";
        p.money = res.money;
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
     * payV2 blocks, so it runs on its own thread and the result map comes back through mHandler.
     */
    private void pay(final String orderInfo)
    {
        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                PayTask alipay = new PayTask(RechargeCourseActivity.this);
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
     * The handler is built on the main thread with the activity, so results are handled there.
     * Status 9000 is the only success and closes the screen; any other status shows a failure
     * toast and keeps the screen open.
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
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000"))
                        {
                            Toast.makeText(RechargeCourseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else
                        {
                            Toast.makeText(RechargeCourseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                default:
                    break;
            }
        };
    };
}
