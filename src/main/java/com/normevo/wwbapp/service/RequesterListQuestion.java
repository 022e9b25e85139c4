/*
 * Describes the question list call to URL_listQuestion. setParams turns a Params with token,
 * paging values and the current user id into text through g.toJson and keeps it in the annotated
 * params field. Response holds a Header with status, message and success flag and a Body whose
 * only content is a list of question entries, each carrying content, type, status, creation time,
 * user id and id.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/** 问答列表
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_listQuestion)
public class RequesterListQuestion extends ABaseAndroidRequester {

	@ARequestParam
    public String params = "";

    //设置参数
    public void setParams(Params bean) {
        this.params = g.toJson(bean);
    }

    //请求参数类,每个注释都是必要字段
    public class Params {
        public String token = "";//token
        public int pageSize = 0;//当前请求的分页大小
        public int page = 0;//当前第几页
        /**
         * Unlike the tutor list call, this request also carries the asking user's id next to the
         * token.
         */
        public String clientUserId = "";//当前用户ID
    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    /**
     * Inside this class List names this nested type, not java.util.List, so Body.list holds
     * question entries.
     */
    public class List implements Serializable {

                                                public String createTime="";//创建时间
                                                public String status="";//状态
                                                /**
                                                 * All entry fields, status and createTime included,
                                                 * are strings; a fresh entry holds empty strings.
                                                 */
                                                public String content="";
                                                public String type="";//类型
                                                public String userId="";
                                                public String id="";//问答列表Id
    }

    public class Body implements Serializable {
                                                public ArrayList<List> list=new ArrayList<>();
    }
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Body body = new Body();
        public Header header = new Header();
    }
}
