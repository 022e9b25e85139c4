/*
 * Adds a forum thread to a user's favorites. The caller fills Params with the thread id, user id
 * and token and hands it to setParams, which stores the result in the params field. The Response
 * declares only a Header with status, message and success flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 添加论坛帖子收藏
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/AddForumFavorite")
public class RequesterAddForumFavorite extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    /**
     * Replaces params with the string g.toJson returns for the given Params. Without this call,
     * params stays at its empty default.
     */
    public void setParams(RequesterAddForumFavorite.Params params) {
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

        public String threadId = ""; // 论坛帖子id
        public String clientUserId = ""; // 用户id
        public String token = "";
    }
}
