/*
 * Posts a form request built from dataId, type, clientUserId and token and expects a reply with
 * only a Header. Its endpoint path has no v1 segment, unlike the course endpoints.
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
        url = "https://api.service.example/wwb_api/api/DelCollectApi")
public class RequesterDelCollectApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * Serializes Params with g.toJson into params; until this is called, params keeps its empty
     * default.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String dataId = "";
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
