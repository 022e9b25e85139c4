/*
 * Describes one POST form request for a single course's detail. A caller fills a Params object and
 * passes it to setParams, which stores a serialized copy in the annotated params field. The
 * annotated Response tree models the reply: a Header with status, msg and success, and a Body. The
 * Body holds the course in CourseVo, a list of ListaCourse entries with the same fields, and a
 * list of comments. Every nested type is a non-static inner class, so instances are created
 * through an enclosing requester, for example requester.new Params().
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The annotation supplies the HTTP method, the form encoding and the endpoint, so the class body
 * only declares what is sent and what comes back.
 */
@ARequestType(
        type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://api.service.example/wwb_api/api/v1/course/CourseDetailApi")
public class RequesterCourseDetailApi extends ABaseAndroidRequester {
    /**
     * Starts empty and stays empty until setParams runs, so setParams must be called before the
     * request is issued for this value to carry token, clientUserId or id.
     */
    @ARequestParam//请求参数
    public String params = "";

    /**
     * Converts the whole Params object with g.toJson at call time and keeps only the resulting
     * string. Edits made to the Params object afterwards are lost unless setParams is called
     * again, and a second call replaces the first.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String token = "";
        public String clientUserId = "";
        public String id = "";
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
        public ArrayList<CommentVoList> commentVoList = new ArrayList<>();
        public ArrayList<ListaCourse> listaCourse = new ArrayList<>();
        public CourseVo courseVo = new CourseVo();
    }

    /**
     * Counts such as praiseCount and commentsCount are held as strings, so parse them before doing
     * arithmetic. An unfilled field holds "", and Integer.parseInt("") throws
     * NumberFormatException.
     */
    public class ListaCourse implements Serializable{
        public String praiseCount = "";
        public boolean isPraise = false;
        public String font3 = "";
        public String font2 = "";
        public String font1 = "";
        public String tag = "";
        public boolean isBuyCourse = false;
        public String money = "";
        public String rectangularIcon = "";
        public String courseLevel = "";
        public boolean isCollect = false;
        public String createTime = "";
        public String isFreeCharge = "";
        public String falsePlayCount = "";
        public String truePlayCount = "";
        public String collectCount = "";
        public String commentsCount = "";
        public String videoFile = "";
        public String iconFileId = "";
        public String description = "";
        public String title = "";
        public String categoryId = "";
        public String id = "";
    }

    public class CourseVo implements Serializable{
        public String praiseCount = "";
        public boolean isPraise = false;
        public String font3 = "";
        public String font2 = "";
        public String font1 = "";
        public String tag = "";
        public boolean isBuyCourse = false;
        public String money = "";
        public String rectangularIcon = "";
        public String courseLevel = "";
        public boolean isCollect = false;
        public String createTime = "";
        public String isFreeCharge = "";
        public String falsePlayCount = "";
        public String truePlayCount = "";
        public String collectCount = "";
        public String commentsCount = "";
        public String videoFile = "";
        public String iconFileId = "";
        public String description = "";
        public String title = "";
        public String categoryId = "";
        public String id = "";
    }

    /**
     * Each p-prefixed field pairs with an unprefixed one: pIcon with icon, pNickName with
     * nickName, pIsMember with isMember and pClientUserId with clientUserId. Each entry therefore
     * carries two parallel sets of user fields.
     */
    public class CommentVoList implements Serializable{
        public boolean isPraise = false;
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
}
