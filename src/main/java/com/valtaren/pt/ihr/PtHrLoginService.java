/*
 * Retrofit interface for the login POST; the path resolves against the repository's base URL, and
 * Gson parses the reply.
 */
package com.valtaren.pt.ihr;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PtHrLoginService {
    @POST("/gateway-0268/LoginCheck")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Flowable<ptLoginResposeBean> loginHrSystem(@Body RequestBody body);
}
