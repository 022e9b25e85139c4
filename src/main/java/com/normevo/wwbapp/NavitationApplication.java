/*
 * At process start it sets up the cache store and the push SDK and loads the 4G-download flag into
 * RespModel. It holds the logged-in response in memory.
 */
package com.normevo.wwbapp;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.quavobex.alib.util.CacheUtil;

import com.normevo.wwbapp.service.RequesterUserLoginApi;

/**
 * 应用入口：保存当前登录信息，完成启动时的初始化
 */
public class NavitationApplication extends Application {
    private RequesterUserLoginApi.Response resLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any CacheUtil read, including the flag read below and getResLogin.
        CacheUtil.init(this);
        JPushInterface.init(this);
        RespModel.allowedDounloadIn4G = CacheUtil.getBoolean("allowDownloadIn4G", false);
    }

    /**
     * 当前登录信息；进程重启后从缓存 "resLogin" 恢复。返回的是同一个对象，调用方会直接修改它
     */
    public RequesterUserLoginApi.Response getResLogin() {
        if (resLogin == null) {
            resLogin = (RequesterUserLoginApi.Response) CacheUtil.getObject("resLogin");
        }
        return resLogin;
    }

    public void setReslogin(RequesterUserLoginApi.Response resLogin) {
        this.resLogin = resLogin;
    }
}
