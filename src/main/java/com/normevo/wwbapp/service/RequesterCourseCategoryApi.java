/*
 * Loads the plain course category list. Params holds a token, which setParams turns into the
 * params string. The reply's Body holds a list of entries with only an id and category name.
 * Compared with RequesterCourseCategory2Api, it has no advert image or colours.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

// 获取课程分类
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/course/CourseCategoryApi")
public class RequesterCourseCategoryApi extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterCourseCategoryApi.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    /**
     * Named List, this nested class hides java.util.List within the file, so references to it are
     * written as RequesterCourseCategoryApi.List.
     */
    public class List implements Serializable {

        public String categoryName = "";
        public String id = "";
    }

    public class Body implements Serializable {

        /**
         * The list starts empty and non-null, so callers can loop over it without a null check on
         * a fresh Body.
         */
        public ArrayList<RequesterCourseCategoryApi.List> list = new ArrayList<>();
    }

    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params {

        public String token = "";
    }
}
