/*
 * Fetches one page of a course's comments as seen by a given user. Params carries paging numbers,
 * the course id, the user id and a token, and setParams turns them into the params string. The
 * reply's Body lists CommentVoList entries. These are shaped like those of
 * RequesterCourseCommentDetailApi, plus an isPraise flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

// 获取用户课程评论列表
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseCommentListApi")
public class RequesterCourseCommentListApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterCourseCommentListApi.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    public class Body implements Serializable {

        /**
         * commentVoList is initialised empty and non-null, so a Body that is never filled reads as
         * no comments.
         */
        public ArrayList<RequesterCourseCommentListApi.CommentVoList> commentVoList = new ArrayList<>();
    }

    /**
     * Entries pair the commenter's fields with same-named p-prefixed fields for the parent user.
     * praiseCount and commontCount are strings that need parsing before any arithmetic.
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
        public String id = ""; // 课程评论ID
        /**
         * isPraise has no initializer, so it starts false by Java's default for boolean fields.
         * This matches the explicit false on the other booleans.
         */
        public boolean isPraise; // 是否已点赞
    }

    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params {

        /**
         * page and pageSize are ints serialised as numbers and start at 0. Set them before calling
         * setParams for each page fetched.
         */
        public int pageSize = 0;
        public int page = 0;
        public String id = "";
        /**
         * clientUserId is sent alongside the course id. Nothing else in this request identifies
         * the user, and isPraise on each entry is reported per comment.
         */
        public String clientUserId = "";
        public String token = "";
    }
}
