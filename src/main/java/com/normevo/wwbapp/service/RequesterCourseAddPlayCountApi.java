/*
 * Records one play of a course. The caller fills Params with the course id and token and passes it
 * to setParams, which stores the result as the params string. Only a Header with status, message
 * and success flag is declared in the Response.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 课程播放次数
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseAddPlayCountApi")
public class RequesterCourseAddPlayCountApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    /**
     * Replaces params with the string g.toJson returns. Without this call the request carries an
     * empty params string.
     */
    public void setParams(RequesterCourseAddPlayCountApi.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    @ARequestResult
    public class Response implements Serializable {

        public Header header = new Header();
    }

    public class Params {

        public String courseId = "";
        public String token = "";
    }
}
