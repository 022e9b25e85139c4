// Stand-in for the Alipay SDK's PayTask (the SDK can't be had): only the members the app calls.
// It never takes a payment: payV2 always answers "6001" (the user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Called off the main thread with the server's order string; answers the result map. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> r = new HashMap<>();
        r.put("resultStatus", "6001");
        r.put("result", "");
        r.put("memo", "用户中途取消");
        return r;
    }
}
