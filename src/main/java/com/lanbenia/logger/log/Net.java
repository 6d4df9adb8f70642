/*
 * Builds a Retrofit client for a log-reporting service and exposes its calls as RxJava Flowables.
 * init must run first: it picks the base URL by whether the app is debuggable, builds an OkHttp
 * client and stores the LogApi proxy in a static field that the other methods read. Each send
 * variant serialises a list of LoggerModel to JSON with Gson and posts it. Before init, each
 * request method returns an error Flowable instead of calling the server.
 */
package com.lanbenia.logger.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Net {
    /**
     * Base URL chosen by init; null until init runs.
     */
    private static   String url=null;
    /**
     * Seconds applied to the connect, write and read timeouts.
     */
    private static final int DEFAULT_TIMEOUT = 60;

    /**
     * Shared API proxy; null means init has not run, which every request method checks first.
     */
    private static LogApi mLogApi;

    /**
     * Calling again rebuilds the client and replaces mLogApi, so later requests use the newly
     * chosen base URL.
     */
    public static void init(Context context) {
        if (isApkInDebug(context)){
            url="http://203.0.113.10";
        }else{
            url="http://logs.example";

        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new com.dravevo.core.net.LoggingInterceptor())
                .build();
        Retrofit retrofit;
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(url)
                .build();
        mLogApi = retrofit.create(LogApi.class);
    }

    /**
     * Posts the whole list as one JSON array; an empty list still sends a request whose body is
     * [].
     */
    public static Flowable<SendLogResponse> send(List<LoggerModel> jirakey) {
        if (mLogApi == null) {
            return Flowable.error(new RuntimeException("未初始化"));
        }
        String json = new Gson().toJson(jirakey);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return mLogApi.sendLog(requestBody);
    }
    /**
     * Wraps one model in a one-element list so the server gets the same array shape as send(List).
     */
    public static Flowable<SendLogResponse> sendLog(LoggerModel jirakey) {
        List<LoggerModel> jirakeyList=new ArrayList<>();
        if (mLogApi == null) {
            return Flowable.error(new RuntimeException("未初始化"));
        }
        Gson gson = new Gson();
        jirakeyList.add(jirakey);
        String json = gson.toJson(jirakeyList);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return mLogApi.sendLog(requestBody);
    }
    /**
     * Maps the type, failed reason, occur time and model of the DKbean parsed from jsonObject into
     * one LoggerModel and posts it as a one-element array; a null bean or type yields an error
     * Flowable instead.
     */
    public static Flowable<SendLogResponse> send(JsonObject jsonObject, String deviceModel,
                                                 String userLoginName,String appVersion,String[] uname) {
        List<LoggerModel> jirakey=new ArrayList<>();
        if (mLogApi == null) {
            return Flowable.error(new RuntimeException("未初始化"));
        }
        Gson gson = new Gson();
        DKbean bean = gson.fromJson(jsonObject, DKbean.class);
        if (bean != null && bean.getType() != null) {
            String jirakeyType = bean.getType();
            String Reason = bean.getFailedReason();
            long occurTime = bean.getOccurTime();
            String projectName = bean.getModel();
            LoggerModel jirakeyli ;
            // For the BPM model the user name is uname[0] when given and non-empty, else an empty
            // string; other models use userLoginName.
            if (projectName.equals("BPM")) {
                String bpmUserName= "";
                if (uname != null && !TextUtils.isEmpty(uname[0])){
                    bpmUserName=uname[0];
                }
                jirakeyli  = new LoggerModel(
                        "在线办公平台",
                        bpmUserName, "",
                        "Android", projectName, projectName, jirakeyType,
                        deviceModel, 0, occurTime, 0, appVersion, Reason);
                jirakey.add(jirakeyli);
            } else {
                jirakeyli = new LoggerModel(
                        "在线办公平台",
                        userLoginName, "",
                        "Android", projectName, projectName, jirakeyType,
                        deviceModel, 0, occurTime, 0, appVersion, Reason);
                jirakey.add(jirakeyli);
            }
            String json = gson.toJson(jirakey);
            Log.d("loggerBpm,","---"+json);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return mLogApi.sendLog(requestBody);
        }
        return Flowable.error(new RuntimeException("日志缺少type"));
    }

    public static Flowable<LogSetting> getLogSetting() {
        if (mLogApi == null) {
            return Flowable.error(new RuntimeException("未初始化"));
        }
        return mLogApi.getLogSetting();
    }
    /**
     * Tests FLAG_DEBUGGABLE in the application info; any exception yields false, so init falls
     * back to the non-debug URL.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
