/*
 * Process-wide singleton holding the latest company and strategy configs. Each fetch runs on the
 * io scheduler, stores its result and then posts RxBus events so listeners can read the new value
 * through the getters. The getters return null until a fetch succeeds, and again after destroy.
 * All subscriptions go into one CompositeDisposable, which destroy clears.
 */
package com.dravevo.redcore.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.CompanyConfig;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.StrategyConfig;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("CheckResult")
public class ConfigManager {

    private CompanyConfig mCompanyConfig;

    public void setDateTimeDelta(long parseLong) {
    }

    private StrategyConfig mStrategyConfig;

    private CompositeDisposable mDisposable = new CompositeDisposable();

    private ConfigManager() {
    }

    /**
     * JVM class initialization creates the instance lazily, exactly once, on the first getInstance
     * call.
     */
    private static final class Holder {
        private static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return Holder.instance;
    }

    public void fetchCompanyConfig(String companyId, String server) {
        // A failed fetch is ignored and leaves the previous config in place.
        mDisposable.add(Net.fetchCompanyConfig(companyId).subscribeOn(Schedulers.io())
                .subscribe(appConfig -> {
                    mCompanyConfig = appConfig;
                    // The AutoUpdate event carries the appUpdate section of the config that was
                    // just stored.
                    RxBus.getDefault().post(new Event.AutoUpdate(appConfig.appUpdate));
                }, throwable -> {
                }));
    }

    public void fetchGatewayMap(String fetchGateWayUrl) {
    }

    public void fetchStrategyConfig(String userId, String activeStrategyId) {
        // Without a strategy id the strategy is not fetched and the previous value stays.
        if(TextUtils.isEmpty(activeStrategyId)) return;
        mDisposable.add(Net.fetchStrategyConfig(userId, activeStrategyId).subscribeOn(Schedulers.io())
                .subscribe(appStrategyConfig -> {
                    // The value is stored before the events are posted, so a listener calling
                    // getStrategyConfig sees the new strategy. The screenshot event also carries
                    // it directly.
                    mStrategyConfig = appStrategyConfig;
                    RxBus.getDefault().post(new Event.UpdateWaterMarkConfig());
                    RxBus.getDefault().post(new Event.UpdateScreenShotConfig(mStrategyConfig));
                }, throwable -> {
                }));
    }

    public CompanyConfig getCompanyConfig() {
        return mCompanyConfig;
    }

    public StrategyConfig getStrategyConfig() {
        return mStrategyConfig;
    }

    public void destroy() {
        // clear disposes pending fetches but leaves the container usable, so fetches made after
        // destroy are still tracked.
        mDisposable.clear();
        mCompanyConfig = null;
        mStrategyConfig = null;
    }
}
