/*
 * Posts commentId, type, clientUserId and token as a form request to the user endpoint's
 * DelCommentPraiseApi path. The reply is read into a Header alone, whose success and msg carry the
 * result.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(
        type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://api.service.example/wwb_api/api/v1/user/DelCommentPraiseApi")
public class RequesterDelCommentPraiseApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * The string is built from the Params object's current values; later edits to that object need
     * another call.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {   // 请求参数
        public String commentId = "";
        public String type = "";
        public String clientUserId = "";
        public String token = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Header header = new Header();
    }

    public class Header implements Serializable{
        public String status = "";
        public String msg = "";
        public boolean success = false;
    }
}
