// Stand-in for the Alipay SDK's PayTask (the SDK can't be had): only the members the app calls.
// It never takes a payment: payV2 always answers "6001" (the user cancelled). Only test code may
// set paidForTests to make it answer "9000"; no app or start code sets it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test hook only: when true, payV2 answers paid ("9000"). */
    public static volatile boolean paidForTests = false;

    public PayTask(Activity activity) {
    }

    /** Called off the main thread with the server's order string; answers the result map. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> r = new HashMap<>();
        if (paidForTests) {
            r.put("resultStatus", "9000");
            r.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            r.put("memo", "");
        } else {
            r.put("resultStatus", "6001");
            r.put("result", "");
            r.put("memo", "用户中途取消");
        }
        return r;
    }
}
