package com.normevo.wwbapp.t4mine;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test code alone may answer a payment as paid (robolectric.properties applies this shadow): while
 * {@link #paid} is false the Alipay stand-in answers as it always does, unpaid.
 */
@Implements(PayTask.class)
public class ShadowPayTask {
    public static boolean paid;

    @RealObject
    private PayTask real;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (!paid) {
            return reflector(PayTaskReflector.class, real).payV2(orderInfo, showLoading);
        }
        Map<String, String> r = new HashMap<>();
        r.put("resultStatus", "9000");
        r.put("result", "");
        r.put("memo", "");
        return r;
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean showLoading);
    }
}
