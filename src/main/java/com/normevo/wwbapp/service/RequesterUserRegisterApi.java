/*
 * Describes a POST form request to the user UserRegisterApi endpoint, sending a password, a code
 * and a telephone number that setParams serializes through g.toJson. Its @ARequestResult Response
 * pairs its own Header with the login requester's Body type, so a registration reply is read into
 * the same user fields as a login reply.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/user/UserRegisterApi")
public class RequesterUserRegisterApi extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String password = "",
                code = "",
                telNum = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Header header = new Header();
        /**
         * The new RequesterUserLoginApi only supplies the enclosing instance that the inner Body
         * requires, and no reference to it is kept.
         */
        public RequesterUserLoginApi.Body body = new RequesterUserLoginApi().new Body();
    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }


}
