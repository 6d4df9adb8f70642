/*
 * Provides static helpers that turn download, resource-request and URL-match events into native
 * log entries through LogManager, plus pass-throughs for adapter logs and for uploading and
 * deleting log files. Each event helper reads the company's logInfos list from XCloudSDKManager's
 * entity profile and records nothing unless the list holds the needed level: "error" for download
 * failures and "debug" for the rest. Each entry carries a JSONObject with the url and, where
 * given, the error text, resource type or content length. JSON errors are printed and dropped.
 */
package com.dravevo.core.utils;

import android.content.Context;

import com.dravevo.core.common.Callback;
import com.dravevo.core.manager.LogManager;
import com.dravevo.core.manager.XCloudSDKManager;

import java.util.List;

import org.json.JSONObject;

public class YspLogUtils {
    /**
     * Single sink for all event helpers. It forwards the level, event name, data, state, scope and
     * runtime version unchanged.
     */
    private static void nativeLog(String level, String message, JSONObject data, int state, String scope, String rtVersion) {
        LogManager.getInstance().saveNativeLog(level, message, data, state, scope, rtVersion);
    }

    /*
     * 下载替换文件error
     * */
    public static void adapterFileDownloadError(String url, String error, String scope, String rtVersion) {
        downloadResError("downloadAdapterFile", url, error, scope, rtVersion);
    }

    public static void rtFileDownloadError(String url, String error, String scope, String rtVersion) {
        downloadResError("downloadRuntimeFile", url, error, scope, rtVersion);
    }

    /**
     * Logs with state 1, using the message passed in (downloadAdapterFile or downloadRuntimeFile)
     * as the event name.
     */
    private static void downloadResError(String message, String url, String error, String scope, String rtVersion) {
        // Every link of the profile chain must be non-null, because this lookup sits outside the
        // try and a null link throws NullPointerException to the caller.
        List<String> logInfos = XCloudSDKManager.getInstance().getEntityProfile().dataProfile.company.logInfos;
        if (logInfos != null && logInfos.contains("error")) {
            try {
                JSONObject data = new JSONObject();
                data.put("url", url);
                data.put("message", error);
                nativeLog("error", message, data, 1, scope, rtVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 下载替换文件start、end
     * */
    public static void adapterFileDownloadStart(String url, String scope, String rtVersion) {
        clientDownload("downloadAdapterFile", url, scope, rtVersion, LogManager.STATUS_START);
    }

    public static void adapterFileDownloadEnd(String url, String scope, String rtVersion) {
        clientDownload("downloadAdapterFile", url, scope, rtVersion, LogManager.STATUS_END);
    }

    public static void rtFileDownloadStart(String url, String scope, String rtVersion) {
        clientDownload("downloadRuntimeFile", url, scope, rtVersion, LogManager.STATUS_START);
    }

    public static void rtFileDownloadEnd(String url, String scope, String rtVersion) {
        clientDownload("downloadRuntimeFile", url, scope, rtVersion, LogManager.STATUS_END);
    }

    /**
     * state is LogManager.STATUS_START or STATUS_END, as picked by the public wrapper.
     */
    private static void clientDownload(String message, String url, String scope, String rtVersion, int state) {
        List<String> logInfos = XCloudSDKManager.getInstance().getEntityProfile().dataProfile.company.logInfos;
        if (logInfos != null && logInfos.contains("debug")) {
            try {
                JSONObject data = new JSONObject();
                data.put("url", url);
                nativeLog("debug", message, data, state, scope, rtVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 请求本地、网络资源start、end
     * */
    public static void localResStart(String url, String scope, String rtVersion) {
        reqRes("localResource", url, scope, rtVersion, LogManager.STATUS_START);
    }

    public static void localResEnd(String url, String scope, String rtVersion, String contentLength) {
        reqRes("localResource", url, scope, rtVersion, LogManager.STATUS_END, contentLength);
    }

    public static void netResStart(String url, String scope, String rtVersion) {
        reqRes("networkResource", url, scope, rtVersion, LogManager.STATUS_START);
    }

    public static void netResEnd(String url, String scope, String rtVersion, String contentLength) {
        reqRes("networkResource", url, scope, rtVersion, LogManager.STATUS_END, contentLength);
    }

    /**
     * Both reqRes overloads log under the name requestResources and put localResource or
     * networkResource in the data as resourceType.
     */
    private static void reqRes(String type, String url, String scope, String rtVersion, int state) {
        List<String> logInfos = XCloudSDKManager.getInstance().getEntityProfile().dataProfile.company.logInfos;
        if (logInfos != null && logInfos.contains("debug")) {
            try {
                JSONObject data = new JSONObject();
                data.put("url", url);
                data.put("resourceType", type);
                nativeLog("debug", "requestResources", data, state, scope, rtVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The END variant also records contentLength, stored as the string it was given.
     */
    private static void reqRes(String type, String url, String scope, String rtVersion, int state, String contentLength) {
        List<String> logInfos = XCloudSDKManager.getInstance().getEntityProfile().dataProfile.company.logInfos;
        if (logInfos != null && logInfos.contains("debug")) {
            try {
                JSONObject data = new JSONObject();
                data.put("url", url);
                data.put("resourceType", type);
                data.put("contentLength", contentLength);
                nativeLog("debug", "requestResources", data, state, scope, rtVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 匹配start、end
     * */
    public static void matchStart(String url) {
        match(url, LogManager.STATUS_START);
    }

    public static void matchEnd(String url) {
        match(url, LogManager.STATUS_END);
    }

    /**
     * Match entries pass empty strings for scope and rtVersion.
     */
    private static void match(String url, int state) {
        List<String> logInfos = XCloudSDKManager.getInstance().getEntityProfile().dataProfile.company.logInfos;
        if (logInfos != null && logInfos.contains("debug")) {
            try {
                JSONObject data = new JSONObject();
                data.put("url", url);
                nativeLog("debug", "match", data, state, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 适配器中的日志点
     * */
    public static void adapterLog(String message) {
        LogManager.getInstance().saveAdapterLog(message);
    }

    /****
     * 上传log文件给服务器
     */
    public static void uploadLog(Context context, String userNameId) {
        // Sends the log with a null callback.
        LogManager.getInstance().sendLog(context, userNameId, null);
    }

    public static void uploadLog(Context context, String userNameId, Callback onCallback) {
        LogManager.getInstance().sendLog(context, userNameId, onCallback);
    }

    public static void p4(String message) {
        // Delegates to d, whose body is empty, so p4 has no effect.
        d(message);
    }

    /****
     * 删除log文件
     */
    public static void deleteLog() {
        LogManager.getInstance().deleteLog();
    }

    /*
     * 空实现
     * */
    public static void d(String message) {
    }
}
