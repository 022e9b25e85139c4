/*
 * Likes a course by post. Params holds a token, user id and course id, setParams turns it into the
 * params string, and the reply maps to a Response declaring only a Header.
 * RequesterCourseDelPraiseApi takes the same three fields to undo the like.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 课程点赞
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseAddPraiseApi")
public class RequesterCourseAddPraiseApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    /**
     * Each call overwrites params, so the last Params passed before sending is the one used.
     */
    public void setParams(RequesterCourseAddPraiseApi.Params params) {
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

        public String token = "";
        public String clientUserId = "";
        public String courseId = "";
    }
}
