/*
 * Requests payment order information. Params names the course, order type, amount, user and token,
 * and setParams converts it into the params string. The reply's Body holds one orderinfo string
 * beside the Header's status, message and success flag. The caller passes that string on to the
 * payment step.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/my/AliPayOrderInfoApi")
public class RequesterAliPayOrderInfoApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterAliPayOrderInfoApi.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    public class Body implements Serializable {

        /**
         * orderinfo starts empty and holds whatever string the reply supplies; nothing here checks
         * it.
         */
        public String orderinfo = "";
    }

    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params {

        public String token = "";
        public String courseId = "";
        public String orderType = "";
        /**
         * money is sent as a string, so its format is exactly what the caller writes; no numeric
         * check happens in this class.
         */
        public String money = "";
        public String clientUserId = "";
    }
}
