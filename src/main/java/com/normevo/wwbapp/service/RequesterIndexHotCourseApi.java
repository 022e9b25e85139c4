/*
 * Requests a page of courses by POST form with pageSize, page and token; setParams serializes
 * Params into params. The Body returns a title alongside a list whose element type,
 * RequesterIndexList.List, is shared with RequesterCourseListApi.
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
        url = "https://api.service.example/wwb_api/api/v1/index/IndexHotCourseApi")
public class RequesterIndexHotCourseApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * params stays empty until this runs, and the string reflects Params only as it was at call
     * time.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public int pageSize = 0;
        public int page = 0;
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
        public String title = "";
        public ArrayList<RequesterIndexList.List> list = new ArrayList<>();
    }
}
