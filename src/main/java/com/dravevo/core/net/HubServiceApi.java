/*
 * Retrofit declaration that posts a form to the runtime-download path; SDKNet builds it against
 * the hub server address passed in.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * 服务暴露
 */
public interface HubServiceApi {


    @Streaming
    @POST("/api/runtime/download")
    Flowable<Response<ResponseBody>> downloadRuntime(@Body RequestBody requestBody);
}
