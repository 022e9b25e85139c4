/*
 * On any broadcast it clears the cached login response. If the top activity of the foremost
 * running task is not LoginActivity, it also starts LoginActivity in a new, cleared task.
 */
package com.normevo.wwbapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.quavobex.alib.util.CacheUtil;

public class LoginFailedBroadCastReceiver extends BroadcastReceiver {//清空登录成功后的本地缓存，跳转到登录页面
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only resLogin is cleared; the saved account, password and isNeedAutoLogin flag stay, so
        // LoginActivity can still pre-fill.
        CacheUtil.saveObject("resLogin",null);
        ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取了前台的activity
        ActivityManager.RunningTaskInfo info=am.getRunningTasks(1).get(0);
        //判断前台的activity 不是 loginActivity的Activity 就跳转到loginActivity中
        if (!info.topActivity.getShortClassName().equals(".LoginActivity")){
            // getShortClassName gives ".LoginActivity" for a class in the app's own package, which
            // is what the check above compares.
            Intent loginIntent=new Intent();
            loginIntent.setClassName(context.getPackageName(), "com.normevo.wwbapp.LoginActivity");
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TASK drops
            // the old stack.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(loginIntent);
        }

    }
}
