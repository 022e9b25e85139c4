/*
 * Describes a POST form request to the user UserForgetPwdApi endpoint, sending a password, a code
 * and a telephone number. setParams serializes Params through g.toJson into the @ARequestParam
 * string. The @ARequestResult Response carries only a Header with status, message and success.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/user/UserForgetPwdApi")
public class RequesterUserForgetPwdApi extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        /**
         * These are the same three fields as RequesterUserRegisterApi.Params.
         */
        public String password = "",
                code = "",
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
