/*
 * Requests a page of index sections by POST form, with pageSize, page and token serialized through
 * setParams. The reply nests twice: Body holds IndexList groups, and each group has an orderNum,
 * categoryName, id and its own list of List entries. List is also the element type of the
 * RequesterCourseListApi and RequesterIndexHotCourseApi bodies, so changing its fields changes
 * those responses too.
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
        url = "https://api.service.example/wwb_api/api/v1/index/indexList")
public class RequesterIndexList extends ABaseAndroidRequester {
    @ARequestParam//请求参数
    public String params = "";

    /**
     * The stored string is what the annotated params field holds afterwards, replacing the empty
     * default.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public int pageSize = 0;
        public int page = 0;
        public String token = "";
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
        public ArrayList<IndexList> indexList = new ArrayList<>();
    }

    public class IndexList implements Serializable{
        public ArrayList<List> list = new ArrayList<>();
        /**
         * An int, unlike the string fields around it, and it defaults to 0.
         */
        public int orderNum = 0;
        public String categoryName = "";
        public String id = "";
    }
    /**
     * Count fields default to "0" rather than "". As a result, Integer.parseInt on an unfilled
     * entry returns 0 instead of throwing NumberFormatException, while createTime and the other
     * text fields still start empty.
     */
    public class List implements Serializable{
        public String createTime = "";
        public String isFreeCharge = "";
        public String falsePlayCount = "0";
        public String truePlayCount = "0";
        public String commentsCount = "0";
        public String videoFileId = "";
        public String description = "";
        public String title = "";
        public String courseLevel = "";
        public String categoryId = "";
        public String id = "";
        public String iconFileId = "";
    }
}
