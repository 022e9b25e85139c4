/*
 * Requests a page of comments for one thread by POST form, with paging, clientUserId, threadsId
 * and token. setParams serializes the Params into params, and the Body list uses the same comment
 * fields as ForumThreadsCommentDetailApi, declared here as a separate type.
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
        url = "https://api.service.example/wwb_api/api/v1/forum/ForumThreadsCommentListApi")
public class RequesterForumThreadsCommentListApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * Serializes Params with g.toJson into params; a later call overwrites the earlier string.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public int pageSize = 0;
        public int page = 0;
        public String clientUserId = "";
        public String threadsId = "";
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
     * pIsMember, pIcon, pNickName and pClientUserId mirror isMember, icon, nickName and clientId,
     * so each entry carries two parallel sets of user fields. Counts such as praiseCount are
     * strings and need parsing before arithmetic.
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
