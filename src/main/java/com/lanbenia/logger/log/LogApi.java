/*
 * Declares the log service's two Retrofit calls: a POST of a prebuilt request body and a GET of
 * the log switches, each returned as an RxJava Flowable.
 */
package com.lanbenia.logger.log;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LogApi {
    /**
     * 发送日志
     */
    @POST("/client/log/record")
    Flowable<SendLogResponse> sendLog(@Body RequestBody body);

    /**
     * 获取日志配置信息
     */
    @GET("/client/log/setting")
    Flowable<LogSetting> getLogSetting();
}
