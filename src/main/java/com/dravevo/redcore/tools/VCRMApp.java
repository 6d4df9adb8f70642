/*
 * Holds one AppInfo in a lazily created process-wide instance. The nested holder creates it on the
 * first getInstance call, and the volatile field makes a value set on one thread visible to
 * others.
 */
package com.dravevo.redcore.tools;

import com.dravevo.core.model.AppInfo;

/**
 * 类描述：保存首页应用列表中 VCRM 应用（.pma 包）的信息，供 VCRM 页签使用。
 * 在应用列表加载完成之前 getAppInfo() 返回 null。
 */
public class VCRMApp {

    private volatile AppInfo mAppInfo;

    private VCRMApp() {
    }

    public static VCRMApp getInstance() {
        return Holder.instance;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    private static final class Holder {
        private static final VCRMApp instance = new VCRMApp();
    }
}
