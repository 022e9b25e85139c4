/*
 * Describes a POST form request to the my/UpdateUserInfo endpoint. Params carries profile fields
 * (birthday, sex, city, self description, icon and nick name) together with an id and a token, and
 * setParams serializes it through g.toJson into the @ARequestParam string. The @ARequestResult
 * Response returns a Header with status, message and success, and a Body of user fields that
 * includes a membership flag, a token, coordinates and a telephone number.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/my/UpdateUserInfo")
public class RequesterUpdateUserInfo extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String birthday = "",
                sex = "",
                city = "",
                selfDescription = "",
                icon = "",
                nickName = "",
                id = "",
                token = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Body body = new Body();
        public Header header = new Header();
    }

    /**
     * Unlike RequesterUserLoginApi.Body, this Body declares no nickName, memberStartTime or
     * memberEndTime field, so these values have no field to be read into here.
     */
    public class Body implements Serializable {
        public String birthday = "";
        public boolean isMember = false;
        public String token = "",
                sex = "",
                latitude = "",
                longitude = "",
                city = "",
                selfDescription = "",
                icon = "",
                telNum = "",
                id = "";
    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }
}
