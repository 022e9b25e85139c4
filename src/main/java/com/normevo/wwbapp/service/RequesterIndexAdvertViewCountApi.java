/*
 * Posts an id and token to the view-count endpoint. It reads back a Header plus a Body whose only
 * field is viewCount, kept as a string.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * 统计首页广告点击量
 *
 * */

@ARequestType(
        type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://api.service.example/wwb_api/api/v1/advert/IndexAdvertViewCountApi")
public class RequesterIndexAdvertViewCountApi extends ABaseAndroidRequester {

    @ARequestParam//请求参数
    public String params = "";

    /**
     * Builds params from the id and token present at call time.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String id = "";
        public String token = "";
    }

    @ARequestResult//响应结果
    public class Response implements Serializable {
        public Header header = new Header();
        public Body body = new Body();
    }

    public class Header implements Serializable{
        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    /**
     * Starts with an empty viewCount, so reading it before a reply is parsed gives "" rather than
     * a number.
     */
    public class Body implements Serializable{
        public String viewCount = "";
    }
}
