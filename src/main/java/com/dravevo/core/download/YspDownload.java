/*
 * Runs downloads as a started service. The static startDownload helpers send an intent with the
 * model and optional proxy and NTLM settings, and onStartCommand routes each intent to the private
 * startDownload or to cancelDownload. Each download builds its own OkHttp client and Retrofit API
 * on an IO thread, streams the body through ProgressResponseBody into a DownloadProgressListener
 * that drives a notification, writes the file under DOWNLOAD_PATH, and opens it on the main
 * thread. The notification ID is also the key in mDisposableMap, so the notification's cancel
 * button can find and dispose the matching subscription.
 */
package com.dravevo.core.download;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.download.progress.ProgressListener;
import com.dravevo.core.download.progress.ProgressResponseBody;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.XDownloadModel;
import com.lanbenia.logger.log.Factory;
import com.dravevo.core.net.NTLMAuthenticator;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 文件下载服务: 支持GET和POST请求的URL, 在通知栏显示下载进度
 */
public class YspDownload extends Service {

    /**
     * Start intents carry this action with the app's own package set; cancel intents are built by
     * the notification's cancel button and target this class directly.
     */
    public static final String ACTION_START_DOWNLOAD
            = "android.intent.action.ENTERPLORER_DOWNLOAD_SERVICES";
    public static final String ACTION_CANCEL_DOWNLOAD
            = "android.intent.action.ENTERPLORER_CANCEL_DOWNLOAD";

    private static final String EXTRA_DOWNLOAD_MODEL = "downloadModel";
    /**
     * Bundle key for the notification ID that picks which download to cancel.
     */
    private static final String EXTRA_ID_DISPOSABLE = "download_disposable";
    private static final String EXTRA_PROXY_IP = "download_proxy_ip";
    private static final String EXTRA_PROXY_PORT = "download_proxy_port";
    private NotificationManagerCompat mNotificationManager;
    /**
     * Every download is written into this fixed external-storage directory, and
     * isInsideDownloadDir checks names against it.
     */
    private static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/dravevo/download/";
    private static final String CHANNEL_ID = "com.valtaren.cn.ADAPTER_DOWNLOAD";
    /**
     * Maps notification ID to the running subscription; it is written in startDownload and read in
     * cancelDownload, and both are reached from onStartCommand.
     */
    private Map<Integer, Disposable> mDisposableMap = new HashMap<>();
    private static final String EXTRA_AUTHORIZATION = "download_authorization";

    /**
     * 开启下载
     *
     * @param context       上下文
     * @param downloadModel 下载对象
     */
    public static void startDownload(Context context, XDownloadModel downloadModel) {
        // Without proxy or credentials the request goes out directly and unauthenticated.
        context.startService(new Intent(ACTION_START_DOWNLOAD).setPackage(context.getPackageName()).putExtra(EXTRA_DOWNLOAD_MODEL, downloadModel));
    }

    public static void startDownload(Context context, XDownloadModel downloadModel, String proxyIp,
                                     int proxyPort, HttpAuthModel httpAuthModel) {
        // The proxy is used only when the IP is non-empty and the port is above zero; a null
        // httpAuthModel skips NTLM.
        context.startService(new Intent(ACTION_START_DOWNLOAD).setPackage(context.getPackageName()).putExtra(EXTRA_DOWNLOAD_MODEL, downloadModel).putExtra(EXTRA_PROXY_IP, proxyIp).putExtra(EXTRA_PROXY_PORT, proxyPort).putExtra(EXTRA_AUTHORIZATION, httpAuthModel));
    }

