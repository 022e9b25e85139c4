/*
 * Describes a POST form request to the user SendMsgApi endpoint, sending a type and a telephone
 * number. setParams serializes Params via g.toJson into the @ARequestParam string. The
 * @ARequestResult Response has no Body, only a Header with status, message and success, so the
 * outcome is read from that header alone.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/user/SendMsgApi")
public class RequesterSendMsgApi extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String type = "",
                telNum = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Header header = new Header();
    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }
}
