/*
 * Logs a user into the HR system over HTTP and saves the returned profile locally. The constructor
 * builds one Retrofit instance, with RxJava2 and Gson support, on the shared Net client, or on a
 * new default client when Net has none. LoginIHR builds a signed, encrypted JSON request with
 * generaReqest and posts it through PtHrLoginService. A ResultCode other than "0" becomes a
 * UserErrorException. On success it stores the email, punch type, decrypted user id and
 * credentials through PTUtils before emitting the user id. Failures of either kind show a toast
 * and are logged, and the whole chain runs on the io scheduler once subscribed.
 */
package com.valtaren.pt.ihr;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtaren.pt.Net;
import com.valtaren.pt.PTUtils;
import com.valtaren.pt.exception.UserErrorException;
import com.google.gson.GsonBuilder;
import com.lanbenia.logger.log.LoggerManager;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class IHRRepository {
    private Retrofit retrofit;
    private Application mApplication;
    private String errorMsg;

    public IHRRepository(Application application) {
        mApplication = application;
        // Reuses the client from Net when there is one, so requests share its configuration;
        // otherwise a default client is built.
        OkHttpClient okHttpClient = Net.getClient() == null
                ? new OkHttpClient.Builder().build()
                : Net.getClient();

        retrofit = new Retrofit.Builder()
                .baseUrl("http://hr-gateway.example:7070")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Returns a cold Flowable: nothing is sent until it is subscribed. The request JSON, with its
     * timestamp and token, and startTime are fixed when this method is called, so a late
     * subscription sends an older timestamp and logs a longer duration.
     */
    public Flowable<String> LoginIHR(Activity mActivity,  String userName, String password) {

        long startTime = System.currentTimeMillis();
        String requestText = generaReqest(userName, password);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(mediaType, requestText);

        return retrofit.create(PtHrLoginService.class).loginHrSystem(requestBody)
                .flatMap(new Function<ptLoginResposeBean, Publisher<? extends String>>() {
                    @Override
                    public Publisher<? extends String> apply(ptLoginResposeBean responseBody) throws Exception {
                        // Only the exact string "0" counts as success, so a null ResultCode is a
                        // failure, and an empty ResultMsg is replaced by a fixed fallback message.
                        if (!"0".equals(responseBody.getResultCode())){
                            String errorMessage = responseBody.getResultMsg();
                            if (TextUtils.isEmpty(errorMessage)){
                                errorMessage = "IHR错误，联系管理员";
                            }
                            return Flowable.error(new UserErrorException(errorMessage));
                        }else{
                            PTUtils.setEmail(mApplication, responseBody.getEmail());
                            PTUtils.setPunchType(mApplication, responseBody.getPunchType());
                            // The stored user id is DES-decrypted, while the value emitted below
                            // is the UserId exactly as received, without decryption.
                            PTUtils.setUserId(mApplication, PTUtils.DESDecrypt(responseBody.getUserId(),"DES_KEY_PLACEHOLDER"));
                            // The password and user name are stored as the caller passed them;
                            // nothing here trims or encrypts them.
                            PTUtils.setIHRPassWord(mApplication, password);

                            PTUtils.setPtLoginUser(mApplication, userName, password);

                            LoggerManager.get().lDownloadRuntimePkg(userName, "IHR", "IHR登录", System.currentTimeMillis(), System.currentTimeMillis() - startTime, "info", "IHR登录成功");
                            return Flowable.just(responseBody.getUserId());
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs for the UserErrorException above as well as for network and parsing
                        // errors. Because the chain runs on an io thread, the toast is posted to
                        // the UI thread. The error still reaches the subscriber afterwards.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "IHR登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        LoggerManager.get().lDownloadRuntimePkg(userName, "IHR", "IHR登录", System.currentTimeMillis(), System.currentTimeMillis() - startTime, "error", "IHR登录接口请求异常" + throwable.toString());
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Builds the login JSON: a header with the app id, a timestamp and a token derived from both,
     * and a body with the DES-encrypted name and password.
     */
    private String generaReqest(String userName, String password){

        LoginHrSystemRequestBean loginHrSystemRequestBean = new LoginHrSystemRequestBean();
        LoginHrSystemRequestBean.HeaderBean headerBean = new LoginHrSystemRequestBean.HeaderBean();
        LoginHrSystemRequestBean.BodyBean bodyBean = new LoginHrSystemRequestBean.BodyBean();

        String appId = "YOUR_APP_ID";
        String key = "YOUR_TOKEN_KEY";
        headerBean.setAPP_ID(appId);
        // The timestamp is local time as 14 digits, from year to seconds. The same ts feeds both
        // TIMESTAMP and the token, so the two always agree.
        SimpleDateFormat SDFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String ts = SDFormat.format(date);
        headerBean.setTIMESTAMP(ts);
        // If token generation throws, the exception is only printed and TOKEN stays null; Gson
        // omits null fields by default, so the header is then sent without a TOKEN key.
        try {
            String token = PTUtils.genToken(appId, key, ts);
            headerBean.setTOKEN(token);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An encryption failure is likewise only printed: UserId, Password and Flag stay null and
        // the request is still built.
        try {
            String enIHRUserId = PTUtils.DESEncrypt(userName, "DES_KEY_PLACEHOLDER");
            String enIHRUserPsd = PTUtils.DESEncrypt(password, "DES_KEY_PLACEHOLDER");
            bodyBean.setUserId(enIHRUserId);
            bodyBean.setPassword(enIHRUserPsd);
            bodyBean.setFlag("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginHrSystemRequestBean.setBody(bodyBean);
        loginHrSystemRequestBean.setHeader(headerBean);
        return new GsonBuilder().disableHtmlEscaping().create().toJson(loginHrSystemRequestBean);
    }
}
