/*
 * Retrofit declarations that post request bodies to conversion endpoints. The Flowable methods are
 * consumed through an RxJava call adapter, and the Call methods are executed directly by the
 * caller.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * doc微服务上传转换接口
 */

public interface DocConvertApi {

    /**
     * 通过uploadfile上传附件
     */
    @Streaming
    @POST("/composite/upload")
    Flowable<JSONObject> uploadConvert(@Body RequestBody multipartFile);


    /**
     * 通过httpfile上传附件
     */
    @POST("/composite/httpfile")
    Call<ResponseBody> httpfileConvert(@Body RequestBody requestBody);

    /**
     * Posts to the same path as uploadConvert but returns a plain Call with the raw, non-streamed
     * body.
     */
    @POST("/composite/upload")
    Call<ResponseBody> docServerOnline(@Body RequestBody requestBody);


    /**
     * 通过onlinefile上传附件
     */
    @Streaming
    @POST("/composite/onlinefile")
    Flowable<JSONObject> docServerConvert(@Body RequestBody body);
}
