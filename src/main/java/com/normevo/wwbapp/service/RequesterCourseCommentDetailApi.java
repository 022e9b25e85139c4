/*
 * Fetches one page of comments under a course comment. Params carries paging numbers, a comment
 * id, an id and a token, and setParams turns them into the params string. The reply's Body holds a
 * list of CommentVoList entries. Each entry gives the comment's counts, time and content, plus the
 * author and the parent user. Parent-user fields are prefixed with p.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

// 获取课程评论
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseCommentDetailApi")
public class RequesterCourseCommentDetailApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterCourseCommentDetailApi.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    public class Body implements Serializable {

        /**
         * commentVoList starts as an empty ArrayList, so a Body the reply never fills iterates as
         * zero comments.
         */
        public ArrayList<RequesterCourseCommentDetailApi.CommentVoList> commentVoList = new ArrayList<>();

    }

    /**
     * Each entry pairs the commenter's fields (clientUserId, nickName, icon, isMember) with
     * same-named p-prefixed fields for the parent user. The counts praiseCount and commontCount
     * are strings, not numbers, and must be parsed before arithmetic.
     */
    public class CommentVoList implements Serializable {

        public String praiseCount = "";
        public String commontCount = "";
        public String createTime = "";
        public String content = "";
        public boolean pIsMember = false;
        public String pIcon = "";
        public String pNickName = "";
        public String pClientUserId = "";
        public String courseId = "";
        public boolean isMember = false;
        public String icon = "";
        public String nickName = "";
        public String clientUserId = "";
        public String id = "";
    }

    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params {

        /**
         * pageSize and page are ints, so they go into the params string as numbers rather than
         * quoted strings like the ids. Both start at 0 until the caller sets them for the page
         * wanted.
         */
        public int pageSize = 0;
        public int page = 0;
        /**
         * Both commentId and id are sent, so a caller fills each one separately.
         */
        public String commentId = "";
        public String id = "";
        public String token = "";
    }
}
