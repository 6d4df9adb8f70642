/*
 * Builds event-log records and sends them through EventLogViewModel, each with device info, the
 * cached client location and a looked-up server location. The static fields are shared state:
 * logEnabled gates every upload, setUser supplies the ids used only by batchUploadLog, and
 * singleAppHolder is created by initAppHolder and later filled in by batchUploadLog, so
 * initAppHolder must run first. setClientLocation finds the public IP, looks up its location and
 * stores it as JSON in default preferences, and getClientLocation reads that JSON back for each
 * upload. Network and DNS work runs on RxJava schedulers, and results are only logged.
 */
package com.dravevo.redcore.tools;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dravevo.core.model.AppInfo;
import com.dravevo.core.model.LogResponseItem;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.data.DeviceInfo;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.Location;
import com.dravevo.redcore.entity.LogEventItem;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.viewmodel.EventLogViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressLint("CheckResult")
public class EventLogTool {
    /**
     * Stay empty until setUser is called; only batchUploadLog sends them, while the other upload
     * methods take their ids from the UserProfile.
     */
    static String userID = "";
    static String companyId = "";
    /**
     * One shared, mutable record: initAppHolder replaces it and batchUploadLog changes it in place
     * before each send.
     */
    static LogEventItem singleAppHolder;
    /**
     * Defaults to false, so all three upload methods return early until setLogEnabled (or
     * setClientLocation, which calls it) has run.
     */
    static boolean logEnabled;

    public static boolean isLogEnabled() {
        return logEnabled;
    }
    /**
     * The preference defaults to true when the key has never been written.
     */
    public static void setLogEnabled(Context ctx) {
        EventLogTool.logEnabled = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("SP_CLIENT_LOG_ENABLED", true);
    }

    public static void setUser(String companyId, String userID) {
        EventLogTool.companyId = companyId;
        EventLogTool.userID = userID;
    }

    public static LogEventItem getSingleAppHolder() {
        return singleAppHolder;
    }

    public static void setSingleAppHolder(LogEventItem singleAppHolder) {
        EventLogTool.singleAppHolder = singleAppHolder;
    }

    /**
     * Start and end time are both the current time. The referer is the app URL with "referer"
     * appended. This record replaces any earlier holder, and batchUploadLog later overwrites most
     * of its fields.
     */
    public static LogEventItem initAppHolder(AppInfo appInfo, String strategyID) {
        LogEventItem logItem = new LogEventItem();
        logItem.setEventType("navigator");
        logItem.setAppType(appInfo.type);
        logItem.setApplicationId(appInfo.appId);
        logItem.setStrategyId(strategyID);
        logItem.setEventStartTime(System.currentTimeMillis() + "");
        logItem.setEventEndTime(System.currentTimeMillis() + "");
        logItem.setUrl(appInfo.appUrl);
        logItem.setReferer(appInfo.appUrl + "referer");
        logItem.setStrategyResult("200");
        logItem.setEventResult(0);
        singleAppHolder = logItem;
        return singleAppHolder;
    }

