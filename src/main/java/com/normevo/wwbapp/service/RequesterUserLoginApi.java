/*
 * Describes a POST form request to the user UserLoginApi endpoint, sending a password and a
 * telephone number. setParams serializes Params through g.toJson into the @ARequestParam string.
 * The @ARequestResult Response holds a Header with status, message and success, and a Body of user
 * fields that includes the token, a membership flag and the membership start and end times.
 * RequesterUserRegisterApi reuses this Body type in its own response.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/user/UserLoginApi")
public class RequesterUserLoginApi extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String password = "";
        public String telNum = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Body body = new Body();
        public Header header = new Header();
    }

    /**
     * Body is an inner class, so each instance needs an enclosing RequesterUserLoginApi. That is
     * why the register response builds it through new RequesterUserLoginApi().new Body().
     */
    public class Body implements Serializable {
        public boolean isMember = false;
        public String token = "";
        public String sex = "";
        public String latitude = "";
        public String longitude = "";
        public String city = "";
        public String selfDescription = "";
        public String icon = "";
        public String telNum = "";
        public String id = "";
        public String nickName = "";
        public String birthday = "";
        public String  memberEndTime = "",
        memberStartTime = "";

    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }
}
