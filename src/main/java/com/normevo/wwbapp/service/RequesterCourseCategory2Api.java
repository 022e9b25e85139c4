/*
 * Loads the second form of course categories. Params carries only a token, which setParams stores
 * as the params string. The reply's Body holds an advert image string and a list of entries. Each
 * entry has an id, names, description, thumbnail and two colour strings.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

// 课程分类2
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseCategory2Api")
public class RequesterCourseCategory2Api extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterCourseCategory2Api.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    /**
     * This nested class is named List, so inside this file it hides java.util.List. That is why
     * the field below spells out RequesterCourseCategory2Api.List and only ArrayList is imported.
     */
    public class List implements Serializable {

        public String fontBgRgb = ""; // 分类文字缩略不透明rgb
        public String rgb = ""; // 分类缩略不透明rgb
        public String description = "";  // 描述
        public String imgUrl = "";  // 缩略图
        public String categoryEnname = "";
        public String categoryName = ""; // 分类名称
        public String id = "";

    }

    public class Body implements Serializable {

        public String advertImg = "";
        /**
         * list starts as an empty ArrayList, so iterating it on a fresh Body yields nothing
         * instead of throwing.
         */
        public ArrayList<RequesterCourseCategory2Api.List> list = new ArrayList<>();
    }

    /**
     * Response starts with non-null body and header objects, so chained reads such as body.list
     * work before any reply is mapped.
     */
    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params {

        public String token = "";
    }
}