    /**
     * Sends one event with no app or server-location fields. The ids come from the profile, so
     * profile.company and profile.user must be non-null.
     */
    public static void uploadNativeLog(
            String eventType
            , int eventResult
            , Application ctx
            , UserProfile profile
    ) {
        if (!EventLogTool.isLogEnabled()) {
            return;
        }

        LogEventItem event = new LogEventItem();
        event.setEventType(eventType);
        event.setEventStartTime(System.currentTimeMillis() + "");
        // nextInt(3999) adds 0 to 3998 ms to a fresh clock reading, so a start of 1000 gives an
        // end between about 1000 and 4998.
        event.setEventEndTime((System.currentTimeMillis() + new Random().nextInt(3999)) + "");
        event.setReferer("main");
        event.setEventResult(eventResult);
        List<LogEventItem> eventItemList = new ArrayList<>();
        eventItemList.add(event);
        String logEventsJson = new Gson().toJson(eventItemList);
        Log.e("uploadNativeLog", logEventsJson);
        EventLogViewModel vm = new EventLogViewModel(ctx, null);
        String deviceInfo = (new DeviceInfo()).allInfo(ctx.getApplicationContext());
        String clientLocation = getClientLocation(ctx);
        // Runs on the io scheduler with no observeOn, so the response log and the error printing
        // both happen off the main thread.
        vm.uploadEventLog(profile.company.companyId, profile.user.userID, deviceInfo, clientLocation, logEventsJson)
                .subscribeOn(Schedulers.io())
                .subscribe((r) -> {
                    Log.d("eventLogResp", r.toJson());
                }, Throwable::printStackTrace);
    }
    /**
     * Builds a navigator event for the tapped app. The strategy id comes from
     * profile.strategy.activeId, and the server location is resolved before the upload.
     */
    public static void uploadLog(AppInfo clickedApp, Application ctx, UserProfile profile) {
        if (!EventLogTool.isLogEnabled()) {
            return;
        }

        LogEventItem event = new LogEventItem();
        event.setEventType("navigator");
        event.setAppType(clickedApp.type);
        event.setApplicationId(clickedApp.appId);
        event.setStrategyId(profile.strategy.activeId);
        event.setEventStartTime(System.currentTimeMillis() + "");
        // Here the random spread is 0 to 2998 ms.
        event.setEventEndTime((System.currentTimeMillis() + new Random().nextInt(2999)) + "");
        event.setUrl(clickedApp.appUrl);
        event.setReferer(clickedApp.appUrl);
        event.setStrategyResult("200");
        event.setEventResult(0);

        EventLogViewModel vm = new EventLogViewModel(ctx, null);
        // The JSON is built inside flatMap so that it includes the server location just attached
        // to the event.
        getLocationWithUrl(ctx, clickedApp.appUrl)
                .flatMap(si -> {
                    event.setServerLocInfo(si);
                    List<LogEventItem> eventItemList = new ArrayList<>();
                    eventItemList.add(event);
                    String logEventsJson = new Gson().toJson(eventItemList);
                    String deviceInfo = (new DeviceInfo()).allInfo(ctx.getApplicationContext());
                    String clientLocation = getClientLocation(ctx);
                    return vm.uploadEventLog(profile.company.companyId, profile.user.userID, deviceInfo, clientLocation, logEventsJson);
                })
                .doOnError(e -> {
                    e.printStackTrace();
                    Log.e("uploadLog exc", e.getMessage());
                })
                .subscribeOn(Schedulers.io())
                .subscribe((r) -> {
                    Log.e("uploadLog r", r + "");
                }, e -> { });
    }

    /**
     * Completes the shared holder from a response item and uploads it with the static companyId
     * and userID.
     */
    public static void batchUploadLog(LogResponseItem item, Application ctx) {
        if (!EventLogTool.isLogEnabled()) {
            return;
        }
        String clickedAppUrl = item.getUrl();

        // Requires an earlier initAppHolder; otherwise the holder is null and the first setter
        // throws.
        LogEventItem singleAppHolder = getSingleAppHolder();
        singleAppHolder.setUrl(item.getUrl());
        singleAppHolder.setReferer(item.getReferer());
        // Both start and end take the item's end time, so the holder's own start time from
        // initAppHolder is replaced.
        singleAppHolder.setEventStartTime(item.getEventEndTime());
        singleAppHolder.setEventEndTime(item.getEventEndTime());
        singleAppHolder.setStrategyResult(item.getStrategyResult());
        // TextUtils.isEmpty treats null and "" alike. Any non-empty strategy result, for example
        // "200", forces eventResult 2; otherwise the item's own result is kept.
        if (!TextUtils.isEmpty(item.getStrategyResult())) {
            singleAppHolder.setEventResult(2);
        } else {
            singleAppHolder.setEventResult(item.getEventResult());
        }
        singleAppHolder.setResponseDuration(item.getResponseDuration());

        EventLogViewModel vm = new EventLogViewModel(ctx, null);
        getLocationWithUrl(ctx, clickedAppUrl)
                .flatMap(si -> {
                    singleAppHolder.setServerLocInfo(si);
                    List<LogEventItem> eventItemList = new ArrayList<>();
                    eventItemList.add(singleAppHolder);
                    String logEventsJson = new Gson().toJson(eventItemList);
                    String deviceInfo = (new DeviceInfo()).allInfo(ctx.getApplicationContext());
                    String clientLocation = getClientLocation(ctx);
                    return vm.uploadEventLog(companyId, userID, deviceInfo, clientLocation, logEventsJson);
                })
                .doOnError(e -> {
                    e.printStackTrace();
                    Log.e("uploadLog exc", e.getMessage());
                })
                .subscribeOn(Schedulers.io())
                .subscribe((r) -> {
                    Log.e("uploadLog r", r + "");
                }, e -> { });
    }

