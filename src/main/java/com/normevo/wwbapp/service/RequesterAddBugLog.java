/*
 * Submits a bug log by post. A Params carrying project package, name, text, type and platform is
 * turned into the params string by setParams. The reply maps onto a Response that declares only a
 * Header with status, message and success flag, so no body data is read back.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/project/AddBugLog")
public class RequesterAddBugLog extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterAddBugLog.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    @ARequestResult
    public class Response implements Serializable {

        public Header header = new Header();
    }

    /**
     * Params is a non-static inner class, so an instance can only be made through an enclosing
     * requester, for example requester.new Params().
     */
    public class Params {

        public String projectPackage = "";
        public String projectName = "";
        public String text = "";
        public String type = "";
        public String platform = "";
    }
}
