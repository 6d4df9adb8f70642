/*
 * Retrofit declarations that fetch arbitrary URLs by GET or POST, streaming the body and wrapping
 * it in Response so callers see the status and headers.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 下载api接口
 *
 */

public interface DownloadApi {

    @Streaming
    @GET
    Flowable<Response<ResponseBody>> get(@Url String url);

    @Streaming
    @POST
    Flowable<Response<ResponseBody>> post(@Url String url, @Body RequestBody requestBody);
}