    /**
     * Each call registers another main-thread subscriber for AppResponse events that only logs. It
     * then posts a fixed AppResponse with result 200, duration 200, strategy result 1 and the app
     * URL.
     */
    public static void callBackBus(AppInfo clickedApp, Application ctx) {
        RxBus.getDefault().toFlowable(Event.AppResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((r) -> {
                    Log.e("log callBack", "uploadLog");
                });
        Event.AppResponse evt = new Event.AppResponse();
        evt.setEventResult(200);
        evt.setResponseDuration(200);
        evt.setStrategyResult(1);
        evt.setUrl(clickedApp.appUrl);
        RxBus.getDefault().post(evt);
    }

    /**
     * Resolves the URL's host to an IP and port, looks up that IP's location, and turns it into a
     * ServerLocInfo. A failed lookup becomes an empty Location instead of an error.
     */
    public static Flowable<LogEventItem.ServerLocInfo> getLocationWithUrl(Application ctx, String url) {
        // The single-slot array lets the second lambda reach the IP and port captured in the
        // first, since lambdas can only capture effectively final locals.
        String[][] ipHolder = new String[1][1];
        EventLogViewModel vm = new EventLogViewModel(ctx, null);
        // Stages after this run on a new thread, so the location lookup and mapping happen off the
        // caller's scheduler.
        return getIpPortWithUrl(url).observeOn(Schedulers.newThread())
                .flatMap(ips -> {
                    ipHolder[0] = ips;
                    return vm.getLocation(ips[0]);
                })
                .onErrorReturn(e -> new Location())
                .flatMap(location -> {
                    LogEventItem.ServerLocInfo serverLocInfo = new LogEventItem.ServerLocInfo();
                    serverLocInfo.setCity(location.getCity());
                    serverLocInfo.setLocation(location.getLocation());
                    serverLocInfo.setLatitude(location.getLatitude());
                    serverLocInfo.setLongitude(location.getLongitude());
                    if (ipHolder[0] != null) {
                        serverLocInfo.setIp(ipHolder[0][0]);
                        serverLocInfo.setPort(Integer.parseInt(ipHolder[0][1]));
                    }
                    return Flowable.just(serverLocInfo);
                });
    }

    /**
     * @return String[] {ip, port}
     */
    public static Flowable<String[]> getIpPortWithUrl(String urlStr) {
        return Flowable.just(urlStr).map(url -> {
            String ip = "";
            int port = 0;
            try {
                URL url1 = new URL(urlStr);
                String domain = url1.getHost();
                port = url1.getPort() == -1 ? url1.getDefaultPort() : url1.getPort();
                InetAddress address = InetAddress.getByName(domain);
                ip = address.getHostAddress();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return new String[]{ip, port + ""};
        });
    }

    /**
     * Returns the raw JSON saved by setClientLocation, or "" if nothing has been saved.
     */
    public static String getClientLocation(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String locJson = sp.getString("SP_CLIENT_LOCATION", "");
        Location location = new Gson().fromJson(locJson, Location.class);
        return locJson;
    }

    /**
     * Also refreshes logEnabled. If getting the IP or the location fails, an empty Location is
     * serialized and overwrites the stored value.
     */
    public static void setClientLocation(Application ctx) {
        setLogEnabled(ctx);
        EventLogViewModel vm = new EventLogViewModel(ctx, null);
        getClientIP(ctx)
                .flatMap(vm::getLocation)
                .doOnError(e -> {
                    e.printStackTrace();
                    Log.e("locJson", e.getMessage());
                })
                .onErrorReturn(e -> new Location())
                .subscribeOn(Schedulers.io())
                .subscribe((Location location) -> {
                    String locJson = new Gson().toJson(location);
                    Log.d("location", locJson);
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                            .putString("SP_CLIENT_LOCATION", locJson).apply();
                });

    }

    /**
     * Makes a synchronous GET with a new OkHttpClient to a public IP-echo service and returns the
     * trimmed body. On IOException it falls back to DeviceTool.getIPAddress.
     */
    public static Flowable<String> getClientIP(Context ctx) {
        return Flowable.just("https://api.ip.sb/ip").map(url -> {
            OkHttpClient client = new OkHttpClient.Builder()
                    .build();
            Request request = new Request.Builder().url(url).get().addHeader("cache-control", "no-cache").build();
            try {
                Response response = client.newCall(request).execute();
                String ip = response.body().string().trim();
                Log.d("getClientIP", ip);
                return ip;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return DeviceTool.getIPAddress(ctx);
        });
    }
}
