/*
 * Withdraws a like on a course by post. The caller fills Params with token, user id and course id
 * and passes it to setParams, which stores the result in the params field. The reply maps to a
 * Response declaring only a Header with status, message and success flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 取消课程点赞
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseDelPraiseApi")
public class RequesterCourseDelPraiseApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterCourseDelPraiseApi.Params params) {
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

    /**
     * Params has the same three fields as RequesterCourseAddPraiseApi.Params, so a like and its
     * undo are built from identical ids.
     */
    public class Params {

        public String token = "";
        public String clientUserId = "";
        public String courseId = "";
    }
}
