/*
 * Describes a POST form request to the question count endpoint under my/, taking a token and a
 * client user id. The Params object goes through g.toJson in setParams, and the result lands in
 * the @ARequestParam string. The @ARequestResult Response carries a Header with status, message
 * and success and a Body with one integer count, the same shape as RequesterPracticeNum.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/my/questionNum")
public class RequesterQuestionNum extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String token = "",
                clientUserId = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Body body = new Body();
        public Header header = new Header();
    }

    public class Body implements Serializable {
        public int num = 0;
    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }
}
