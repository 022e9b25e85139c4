/*
 * Describes a POST form request to the practice count endpoint that takes only a token. setParams
 * turns a Params object into a string through g.toJson and keeps it in the @ARequestParam field.
 * The @ARequestResult Response pairs a Header of status, message and success with a Body carrying
 * one integer count.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/index/practiceNum")
public class RequesterPracticeNum extends ABaseAndroidRequester {

    /**
     * Overwrites params with the serialized Params; if this is never called, params stays empty.
     */
    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String token = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Body body = new Body();
        public Header header = new Header();
    }

    public class Body implements Serializable {
        public int num = 0;
    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }
}
