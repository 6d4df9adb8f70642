package com.netease.nim.avchatkit.teamavchat.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.nim.uikit.business.team.bean.PeopleInfoBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The company-directory name (tlusername) of an IM account, as the IM app server reports it.
 *
 * Names are kept on the device in the preferences file "MyUserInfo", keyed by the lower-cased
 * account. A lookup answers from there at once; when the name is not known yet it returns "" and
 * asks the IM app server (tl/api/getuserinfo, form field id = account) in the background, so the
 * name is there for the next lookup. An account is asked for at most once a minute.
 */
public class MyUserInfo {

    private static final String TAG = "MyUserInfo";
    private static final String PREFS_NAME = "MyUserInfo";
    private static final String USER_INFO_URL = "http://im-server.example/app-IM/tl/api/getuserinfo";

    /**
     * 60 * 1000 ms, i.e. one minute between two requests for the same account.
     */
    private static final long RETRY_INTERVAL_MS = 60 * 1000;

    /** Account → time of the last request for it. */
    private static final Map<String, Long> sRequested = new HashMap<>();
    private static OkHttpClient sClient;

    /**
     * @return the name, or "" when the account is empty or its name is not known yet
     */
    public static String getUserName(String account, Context context) {
        if (TextUtils.isEmpty(account) || context == null) {
            return "";
        }
        // Locale.ROOT keeps the key the same whatever the device language is. saveUserName uses
        // the same rule.
        String key = account.toLowerCase(Locale.ROOT);
        String name = getPreferences(context).getString(key, "");
        if (TextUtils.isEmpty(name)) {
            // This happens only while the name is unknown. A stored name is never refreshed from
            // the server here.
            requestUserName(context.getApplicationContext() != null ? context.getApplicationContext() : context, key);
        }
        return name;
    }

    /**
     * Stores the name of an account; an empty name is ignored.
     */
    public static void saveUserName(Context context, String account, String name) {
        if (context == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            return;
        }
        // This is the same key rule as getUserName, so a name saved for "Ab" is found again for
        // "aB".
        getPreferences(context).edit().putString(account.toLowerCase(Locale.ROOT), name).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void requestUserName(final Context context, final String account) {
        long now = System.currentTimeMillis();
        synchronized (sRequested) {
            Long last = sRequested.get(account);
            // This is a per-account throttle. The time is recorded before the answer arrives, so a
            // failed or empty answer also blocks further requests for that account for a minute.
            if (last != null && now - last < RETRY_INTERVAL_MS) {
                return;
            }
            sRequested.put(account, now);
            // It is created inside the lock so that concurrent first calls share one client.
            if (sClient == null) {
                sClient = new OkHttpClient();
            }
        }
        Request request = new Request.Builder()
                .url(USER_INFO_URL)
                .post(new FormBody.Builder().add("id", account).build())
                .build();
        // enqueue runs the call on OkHttp's threads, so getUserName never waits for the network.
        // These callbacks run off the main thread.
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "getuserinfo failed for " + account + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        PeopleInfoBean bean = new Gson().fromJson(body.string(), PeopleInfoBean.class);
                        // Only the first entry's name is stored. An empty name is ignored by
                        // saveUserName, so the account stays unknown and is asked for again after
                        // a minute.
                        if (bean != null && bean.isSuccess() && bean.getObj() != null) {
                            List<PeopleInfoBean.ObjBean.ListBean> list = bean.getObj().getList();
                            if (list != null && !list.isEmpty()) {
                                saveUserName(context, account, list.get(0).getTlusername());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "getuserinfo answer not understood for " + account + ": " + e.getMessage());
                } finally {
                    // Closing the response frees the connection, and it also runs when reading or
                    // parsing threw.
                    response.close();
                }
            }
        });
    }
}
