/*
 * Describes the order list call to URL_MyOrderApi. setParams turns a Params with token, paging
 * values and the user's id into text through g.toJson and keeps it in the annotated params field.
 * Response pairs a Header with status, message and success flag and a Body holding one page of
 * order entries, each with course name, creation time, amount and order number.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/** 我的订单
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_MyOrderApi)
public class RequesterMyOrderApi extends ABaseAndroidRequester {

	/**
	 * Empty until setParams runs; each call replaces the whole value.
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
        /**
         * Both paging values start at 0 and need setting before setParams is called.
         */
        public int pageSize = 0;//当前请求的分页大小
        public int page = 0;//当前第几页

        public String clientUserId = "";//当前userid
    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    /**
     * Inside this class List names this nested type, not java.util.List, so Body.list holds order
     * entries.
     */
    public class List implements Serializable {
                                                public String courseName="";
                                                public String createTime="";
                                                /**
                                                 * The amount is a string and starts empty, so it
                                                 * needs parsing before any sum.
                                                 */
                                                public String money="";
                                                public String orderId="";//订单号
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
