/*
 * Submits a question by post. A Params with token, content and user id is passed to setParams,
 * which stores it as the params string. The reply maps onto a Response that declares only a Header
 * reporting status, message and success.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/my/addQuestion")
public class RequesterAddQuestion extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    /**
     * Replaces params with the string g.toJson returns for the given Params. Until called, params
     * keeps its empty default.
     */
    public void setParams(RequesterAddQuestion.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    @ARequestResult
    public class Response implements Serializable {

        public Header header = new Header();
    }

    public class Params {

        public String token = "";
        public String content = ""; // 内容
        public String clientUserId = "";
    }
}
