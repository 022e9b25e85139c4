/*
 * Describes the home-page tutor list call to the endpoint URL_IndexTutorApi. A caller fills a
 * Params with token, page and page size and passes it to setParams, which keeps the text g.toJson
 * returns for it in the annotated params field. The reply is modelled by Response, which holds a
 * Header with status, message and success flag, and a Body with a title and a list of tutor
 * entries.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/** 首页-导师列表
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_IndexTutorApi)
public class RequesterIndexTutorApi extends ABaseAndroidRequester {

	/**
	 * Stays an empty string until setParams is called; each later call replaces the whole value
	 * rather than merging into it.
	 */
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
    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    /**
     * Inside this class the name List means this nested type, not java.util.List, so Body's
     * ArrayList<List> holds tutor entries.
     */
    public class List implements Serializable {
                                                public String rectangularIcon="";//263*149
                                                public String headImg="";
                                                public String sex="";
                                                public String level="";
                                                public String description="";//简介
                                                public String tutorName="";//名字
                                                public String id="";
    }

    public class Body implements Serializable {
                                                public ArrayList<List> list=new ArrayList<>();
                                                public String title="";

    }
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Body body = new Body();
        /**
         * Both parts are built at construction, so a new Response has an empty body list and empty
         * header strings rather than nulls.
         */
        public Header header = new Header();
    }
}
