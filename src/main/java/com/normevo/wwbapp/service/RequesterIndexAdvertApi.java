/*
 * Fetches a list of entries from the index endpoint by POST form, sending only a token. setParams
 * serializes Params into params. Each Body list element carries an id, title, content, imgUrl,
 * viewCount and createTime.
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
 * 首页广告
 *
 * */

@ARequestType(
        type = "post",
        dataType = IHttp.DataType.TYPE1_FORM,
        url = "https://api.service.example/wwb_api/api/v1/index/IndexAdvertApi")
public class RequesterIndexAdvertApi extends ABaseAndroidRequester {

    @ARequestParam//请求参数
    public String params = "";

    /**
     * With token as the only field, the stored string holds just that value.
     */
    public void setParams(Params params){
        this.params = g.toJson(params);
    }

    public class Params {
        public String token = "";
    }

    @ARequestResult//响应结果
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
     * viewCount is a string, so a numeric comparison needs parsing, and its empty default fails
     * Integer.parseInt.
     */
    public class List implements Serializable{
        public String createTime = "";
        public String viewCount = "";
        public String imgUrl = "";
        public String content = "";
        public String title = "";
        public String id = "";
    }
}
