/*
 * Describes a POST form request to the upload servlet. There is no Params class or setParams:
 * callers assign the @ARequestParam string file directly. The @ARequestResult Response is a plain
 * list of strings with no Header or Body.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ARequestType(type = "post", dataType = IHttp.DataType.TYPE1_FORM, url = "https://www.app-server.example/wwb_file/UploadServlet")
public class RequesterUploadImage extends ABaseAndroidRequester {


    @ARequestParam
    public String file = "";


    @ARequestResult
    public class Response implements Serializable {
        public List<String> list = new ArrayList<String>();
    }
}
