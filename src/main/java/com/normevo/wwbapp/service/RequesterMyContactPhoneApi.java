/*
 * Describes the call that fetches the contact phone number from URL_MyContactPhoneApi. setParams
 * stores the text g.toJson gives for a token-only Params in the annotated params field. Response
 * pairs a Header with status, message and success flag and a Body with the one contactPhone
 * string.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/** 我的联系电话
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_MyContactPhoneApi)
public class RequesterMyContactPhoneApi extends ABaseAndroidRequester {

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
        public String token = "";//token
    }
    public class Header implements Serializable {
                                                public String status="";
                                                public String msg="";
                                                public boolean success=false;
    }

    public class Body implements Serializable {
                                                /**
                                                 * Starts as an empty string, so an absent number
                                                 * reads as empty rather than null.
                                                 */
                                                public String contactPhone="";
    }
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Body body = new Body();
        public Header header = new Header();
    }
}
