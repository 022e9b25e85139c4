/*
 * Describes the feedback submission call to URL_MyFeedBackApi. setParams stores the text g.toJson
 * gives for a Params holding user id, feedback content and token in the annotated params field.
 * Response carries only a Header with status, message and success flag.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/** 意见反馈
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_MyFeedBackApi)
public class RequesterMyFeedBackApi extends ABaseAndroidRequester {

	/**
	 * Empty until setParams runs; each call replaces it.
	 */
	@ARequestParam
    public String params = "";

    //设置参数
    public void setParams(Params bean) {
        this.params = g.toJson(bean);
    }

    //请求参数类,每个注释都是必要字段
    public class Params {
        /**
         * Only this call and the list calls with clientUserId send the user's id alongside the
         * token.
         */
        public String clientUserId = "";
        public String content = "";//反馈的内容
        public String token = "";

    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    /**
     * Has no Body field, so the header's status, msg and success are the only reply data for this
     * call.
     */
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Header header = new Header();
    }
}
