/*
 * Describes the purchased-courses call to URL_MyBuyCourseApi. setParams turns a Params with token,
 * paging values and the user's id into text through g.toJson and keeps it in the annotated params
 * field. Response pairs a Header with status, message and success flag and a Body holding one page
 * of course entries. Each entry has the course fields seen in the tutor detail lists plus type,
 * praise data and three font strings.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/** 我的购买课程
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_MyBuyCourseApi)
public class RequesterMyBuyCourseApi extends ABaseAndroidRequester {

	/**
	 * Empty until setParams runs; each call replaces the whole value.
	 */
	@ARequestParam
    public String params = "";

    //设置参数
    public void setParams(Params bean) {
        this.params = g.toJson(bean);
    }

    //请求参数类,每个注释都是必要字段
    public class Params {
        public String token = "";//token
        /**
         * Both paging values start at 0, so they need setting before setParams is called or the
         * request carries zeros.
         */
        public int pageSize = 0;//当前请求的分页大小
        public int page = 0;//当前第几页

        public String clientUserId = "";//我的id
    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    /**
     * Inside this class List names this nested type, so Body.list holds these course entries;
     * RequesterMyCollectApi.CourseVos declares the same fields separately, so a change here does
     * not reach it.
     */
    public class List implements Serializable {
                                                public String type="";
                                                public String praiseCount="";
                                                /**
                                                 * isPraise, isBuyCourse and isCollect are booleans,
                                                 * while isFreeCharge and the count fields are
                                                 * strings.
                                                 */
                                                public boolean isPraise=false;
                                                public String font3="";//翻译3
                                                public String font2="";//翻译2
                                                public String font1="";//翻译1
                                                public String tag="";//标签
                                                public boolean isBuyCourse=false;
                                                public String money="";
                                                public String rectangularIcon="";//快速预览图 263*149
                                                public String courseLevel="";
                                                public boolean isCollect=false;
                                                public String createTime="";
                                                public String isFreeCharge="";
                                                public String falsePlayCount="";//播放量
                                                /**
                                                 * The count fields are strings that start empty, so
                                                 * they need parsing before any sum or comparison.
                                                 */
                                                public String truePlayCount="";
                                                public String collectCount="";
                                                public String commentsCount="";
                                                public String videoFile="";//视频地址
                                                public String iconFileId="";
                                                public String description="";//简介详情
                                                public String title="";
                                                public String categoryId="";
                                                public String id="";//id
    }

    public class Body implements Serializable {
                                                public ArrayList<List> list=new ArrayList<>();
    }
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Body body = new Body();
        public Header header = new Header();
    }
}
