package com.dravevo.redcore;

import android.app.Application;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravevo.core.manager.LogManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.net.SDKNet;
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
        // Set before any init call, so code run by those calls can already reach the application
        // through it.
        mApplication = this;
        // Storage is opened before the saved server address is read and before the network layers
        // are set up.
        RStorage.getInstance().init(this);
        // the same default as the login uses when no server address is set, or an empty one
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(Keys.SP_SERVER_URL, "");
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "http://server.example";
        }
        Net.init(this, serverUrl);
        // The logger library's own Net, separate from com.dravevo.redcore.data.Net above.
        com.lanbenia.logger.log.Net.init(this);
        // the web container SDK: pointed at the app's server before its network layer is built
        XCloudSDKManager.getInstance().init(this);
        XCloudSDKManager.getInstance().configServer(this, serverUrl, "");
        XCloudSDKManager.getInstance().configKernel(this);
        SDKNet.instance().init();
        LogManager.getInstance().init(this);
        DemoCache.setContext(this);
    }
}
