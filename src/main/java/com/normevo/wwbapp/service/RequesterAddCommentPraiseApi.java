/*
 * Sends a like for a course comment. Params carries the user, comment and course ids plus a token;
 * setParams folds them into the params string. The Response declares only a Header, so the caller
 * learns the outcome from its status, message and success fields.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/AddCommentPraiseApi")
public class RequesterAddCommentPraiseApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterAddCommentPraiseApi.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    /**
     * Response starts with a non-null Header whose success field is false until a reply overwrites
     * it.
     */
    @ARequestResult
    public class Response implements Serializable {

        public Header header = new Header();
    }

    // 点赞

    public class Params {

        public String clientUserId = "";
        public String commentId = "";
        public String courseId = "";
        public String token = "";
    }
}
