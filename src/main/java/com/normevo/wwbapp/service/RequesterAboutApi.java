/*
 * Fetches the about-us content with one post request. A caller fills a Params with a token and
 * passes it to setParams, which stores the result as the params string. The reply maps onto
 * Response: its Body holds one content string, and its Header holds status, message and a success
 * flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 关于我们
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/my/AboutApi")
public class RequesterAboutApi extends ABaseAndroidRequester {
    @ARequestParam
    public String params = "";

    /**
     * Overwrites params with the string g.toJson returns for the given Params. Until this is
     * called, params keeps its empty default.
     */
    public void setParams(RequesterAboutApi.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    public class Body implements Serializable {

        public String content = "";
    }

    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params{
        public String token = "";
    }

}
