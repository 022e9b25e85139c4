/*
 * Requests a page of forum threads by POST form. Params carries paging, type, key, clientUserId
 * and token, setParams serializes it into params, and the Body list holds one entry per thread.
 * The paging values are ints defaulting to 0, so an untouched Params asks for page 0 with pageSize
 * 0.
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
        url = "https://api.service.example/wwb_api/api/v1/forum/ForumListApi")
public class RequesterForumListApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * The serialized string is fixed when this runs, so set paging and filters on the Params
     * object first.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String token = "";
        public int pageSize = 0;
        public int page = 0;
        public String type = "";
        public String clientUserId = "";
        public String key = "";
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
     * Declares the same fields as RequesterForumDetailApi.ForumThreadsVo but as a separate type.
     * Values must be copied field by field to move an entry from one to the other.
     */
    public class List implements Serializable{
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
}
