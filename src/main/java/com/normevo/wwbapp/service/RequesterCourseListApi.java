/*
 * Requests a page of courses by POST form, with Params fields such as categoryId, courseLevel and
 * key alongside paging, and parses the reply into a Header and a Body list. The list elements
 * reuse RequesterIndexList.List, so any field change there also changes what this response can
 * hold.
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
        url = "https://api.service.example/wwb_api/api/v1/course/CourseListApi")
public class RequesterCourseListApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public int pageSize = 0;
        public int page = 0;
        /**
         * Has no initializer, unlike the other fields, so it stays null until assigned.
         */
        public String courseLevel;
        public String categoryId = "";
        public String key = "";
        public String token = "";
    }

    @ARequestResult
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
        public ArrayList<RequesterIndexList.List> list = new ArrayList<>();
    }
}
