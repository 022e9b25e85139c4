/*
 * Posts a comment on a forum thread. Params bundles the thread id, parent ids, client id, content
 * text and token. setParams folds them into the single annotated params string sent with the
 * request. The reply maps only to a Header, so the outcome is read from its status, message and
 * success flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/forum/AddForumCommentApi")
public class RequesterAddForumCommentApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    /**
     * Each call replaces the previous params string, so the last Params passed wins. Changes made
     * to a Params object after this call are not reflected unless setParams runs again.
     */
    public void setParams(RequesterAddForumCommentApi.Params params) {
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

        public String parentId = "";
        public String threadsId = "";
        public String pClientUserId = "";
        public String clientId = "";
        public String content = "";
        public String token = "";
    }
}
