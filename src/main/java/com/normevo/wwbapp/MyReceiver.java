/*
 * Handles broadcasts from the push library. It logs registration ids, notifications, connection
 * changes and rich-push callbacks, and forwards custom messages as a local broadcast while
 * LoginActivity is in the foreground. When a notification is tapped, it reads "type" and "id" from
 * the notification's extra JSON. If an activity of this package is on top, it opens the course or
 * teacher detail screen directly. Otherwise it sets RespModel.isFromPush and starts
 * LoginPageActivity, which carries the id and type through login to PageTabActivity.
 */
package com.normevo.wwbapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.quavobex.alib.util.Lg;

import com.normevo.wwbapp.t2class.CourseDetailActivity;
import com.normevo.wwbapp.t2class.TeachDetailActivity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception here, such as a null bundle or a missing JSON key, ends handling with a log
        // line, and nothing is opened.
        try {
            Bundle bundle = intent.getExtras();
            // Every extra is formatted by printBundle before the action is dispatched, whichever
            // action arrived.
            Lg.println(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Lg.println(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Lg.println(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Lg.println(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Lg.println(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Lg.println(TAG, "[MyReceiver] 用户点击打开了通知");
                String message = bundle.getString("cn.jpush.android.EXTRA");
                JSONObject jsonRespObject = new JSONObject(message);
                boolean isAppRunning = isAppRunning(context);
                // A tap while the app is on top goes straight to a detail screen; otherwise the
                // user must pass through the login flow first.
                if(isAppRunning){
                    // Type "1" opens course details; any other type opens teacher details, both
                    // with the same id.
                    if(jsonRespObject.getString("type").equals("1")){
                        Intent i = new Intent(context, CourseDetailActivity.class);
                        i.putExtras(bundle);
                        i.putExtra("courseID", jsonRespObject.getString("id"));
                        // NEW_TASK is needed because a receiver context is not an activity;
                        // CLEAR_TOP removes screens above an existing instance of the target.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }else{
                        Intent i = new Intent(context, TeachDetailActivity.class);
                        i.putExtras(bundle);
                        i.putExtra("courseID", jsonRespObject.getString("id"));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }

                }else{
                    // This static flag is set before the start, so LoginPageActivity sees it when
                    // deciding whether to forward courseID and type.
                    RespModel.isFromPush = true;
                    Intent i = new Intent(context, LoginPageActivity.class);
                    i.putExtras(bundle);
                    // These extra names match the ones LoginPageActivity reads in onCreate.
                    i.putExtra("type", jsonRespObject.getString("type"));
                    i.putExtra("courseID", jsonRespObject.getString("id"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Lg.println(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Lg.println(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);

            } else {
                Lg.println(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Lg.println(TAG, "[MyReceiver] " + intent.getAction() + " failed: " + e);
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Lg.println(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Lg.println(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    //LoginActivity 在前台时，把自定义消息以本地广播发出
    private void processCustomMessage(Context context, Bundle bundle) {
        // When LoginActivity is not in the foreground, the custom message is dropped.
        if (LoginActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent("com.normevo.wwbapp.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // The message itself is always sent; extras are attached only when they parse to a
            // non-empty JSON object, so "{}" and invalid JSON are both left off.
            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }



    /**
     * True only when the top activity's class name starts with this package name. For example,
     * "com.normevo.wwbapp.t2class.CourseDetailActivity" counts as running, while another app's
     * activity on top does not.
     */
    private boolean isAppRunning(Context context)
    {
        // 从系统中获取正在运行的进程
        String topActivityClassName;
        String packageName = context.getPackageName(); // 获取包名
        topActivityClassName = getTopActivityName(context); // 获取运行在前台的Activity名字
        if ((packageName != null) && (topActivityClassName != null) && (topActivityClassName.startsWith(packageName)))
            return true;
        return false;
    }

    /**
     * Asks for at most one running task and returns its top activity's class name, or null when
     * the system returns no tasks.
     */
    public String getTopActivityName(Context context)
    {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
        {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }




}
