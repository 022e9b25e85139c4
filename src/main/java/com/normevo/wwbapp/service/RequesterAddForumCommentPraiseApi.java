/*
 * Sends a like for a forum comment. Params carries the user, comment and thread ids and a token;
 * setParams turns them into the params string. Only a Header comes back in the mapped Response. It
 * mirrors RequesterAddCommentPraiseApi, except that it carries threadsId instead of courseId.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/forum/AddForumCommentPraiseApi")
public class RequesterAddForumCommentPraiseApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    /**
     * Stores the string g.toJson returns for params. Calling it again discards the earlier value.
     */
    public void setParams(RequesterAddForumCommentPraiseApi.Params params) {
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

    // 点赞

    public class Params {

        public String clientUserId = "";
        public String commentId = "";
        public String threadsId = "";
        public String token = "";
    }
}
