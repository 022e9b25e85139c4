/*
 * Posts only an id and token, serialized by setParams into params, and reads back a Header alone.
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
        url = "https://api.service.example/wwb_api/api/DelForumApi")
public class RequesterDelForumApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * Replaces params with the g.toJson string of the given Params, computed at call time.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    /**
     * The smallest parameter set among the delete requests: unlike DelCollectApi and
     * DelCommentPraiseApi, it sends no clientUserId.
     */
    public class Params {
        public String id = "";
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
