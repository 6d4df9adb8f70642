/*
 * Retrofit interface for the endpoints used by BPMRepository. The verify and login calls return
 * the raw Response, so callers read the status and the Set-Cookie headers themselves. Gson
 * converts the task count into BPMCountBean. Paths starting with '/' resolve against the host of
 * the base URL, while the RPA login uses a full URL of its own.
 */
package com.valtaren.pt.bpm;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PtBpmAuthService {
    //  验证账号密码（HTTP Basic），200 通过，401 账号或密码错误
    @GET("/bpm/api/user/verify")
    Flowable<Response<ResponseBody>> auth(@Header("Authorization") String authorization);

    //  BPM 单点登录，password 为 QDDESEncrypt 加密后的密码，会话在 Set-Cookie 中返回
    @FormUrlEncoded
    @POST("/bpm/sso/login")
    Flowable<Response<ResponseBody>> bpmLogin(@Field("userName") String userName, @Field("password") String password);

    //  RPA 平台单点登录，参数同上
    @FormUrlEncoded
    @POST("http://platzs.corp.example:8002/rpa/sso/login")
    Flowable<Response<ResponseBody>> rpaLogin(@Field("userName") String userName, @Field("password") String password);

    //  待处理任务数
    @GET("/bpm/api/task/count")
    Flowable<BPMCountBean> getTaskCount(@Query("userId") String userId);
}
