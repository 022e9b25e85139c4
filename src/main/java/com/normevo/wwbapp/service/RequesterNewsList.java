/*
 * Describes a POST form request to the news list endpoint. A caller fills a Params object with a
 * type, a token, paging values and a key, then passes it to setParams, which runs it through
 * g.toJson and stores the string in the one @ARequestParam field. The @ARequestResult Response
 * nests a Header with status, message and success flag, and a Body holding a title and a list of
 * news entries.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The annotation sets the method to post, the body encoding to IHttp.DataType.TYPE1_FORM and the
 * endpoint URL for this requester.
 */
@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/news/NewsList")
public class RequesterNewsList extends ABaseAndroidRequester {

    /**
     * Each call replaces params outright; until it is called, params keeps its empty initial
     * value.
     */
    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    /**
     * page and pageSize start at 0 and the strings start empty, so any field the caller leaves
     * unset is still present in the serialized form.
     */
    public class Params {
        public String type = "",
                token = "";
        public int pageSize = 0,
                page = 0;
        public String key = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Body body = new Body();
        public Header header = new Header();
    }

    public class Body implements Serializable {
        public String title = "";

        /**
         * The element type List here is this class's own nested List, which shadows
         * java.util.List, so the field is declared as an ArrayList.
         */
        public ArrayList<List> list = new ArrayList<List>();
    }

    public class List implements Serializable {
        public String content = "";
        public String createTime = "";
        public String title = "";
        public String id = "";
        public String imgUrl = "";
        public String viewCount = "";
    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }
}
