/*
 * Creates a new forum thread by post. Params holds the image string, the creator's client id, the
 * content and a token. setParams turns it into the params string. The reply maps onto a Response
 * containing only a Header, so no id of the created thread is read back here.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/forum/AddForumThreadsApi")
public class RequesterAddForumThreadsApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterAddForumThreadsApi.Params params) {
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

        /**
         * All images travel in this one string field rather than a list, so the caller is
         * responsible for how several are combined.
         */
        public String imgs = ""; // 链接地址
        public String createClientId = "";
        public String content = "";
        public String token = "";
    }


}
