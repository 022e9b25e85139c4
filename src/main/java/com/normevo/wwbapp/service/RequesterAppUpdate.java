/*
 * Asks the server whether the app should update. Params carries the current version, the phone
 * type and a token, and setParams stores them as the params string. The reply's Body holds two
 * flags, isUpdate and isMandatoryUpdate, plus an AppUpdateVo with the Android release date,
 * version, content text, download url and id. The caller reads the flags first, then the
 * AppUpdateVo details.
 */
package com.normevo.wwbapp.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

// 更新APP信息
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.example/wwb_api/api/v1/update/AppUpdate")
public class RequesterAppUpdate extends ABaseAndroidRequester {

    @ARequestParam
    public String params = "";

    public void setParams(RequesterAppUpdate.Params params) {
        this.params = g.toJson(params);
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    public class AppUpdateVo implements Serializable {

        public String androidDateTime = "";
        public String androidVersion = "";
        public String androidContent = "";
        public String androidUrl = ""; // 更新地址
        public String id = "";
    }

    public class Body implements Serializable {

        /**
         * appUpdateVo starts as a non-null instance, so its fields can be read without a null
         * check on a freshly built Body.
         */
        public AppUpdateVo appUpdateVo = new AppUpdateVo();
        public boolean isMandatoryUpdate = false; // 是否强制更新
        /**
         * Both flags default to false, so a Body the reply never fills reports no update.
         */
        public boolean isUpdate = false;
    }

    @ARequestResult
    public class Response implements Serializable {

        public Body body = new Body();
        public Header header = new Header();
    }

    public class Params {

        public String version = "";
        public String phoneType = "";
        public String token = "";
    }
}
