package com.garsadex.ssl.l3vpn.service;

import android.app.Application;

import com.garsadex.ssl.GarsadexAuthManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps whose traffic goes through the tunnel: the app that carries the SDK.
 */
public class AppStore
{
    private static final class AppStoreHolder
    {
        public static final AppStore INSTANCE = new AppStore();
    }

    public static AppStore getInstance()
    {
        return AppStoreHolder.INSTANCE;
    }

    private AppStore()
    {
    }

    /**
     * A new list on each call, so callers may add to it. Empty while the SDK has no application.
     */
    public List<String> getWhiteAppList()
    {
        List<String> list = new ArrayList<String>();
        Application app = GarsadexAuthManager.getInstance().getmApplication();
        if (null != app)
        {
            list.add(app.getPackageName());
        }
        return list;
    }
}
