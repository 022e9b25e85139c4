/*
 * Requests a page of thread comments by POST form. Params holds paging plus threadsId and
 * parentId, and setParams serializes it into params. The reply Body is a list with the same
 * comment fields as ForumThreadsCommentListApi, whose Params sends clientUserId instead of
 * parentId.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(
        type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://api.service.example/wwb_api/api/v1/forum/ForumThreadsCommentDetailApi")
public class RequesterForumThreadsCommentDetailApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * Captures the Params values at call time. If this is skipped, params stays "".
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        /**
         * Both default to 0, so a Params sent unchanged requests page 0 with size 0. Set them
         * before calling setParams.
         */
        public int pageSize = 0;
        public int page = 0;
        public String threadsId = "";
        public String parentId = "";
        public String token = "";
    }

    @ARequestResult//响应结果
    public class Response implements Serializable {
        public Body body = new Body();
        public Header header = new Header();
    }

    public class Header implements Serializable{
        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    public class Body implements Serializable{
        public ArrayList<List> list = new ArrayList<>();
    }

    /**
     * Counts such as praiseCount and commontCount are strings, so parse them before comparing, and
     * the empty default makes Integer.parseInt throw NumberFormatException.
     */
    public class List implements Serializable{
        public boolean isPraise = false;
        public String praiseCount = "";
        public String commontCount = "";
        public String createTime = "";
        public String content = "";
        public boolean pIsMember = false;
        public String pIcon = "";
        public String pNickName = "";
        public String pClientUserId = "";
        public String threadsId = "";
        public boolean isMember = false;
        public String icon = "";
        public String nickName = "";
        public String clientId = "";
        public String id = "";
    }
}
