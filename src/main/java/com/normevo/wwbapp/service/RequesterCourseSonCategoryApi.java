/*
 * Fetches a list of category entries by POST form, keyed by the pId in Params. setParams
 * serializes Params into params, and the reply's Body holds List entries. Each entry carries its
 * own pId and id next to display fields such as imgUrl, rgb and fontBgRgb.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(
        type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://api.service.example/wwb_api/api/v1/course/CourseSonCategoryApi")
public class RequesterCourseSonCategoryApi extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String token = "";
        public String pId = "";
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
        public ArrayList<List> list = new ArrayList<>();
    }

    /**
     * Because this inner type is named List, it shadows java.util.List inside this class. That is
     * why ArrayList<List> above holds these entries, and code here that needs the collection
     * interface must write java.util.List in full.
     */
    public class List implements Serializable{
        public String fontBgRgb = "";
        public String rgb = "";
        public String description = "";
        public String imgUrl = "";
        public String categoryEnname = "";
        public String categoryName = "";
        public String pId = "";
        public String id = "";
    }
}
