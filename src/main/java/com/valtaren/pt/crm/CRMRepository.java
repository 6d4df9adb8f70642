/*
 * Checks CRM credentials over HTTP with Retrofit and RxJava. The constructor copies the shared
 * client from Net, or a new one, adds logging and cookie-receiving interceptors, and builds the
 * one Retrofit instance both login methods use. crmVerifyUser sends a SOAP envelope and judges
 * success by HTTP status. crmVerifyUserLogin sends JSON with an SM2-encrypted password and judges
 * success by the code in the parsed body. Both save the credentials through PTUtils on success and
 * emit on the main thread.
 */
package com.valtaren.pt.crm;

import android.app.Application;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtaren.pt.LoggingInterceptor;
import com.valtaren.pt.Net;
import com.valtaren.pt.PTUtils;
import com.valtaren.pt.ReceivedCookiesInterceptor;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.SM2Utils;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.Util;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CRMRepository {

    private Retrofit retrofit;
    private OkHttpClient.Builder okHttpClient3;
    private Application mApplication;
    private static final String PT_CRM_USER = "PT_CRM_USER";
    private static final String PT_CRM_PWD = "PT_CRM_PWD";

    public CRMRepository(Application application) {
        mApplication = application;
        // newBuilder copies the client, so the interceptors added below apply only to this
        // repository's client.
        OkHttpClient client = Net.getClient();
        if (Net.getClient() == null) {
            client = new OkHttpClient.Builder().build();
        }
        OkHttpClient.Builder okhttpClientCopy = client.newBuilder();

        okhttpClientCopy.addInterceptor(new LoggingInterceptor());//拦截打印信息
        //使用拦截器，缓存cookie
        ReceivedCookiesInterceptor receivedCookiesInterceptor = new ReceivedCookiesInterceptor(mApplication);
        okhttpClientCopy.addInterceptor(receivedCookiesInterceptor);

        // Service paths begin with '/', so Retrofit resolves them from the host root of this base
        // URL.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://crm-portal.example")
                .client(okhttpClientCopy.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    // 转义XML特殊字符，null保持原样
    private static String xmlEscape(String s) {
        // htmlEncode escapes markup characters so a value cannot break the XML structure, e.g.
        // "a<b" becomes "a&lt;b".
        return s == null ? null : TextUtils.htmlEncode(s);
    }


    public Flowable<Boolean> crmVerifyUser(String user, String pwd) {
        String xmlUser = xmlEscape(user);
        String xmlPwd = xmlEscape(pwd);
        // The escaped credentials appear twice: in the security header token and in the body's
        // Authentication element.
        String soapXml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ptt=\"http://siebel.com/Loyalty/PTTLAuthentication\"><soapenv:Header><wsse:Security xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/07/secext\"><wsse:UsernameToken xmlns:wsu=\"http://schemas.xmlsoap.org/ws/2002/07/utility \"><wsse:Username>" + xmlUser + "</wsse:Username><wsse:Password Type=\"wsse:PasswordText\">" + xmlPwd + "</wsse:Password></wsse:UsernameToken></wsse:Security></soapenv:Header><soapenv:Body><ptt:Authentication><Password>" + xmlPwd + "</Password><UserName>" + xmlUser + "</UserName></ptt:Authentication></soapenv:Body></soapenv:Envelope>";

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), soapXml);
        Flowable<Response<ResponseBody>> responseFlowable;
        // A name equal to the one stored under PT_CRM_USER selects autoAuth, which adds an extra
        // query flag; any other name selects auth.
        if (PreferenceManager.getDefaultSharedPreferences(mApplication).getString(PT_CRM_USER, "").equals(user)) {
            responseFlowable = retrofit.create(PtCrmAuthService.class).autoAuth(body);
        } else {
            responseFlowable = retrofit.create(PtCrmAuthService.class).auth(body);
        }
        return responseFlowable.flatMap((Function<Response<ResponseBody>, Publisher<Boolean>>) response -> {
            // Only status 200 counts, and the body is not read. Other statuses emit false, while
            // network failures reach the subscriber as errors.
            if (response.code() == 200) {//登录成功，保存密码
                PTUtils.saveCrmUserInfo(mApplication, user, pwd);
                return Flowable.just(true);
            } else {
                return Flowable.just(false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    public Flowable<Boolean> crmVerifyUserLogin(String user, String pwd) {
        JSONObject json = new JSONObject();
        try {
            // The public key comes from PTUtils as hex and is turned into bytes. The password
            // bytes use the platform default charset.
            String cipherData = SM2Utils.encrypt(Util.hexToByte(PTUtils.getVcrmPublicKey(mApplication)), pwd.getBytes());

            json.put("loginName", user);
            json.put("loginPassword", cipherData);


        } catch (Exception e) {
            // The error is only printed, and the request is still sent with whatever fields were
            // put before the exception.
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), json.toString());

        // The response is parsed into CRMRepositoryBean. Success needs code 200 and a non-null
        // body, and then the plain password, not the ciphertext, is saved.
        return retrofit.create(PtCrmAuthService.class).authLogin(body).flatMap(crmRepositoryBean -> {
            int code = crmRepositoryBean.getCode();
            Log.d("VCRMCookie", "---code:" + code);
            if (code == 200) {//登录成功，保存密码
                if (crmRepositoryBean.getBody() == null) {
                    return Flowable.just(false);
                }
                PTUtils.saveCrmUserInfo(mApplication, user, pwd);
                return Flowable.just(true);
            } else {
                return Flowable.just(false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }


}
