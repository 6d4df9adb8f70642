package com.dravevo.redcore;

import android.app.Application;
import android.preference.PreferenceManager;

import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.redcore.common.constant.Keys;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.data.RStorage;
import com.tallatix.im.DemoCache;

/**
 * The application: opens the local store and sets up the network layers before any screen runs.
 */
public class RedcoreApp extends Application {

    public static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        RStorage.getInstance().init(this);
        // the same default as the login uses when no server address is set
        Net.init(this, PreferenceManager.getDefaultSharedPreferences(this)
                .getString(Keys.SP_SERVER_URL, "http://server.example"));
        com.lanbenia.logger.log.Net.init(this);
        XCloudSDKManager.getInstance().configKernel(this);
        DemoCache.setContext(this);
    }
}
