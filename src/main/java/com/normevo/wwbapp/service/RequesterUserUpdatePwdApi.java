/*
 * Describes a POST form request to the my/UserUpdatePwdApi endpoint, sending a token, the old and
 * new passwords and an id. setParams turns the Params object into a string through g.toJson and
 * stores it in the @ARequestParam field. The @ARequestResult Response holds only a Header with
 * status, message and success.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/my/UserUpdatePwdApi")
public class RequesterUserUpdatePwdApi extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String token = "",
                newpassword = "",
                oldpassword = "",
                id = "";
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
