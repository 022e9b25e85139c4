/*
 * Describes a POST form request to the city search endpoint with a code, a type and a token.
 * setParams serializes Params through g.toJson into the @ARequestParam string. The @ARequestResult
 * Response holds a Header of status, message and success, plus a Body whose list carries entries
 * with a full name, a name, a type, a code and a parent code.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_api/api/v1/my/SearchCityApi")
public class RequesterSearchCityApi extends ABaseAndroidRequester {

    public void setParams(Params params) {
        this.params = g.toJson(params);
    }

    @ARequestParam
    public String params = "";

    public class Params {
        public String code = "", type = "",
                token = "";
    }

    @ARequestResult
    public class Response implements Serializable {
        public Body body = new Body();
        public Header header = new Header();
    }

    public class Body implements Serializable {
        public ArrayList<List> list = new ArrayList<List>();
    }

    /**
     * As in RequesterNewsList, this nested List shadows java.util.List everywhere inside the
     * enclosing class.
     */
    public class List implements Serializable {
        public String fullname = "",
                name = "",
                type = "";
        public String parentcode = "",
                code = "";
    }

    public class Header implements Serializable {
        public String status = "",
                msg = "";
        public boolean success = false;
    }
}
