/*
 * Talks to the BPM and RPA services through Retrofit with RxJava 2 Flowables: it checks
 * credentials, performs single sign-on to obtain session cookies, and turns the pending-task count
 * into badge text. Each network call subscribes on the IO scheduler and delivers on the Android
 * main thread. The shared Retrofit instance is built once in the constructor from a copy of the
 * app's OkHttp client with logging added. The verify and login calls report a non-200 status as
 * false rather than as an error, and credentials and cookies are persisted through PTUtils.
 */
package com.valtaren.pt.bpm;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.valtaren.pt.LoggingInterceptor;
import com.valtaren.pt.Net;
import com.valtaren.pt.PTUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BPMRepository {

    /**
     * Built once in the constructor; every method creates its service proxy from it.
     */
    private Retrofit retrofit;
    private Application mApplication;

    public BPMRepository(Application application) {
        mApplication = application;
        // Falls back to a default client when Net.getClient() returns null.
        OkHttpClient client = Net.getClient();
        if (Net.getClient() == null) {
            client = new OkHttpClient.Builder().build();
        }
        // newBuilder copies the client's settings and shares its pools, so adding the logging
        // interceptor here does not change the client held by Net.
        OkHttpClient.Builder okhttpClientCopy = client.newBuilder();

        okhttpClientCopy.addInterceptor(new LoggingInterceptor());//拦截打印信息

        retrofit = new Retrofit.Builder()
                .baseUrl("http://bpm.corp.example:8000")
                .client(okhttpClientCopy.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 验证 BPM 账号密码，通过后保存账号密码（PTUtils.getBpmUserInfo）。
     */
    public Flowable<Boolean> bpmAuthUser(String user, String pwd) {
        // Credentials.basic builds the "Basic <base64 of user:pwd>" header value; wrapping the
        // result in Response makes a 401 arrive as a value instead of an error.
        return retrofit.create(PtBpmAuthService.class).auth(Credentials.basic(user, pwd))
                .flatMap((Function<Response<ResponseBody>, Publisher<Boolean>>) response -> {
                    // Only a 200 saves the credentials, so a failed check never overwrites ones
                    // stored earlier.
                    if (response.code() == 200) {//验证成功，保存密码
                        PTUtils.saveBpmUserInfo(mApplication, user, pwd);
                        return Flowable.just(true);
                    } else {
                        return Flowable.just(false);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * BPM 单点登录，保存会话 cookie 供 BPM 页面使用。
     *
     * @param encPwd QDDESEncrypt 加密后的密码
     */
    public Flowable<Boolean> bpmGetCookie(String user, String encPwd) {
        // Success is decided by saveCookie from the status and the cookies of this one response.
        return retrofit.create(PtBpmAuthService.class).bpmLogin(user, encPwd)
                .flatMap(this::saveCookie)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * RPA 平台单点登录，保存会话 cookie 供 RPA 页面使用。
     *
     * @param encPwd QDDESEncrypt 加密后的密码
     */
    public Flowable<Boolean> rpaGetCookie(String user, String encPwd) {
        // rpaLogin carries an absolute URL, so Retrofit ignores the base URL for it; both logins
        // share saveCookie.
        return retrofit.create(PtBpmAuthService.class).rpaLogin(user, encPwd)
                .flatMap(this::saveCookie)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Succeeds only when the status is 200 and at least one Set-Cookie header came back; the
     * cookies are joined with ',' and stored as the BPM session id.
     */
    private Publisher<Boolean> saveCookie(Response<ResponseBody> response) {
        List<String> cookies = response.headers().values("Set-Cookie");
        Log.d("setBPMSessionId", "---code:" + response.code() + " cookies:" + cookies.size());
        if (response.code() == 200 && !cookies.isEmpty()) {
            PTUtils.setBpmSessionId(mApplication, TextUtils.join(",", cookies));
            return Flowable.just(true);
        }
        return Flowable.just(false);
    }

    /**
     * 待处理任务数，超过 99 时为 "99+"；没有 BPM 账号时为 ""（首页角标保持不变）。
     */
    public Flowable<String> getBPMCounts(String userId) {
        // For a null or empty id no request is made, and "" is emitted at once on the subscribing
        // thread.
        if (TextUtils.isEmpty(userId)) {
            return Flowable.just("");
        }
        return retrofit.create(PtBpmAuthService.class).getTaskCount(userId)
                .map(bean -> {
                    // A non-200 code also yields "", the same value as a missing account.
                    if (bean.getCode() != 200) {
                        return "";
                    }
                    int count = bean.getCount();
                    // Examples: 150 gives "99+", 7 gives "7", and a negative count is clamped to
                    // "0".
                    return count > 99 ? "99+" : String.valueOf(Math.max(count, 0));
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
