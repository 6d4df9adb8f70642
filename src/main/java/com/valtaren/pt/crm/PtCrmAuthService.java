/*
 * Retrofit declarations for the CRM endpoints, each returning an RxJava Flowable. auth and
 * autoAuth return the raw Response so CRMRepository can read the HTTP status. The other methods
 * have their bodies converted into beans.
 */
package com.valtaren.pt.crm;

import io.reactivex.Flowable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PtCrmAuthService {
    /**
     * Same path as autoAuth but without the isYspLogin flag; CRMRepository chooses between the two
     * by saved user.
     */
    @POST("/eai_anon_chs/start.swe?SWEExtSource=SecureWebService&SWEExtCmd=Execute")
    @Headers({"Content-Type: text/json", "cache-control: no-cache"})
    Flowable<Response<ResponseBody>> auth(@Body RequestBody requestBody);

    @POST("/eai_anon_chs/start.swe?SWEExtSource=SecureWebService&SWEExtCmd=Execute&isYspLogin=1")
    @Headers({"Content-Type: text/json", "cache-control: no-cache"})
    Flowable<Response<ResponseBody>> autoAuth(@Body RequestBody requestBody);

    @GET("/pttlbdrcApis/pttlbdrc-core/common/getKey")
    Flowable<ZhongTaiKey> getKey();

    @POST("/pttlbdrcApis/pttlbdrc-core/common/thirdPartLogin")
    Flowable<VCRMUuidBean> getVcrmUuid(@Body RequestBody requestBody);

    @POST("/pttlbdrcApis/pttlbdrc-core/common/thirdPartGetLoginToken")
    Flowable<VCRMToken> getVcrmToken(@Body RequestBody requestBody);

    /**
     * The caller passes the whole Cookie header value on each call.
     */
    @POST("/crmapi/api-crm-facade/internalUser/queryLoginVO")
    Flowable<CRMNameBean> getCrmName(@Header("Cookie") String cookie);


    /**
     * Called by crmVerifyUserLogin with a JSON body holding loginName and the encrypted
     * loginPassword.
     */
    @POST("/crmapi/api-crm-facade/internalUser/login")
    @Headers("Content-Type: application/json")
    //  验证登录
    Flowable<CRMRepositoryBean> authLogin(@Body RequestBody requestBody);
}
