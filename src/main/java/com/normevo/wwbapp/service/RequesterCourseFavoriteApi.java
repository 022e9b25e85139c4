/*
 * Sends a POST form request carrying courseId, clientUserId and token, serialized into params by
 * setParams. It reads back only a Header, whose success, status and msg report the outcome; there
 * is no body type.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(
        type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://api.service.example/wwb_api/api/v1/course/CourseFavoriteApi")
public class RequesterCourseFavoriteApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * Stores the string from g.toJson at call time, and params stays empty until this runs.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String courseId = "";
        public String clientUserId = "";
        public String token = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Header header = new Header();
    }

    public class Header implements Serializable{
        public String status = "";
        public String msg = "";
        public boolean success = false;
    }
}
