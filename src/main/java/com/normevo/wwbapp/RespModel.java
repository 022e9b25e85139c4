package com.normevo.wwbapp;

/**
 * 进程内共享的状态标记
 */
public class RespModel {
    /** 由推送通知打开（MyReceiver 设置，PageTabActivity 清除） */
    public static boolean isFromPush;
    /** 允许4G下载（启动时从缓存 "allowDownloadIn4G" 读取，SettingActivity 修改） */
    public static boolean allowedDounloadIn4G;
}
