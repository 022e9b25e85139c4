/*
 * Adds a comment to a course. Params holds the content, the parent comment and parent user ids,
 * the author's id, the course id and a token. setParams converts it into the params string. The
 * mapped Response declares only a Header with status, message and success flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 课程添加评论
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseAddCommentApi")
public class RequesterCourseAddCommentApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    /**
     * Stores the string g.toJson returns for params. The last call before sending decides what is
     * posted.
     */
    public void setParams(RequesterCourseAddCommentApi.Params params) {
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

        public String content = "";
        /**
         * pCommentId and pClientUserId pair with the CommentVoList fields pClientUserId and
         * pNickName returned by the course comment list requests.
         */
        public String pCommentId = "";
        public String pClientUserId = "";
        public String clientUserId = "";
        public String courseId = "";
        public String token = "";
    }
}