    public YspDownload() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_START_DOWNLOAD.equals(action)) {
                startDownload(intent);
            } else if (ACTION_CANCEL_DOWNLOAD.equals(action)) {
                cancelDownload(intent);
            }
        }
        // START_NOT_STICKY means a killed process does not restart the service, so downloads in
        // flight are dropped rather than resumed.
        return START_NOT_STICKY;
    }

    private void cancelDownload(Intent intent) {
        // 取消订阅
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing ID reads as 0.
            int idDisposable = bundle.getInt(EXTRA_ID_DISPOSABLE, 0);
            Disposable disposable = mDisposableMap.get(idDisposable);
            // The entry is removed only when a live subscription is disposed; a download that
            // already finished keeps its entry in the map.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                mDisposableMap.remove(idDisposable);
            }
            // The notification is removed even when nothing was disposed, for example when cancel
            // is tapped after the download has ended.
            mNotificationManager.cancel(idDisposable);
        }
    }

    /**
     * 在IO线程下载文件, 通知ID取当前时间戳的后6位
     */
    @SuppressLint("CheckResult")
    private synchronized void startDownload(final Intent intent) {
        final XDownloadModel xDownloadModel = (XDownloadModel) intent.getSerializableExtra
                (EXTRA_DOWNLOAD_MODEL);
        Log.i("_ser_download_model", "process:" + android.os.Process.myPid() + "\n" + xDownloadModel
                .toString());
        YspLogUtils.d("service_process:" + android.os.Process.myPid() + "\n" + xDownloadModel
                .toString());
        int idDisposable;
        // The ID is the last six digits of the millisecond clock, so 1700000123456 gives 123456.
        // That always fits an int and serves as notification ID, PendingIntent request code and
        // map key at once.
        String currentTime = String.valueOf(System.currentTimeMillis());
        String current6Num = currentTime.substring(currentTime.length() - 6);
        idDisposable = Integer.parseInt(current6Num);
        // Building the listener posts the initial "start" notification to the main thread before
        // any bytes arrive.
        final DownloadProgressListener progressListener = new DownloadProgressListener(this,
                xDownloadModel.getFileName(), mNotificationManager,
                idDisposable);
        // The outer Flowable emits a Retrofit Flowable that has not yet run; the first flatMap
        // subscribes to it. As a result, client setup and the request both run on the IO scheduler
        // chosen by subscribeOn further down.
        Disposable disposable = Flowable.create(new FlowableOnSubscribe<Flowable<Response<ResponseBody>>>() {
            @Override
            public void subscribe(FlowableEmitter<Flowable<Response<ResponseBody>>> e) throws Exception {
                // 拦截器
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                final String cookieStr = xDownloadModel.getCookie();
                final String userAgent = xDownloadModel.getUserAgent();
                // This interceptor is added only when there is a header to send, and each header
                // is checked on its own, so an empty cookie never yields an empty Cookie header.
                if (!TextUtils.isEmpty(cookieStr) || !TextUtils.isEmpty(userAgent)) {
                    // 添加User-Agent和Cookie拦截器
                    builder.addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                            Request originalRequest = chain.request();
                            Request.Builder requestBuilder = originalRequest.newBuilder();
                            if (!TextUtils.isEmpty(cookieStr)) {
                                requestBuilder.addHeader("Cookie", cookieStr);
                            }

                            if (!TextUtils.isEmpty(userAgent)) {
                                requestBuilder.addHeader("User-Agent", userAgent);
                            }
                            return chain.proceed(requestBuilder.build());
                        }
                    });
                }

                // Wraps every response body so that bytes read later by FileUtils.writeToFile are
                // reported to progressListener.
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(@NonNull Chain chain) throws IOException
                    {
                        okhttp3.Response response = chain.proceed(chain.request());
                        //重点，将ResponseBody转化成我们定义的ProgressResponseBody
                        return response.newBuilder().body(new ProgressResponseBody
                                (response.body(), progressListener)).build();
                    }
                });
                //设置NTLM认证
                HttpAuthModel httpAuthModel = intent.getParcelableExtra(EXTRA_AUTHORIZATION);
                if (httpAuthModel != null){
                    YspLogUtils.d("ntlm auth:" + httpAuthModel.toString());
                    // OkHttp consults the authenticator when the server answers 401, so
                    // credentials are sent only after a challenge.
                    builder.authenticator(new NTLMAuthenticator(httpAuthModel.getUserName(),
                            httpAuthModel.getPassword()));
                }
                //设置代理
                String proxyIp = intent.getStringExtra(EXTRA_PROXY_IP);
                int proxyPort = intent.getIntExtra(EXTRA_PROXY_PORT, 0);
                if (!TextUtils.isEmpty(proxyIp) && proxyPort > 0) {
                    YspLogUtils.d("proxy:" + proxyIp + "\n" + proxyPort);
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(proxyIp,
                            proxyPort);
                    builder.proxy(new Proxy(Proxy.Type.HTTP, inetSocketAddress));
                }
                OkHttpClient client = builder.build();

                // Retrofit requires a base URL, but each call passes its address through @Url, and
                // an absolute @Url replaces this base.
                DownloadApi downloadApi = new Retrofit.Builder().client(client).baseUrl
                        ("http://127.0.0.1:8080").addCallAdapterFactory(RxJava2CallAdapterFactory
                        .create()).build().create(DownloadApi.class);
                String url = xDownloadModel.getUrl();
                Flowable<Response<ResponseBody>> flowableResponse = null;
                // The method is upper-cased, so "post" also matches. Any other method leaves
                // flowableResponse null, and RxJava 2 rejects a null onNext with a
                // NullPointerException that reaches the error consumer.
                switch (xDownloadModel.getMethod().toUpperCase()) {
                    case "POST":
                        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM);
                        // formData is a JSON array of {"key","value"} objects, and each one
                        // becomes one multipart field, so [{"key":"id","value":"7"}] sends id=7.
                        // Non-object entries are skipped, and a missing key or value becomes an
                        // empty string through optString.
                        JSONArray array = new JSONArray(xDownloadModel.getFormData());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            if (jsonObject != null) {
                                multipartBuilder.addFormDataPart(jsonObject.optString("key"),
                                        jsonObject.optString("value"));
                            }
                        }
                        RequestBody requestBody = multipartBuilder.build();
                        flowableResponse = downloadApi.post(url, requestBody);
                        break;
                    case "GET":
                        flowableResponse = downloadApi.get(url);
                        break;
                    default:
                        break;
                }
                e.onNext(flowableResponse);
            }
        }, BackpressureStrategy.BUFFER).flatMap(new Function<Flowable<Response<ResponseBody>>,
                Publisher<Response<ResponseBody>>>() {
            @Override
            public Publisher<Response<ResponseBody>> apply(Flowable<Response<ResponseBody>>
                                                                   responseFlowable) throws
                    Exception {
                return responseFlowable;
            }
        }).flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
            @Override
            public Publisher<String> apply(Response<ResponseBody> response) throws Exception {
                int responseCode = response.code();
                // Only 200 counts as success; any other code, such as 204 or 404, fails with the
                // code in the toast.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String fileName = xDownloadModel.getFileName();
                    // The name is checked before anything is written, so a name such as "../x"
                    // that resolves outside the download directory fails; a null name skips the
                    // check.
                    if (fileName != null && !isInsideDownloadDir(fileName)) {
                        return Flowable.error(new XCloudException("文件保存失败"));
                    }
                    // The stream handed over here is the ProgressResponseBody wrapper, so reading
                    // it is what fires onProgress.
                    boolean writeSuccess = FileUtils.writeToFile(DOWNLOAD_PATH, fileName,
                            response.body().byteStream());
                    if (writeSuccess) {
                        return Flowable.just(DOWNLOAD_PATH + fileName);
                    } else {
                        return Flowable.error(new XCloudException("文件保存失败"));
                    }
                } else {
                    return Flowable.error(new XCloudException("下载失败，状态码：" + responseCode));
                }
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String filePath) throws Exception {
                // Both consumers run on the main thread because of observeOn, so notifications and
                // toasts are touched there. On success the final notification comes first, then
                // the click intent, which notifies again, and then the file is opened.
                progressListener.notifyDownloadSuccess();
                progressListener.setClickIntent();
                FileUtils.openFile(YspDownload.this, filePath);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                progressListener.notifyDownloadFailed();
                String message = "下载失败:\n" + throwable.getMessage();
                // XCloudException messages are shown as is; any other error is prefixed with the
                // generic failure text.
                if (throwable instanceof XCloudException) {
                    message = throwable.getMessage();
                }
                Toast.makeText(YspDownload.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        // Stored under the same ID the cancel PendingIntent carries.
        mDisposableMap.put(idDisposable, disposable);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as "download2" from passing as inside "download", and a name that
     * resolves to the directory itself also fails.
     */
    private static boolean isInsideDownloadDir(String fileName) throws IOException {
        File base = new File(DOWNLOAD_PATH).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    private interface DownloadApi {

        @GET
        @Streaming
        Flowable<Response<ResponseBody>> get(@Url String url);

        @POST
        @Streaming
        Flowable<Response<ResponseBody>> post(@Url String url, @Body RequestBody body);
    }

    /**
     * Owns one download's notification: the constructor posts it, onProgress updates it, and the
     * notify methods finish it. mBuilder is volatile because it is set on the main thread and read
     * from the IO thread in onProgress, and it stays null until the posted runnable runs.
     */
    private static class DownloadProgressListener implements ProgressListener {
        private Context context;
        private String fileName;
        private volatile NotificationCompat.Builder mBuilder;
        private NotificationManagerCompat mNotificationManager;
        /**
         * Time of the last refresh; starting at 0 lets the first progress event after the builder
         * exists refresh at once.
         */
        private long lastTime = 0;
        private int mNotificationID;

        DownloadProgressListener(final Context context, final String fileName,
                                 NotificationManagerCompat mNotificationManager, final int
                                         notificationID) {
            this.context = context;
            this.fileName = fileName;
            this.mNotificationManager = mNotificationManager;
            mNotificationID = notificationID;

            // The builder and notification are created on the main thread; progress events
            // arriving before this runs see a null mBuilder and are skipped.
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    // Android平台版本为8.0以上支持Notification Channel
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final CharSequence name = "适配SDK文件下载";
                        String description = "适配SDK文件下载";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                                name, importance);
                        mChannel.setDescription(description);
                        NotificationManager notificationManager = context
                                .getApplicationContext().getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(mChannel);
                        }
                    }

                    // The cancel button sends ACTION_CANCEL_DOWNLOAD back to this service with the
                    // notification ID in its extras.
                    Intent intent = new Intent(context, YspDownload.class);
                    intent.setAction(ACTION_CANCEL_DOWNLOAD);
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_ID_DISPOSABLE, notificationID);
                    intent.putExtras(bundle);
                    // The notification ID is also the request code, so each download gets its own
                    // cancel PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras if the
                    // same code comes up again.
                    PendingIntent stopIntent = PendingIntent.getService(context, notificationID, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    //创建 Notification.Builder 对象
                    mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                            .setContentTitle(fileName)
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .addAction(android.R.drawable.btn_default, "取消", stopIntent)
                            .setProgress(100, 0, false)
                            .setContentText("开始下载");
                    // 显示通知
                    mNotificationManager.notify(mNotificationID, mBuilder.build());
                    Toast.makeText(context, "开始下载:" + fileName, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onProgress(long progress, long total, boolean done) {
            // Refreshes at most once per 2000 ms, so a fast download posts only a few updates.
            long curtime = System.currentTimeMillis();
            // 每隔2000毫秒刷新一次
            if (mBuilder != null && curtime - lastTime > 2000) {
                // Percent is progress * 100 / total, so 512 of 2048 bytes gives 25; zero or
                // negative progress shows 0.
                int curPercent = progress <= 0 ? 0 : (int) (progress * 100 / total);
                //设置进度
                mBuilder.setProgress(100, curPercent, false);
                // 更新通知栏上通知进度
                mBuilder.setContentText("正在下载" + curPercent + "%");
                // 显示通知
                mNotificationManager.notify(mNotificationID, mBuilder.build());
                lastTime = curtime;
            }
        }


        /**
         * The progress bar keeps its last value; only the icon and the text change.
         */
        void notifyDownloadFailed() {
            // 下载失败后
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText
                    ("下载失败");
            // 显示通知
            mNotificationManager.notify(mNotificationID, mBuilder.build());
        }

        /**
         * Forces the bar to full, since throttling may have left the last shown percent below 100.
         */
        void notifyDownloadSuccess() {
            mBuilder.setProgress(100, 100, false).setSmallIcon(android.R.drawable
                    .stat_sys_download_done).setContentInfo("100%").setContentText("下载完成100%");
            // 更新通知
            mNotificationManager.notify(mNotificationID, mBuilder.build());
        }

        void setClickIntent() {
            // Tapping the finished notification fires the intent FileUtils builds for this path,
            // and notifying again applies it to the notification already shown.
            String filePath = DOWNLOAD_PATH + File.separator + fileName;
            Intent clickIntent = FileUtils.getFileIntent(filePath);
            PendingIntent resultIntent = PendingIntent.getActivity(context, 0,
                    clickIntent, 0);
            mBuilder.setContentIntent(resultIntent);
            mNotificationManager.notify(mNotificationID, mBuilder.build());
        }
    }

}
