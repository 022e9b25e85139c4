/*
 * Loads one forum thread by POST form. Params with clientUserId, id and token is serialized into
 * params by setParams, and the reply is read into a Header and a Body. The Body pairs the thread
 * itself, ForumThreadsVo, with a list of comment entries. ForumThreadsVo has the same fields as
 * RequesterForumListApi.List, and the comment List matches the List types in the two
 * ForumThreadsComment requesters. Each is declared separately, so a field change must be repeated
 * in every copy.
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
        url = "https://api.service.example/wwb_api/api/v1/forum/ForumDetailApi")
public class RequesterForumDetailApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String clientUserId = "";
        public String id = "";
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
        public ForumThreadsVo forumThreadsVo = new ForumThreadsVo();
    }

    public class ForumThreadsVo implements Serializable{
        /**
         * Image entries are plain strings, and the list starts empty rather than null.
         */
        public ArrayList<String> imgs = new ArrayList<>();
        public boolean isCollect = false;
        public boolean isMember = false;
        public String city = "";
        public String icon = "";
        public String nickName = "";
        public String createTime = "";
        public String collectCount = "";
        public String commentsCount = "";
        public String forumId = "";
        public String createClientId = "";
        public String content = "";
        public String name = "";
        public String id = "";
    }

    /**
     * threadsId ties a comment to its thread. Here clientId stands where the comments in
     * RequesterCourseDetailApi use clientUserId.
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
