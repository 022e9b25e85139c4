/*
 * Describes the call that fetches a member's photo addresses from URL_MemberImgsApi. setParams
 * turns a Params holding only the token into text through g.toJson and keeps it in the annotated
 * params field. Response pairs a Header with status, message and success flag and a Body with
 * three image address strings.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/** 用户头像 ,一寸,二寸
 *
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post",
        url = RequesterManager.URL_MemberImgsApi)
public class RequesterMemberImgsApi extends ABaseAndroidRequester {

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

    /**
     * Each address is a separate string that starts empty, so a missing picture shows up as an
     * empty string rather than null.
     */
    public class Body implements Serializable {
                                                public String imgUrl="";//一寸
                                                public String imgUrl2="";//二寸
                                                public String imgUrl3="";//小图
    }
    @ARequestResult
    public class Response implements Serializable {
        public Response() {
        }

        public Body body = new Body();
        public Header header = new Header();
    }
}
