/*
 * Posts a news id with a token to record a view. setParams turns the Params into the params
 * string. The reply's Body carries the resulting view count next to the usual Header with status,
 * message and success flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 根据ID新闻浏览量
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/news/AddNewViewCount")
public class RequesterAddNewViewCount extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterAddNewViewCount.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    public class Body implements Serializable {

        /**
         * viewCount is declared as a String, not a number, so code that needs arithmetic on it has
         * to parse it first.
         */
        public String viewCount = "";
    }

    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params {

        public String token = "";
        /**
         * id is the news item whose view count the request targets.
         */
        public String id = ""; // ID
    }
}
