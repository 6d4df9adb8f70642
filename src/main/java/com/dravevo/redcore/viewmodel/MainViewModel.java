package com.dravevo.redcore.viewmodel;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.base.UserProfileViewModel;
import com.dravevo.redcore.entity.HomeData;
import com.dravevo.redcore.entity.MixHomeData;
import com.dravevo.redcore.entity.Strategy;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.VCRMApp;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The main screen's data (MainActivity), all through MainRepository: the home page's rows, and the
 * HomeData of the signed-in user: the strategy's app groups (app centre), the SWA apps, the app to
 * preload (VCRM) and, on a reload, the user's latest info. The strategy version is asked first; when
 * it is the one of the last load, the app groups and SWA apps are not fetched again but marked
 * noneUpdate.
 */
public class MainViewModel extends UserProfileViewModel {

    private final MainRepository mRepository;
    private Strategy mLoadedStrategy;

    public MainViewModel(Application application, UserProfile userProfile) {
        super(application, userProfile);
        mRepository = new MainRepository(application);
    }

    /**
     * The home page's rows; a failed fetch or mapping reaches subscribers as an error.
     */
    public Flowable<List<MixHomeData>> getHomeList() {
        return mRepository.getNewAppGroup();
    }

    /**
     * withUserInfo: also fetch (and store) the user's latest info; the first load after the login
     * has it already.
     */
    public Flowable<HomeData> loadHomeData(boolean withUserInfo) {
        UserProfile profile = getUserProfile();
        String companyId = profile.company.companyId;
        String userId = profile.user.userID;
        // A profile without a strategy asks for versions with an empty activeId.
        String activeId = profile.strategy == null ? "" : profile.strategy.activeId;
        // One HomeData per call, filled in step by step by the stages below.
        HomeData homeData = new HomeData();
        return mRepository.getVersions(companyId, userId, activeId, clientVersion())
                .flatMap(strategy -> {
                    // Compared against the last strategy whose groups and SWA apps loaded in this
                    // view model, so the first call always fetches both.
                    if (mLoadedStrategy != null && mLoadedStrategy.version == strategy.version
                            && mLoadedStrategy.activeId.equals(strategy.activeId)) {
                        // noneUpdate leaves content unset; the screen keeps what it already shows.
                        homeData.appCenterData.noneUpdate = true;
                        homeData.arrayListData.noneUpdate = true;
                        return Flowable.just(homeData);
                    }
                    // zip emits only when both fetches produce an item. An error in either fails
                    // the whole load, and then the strategy is neither saved nor remembered, so
                    // the next call fetches again.
                    return Flowable.zip(mRepository.getAppGroups(userId, strategy.activeId),
                            mRepository.getSWAInfoList(userId, strategy.activeId), (appCenterData, swaInfoList) -> {
                                homeData.appCenterData.content = appCenterData;
                                homeData.arrayListData.content = swaInfoList;
                                mRepository.saveStrategy(strategy);
                                mLoadedStrategy = strategy;
                                return homeData;
                            });
                })
                .flatMap(data -> !withUserInfo ? Flowable.just(data)
                        : mRepository.reGetUserInfo(companyId, userId).map(newUserInfo -> {
                            // An error from reGetUserInfo fails the whole load, even though a new
                            // strategy has already been saved and remembered.
                            data.newUserInfo = newUserInfo;
                            return data;
                        }))
                .map(data -> {
                    // Read on every emission. With no VCRM app, preloadApplication stays unset.
                    AppInfo vcrm = VCRMApp.getInstance().getAppInfo();
                    if (vcrm != null) {
                        data.preloadApplication = new WebApp(WebApp.TYPE_NORMAL, vcrm.appUrl, "", vcrm.pmaId,
                                vcrm.packageUrl, vcrm.version, vcrm.groupName);
                    }
                    return data;
                });
    }

    /**
     * The ids of the adapted (type 2) apps of the last app groups fetched.
     */
    public String[] getAdapterPackageIDs() {
        return mRepository.getAdapterPackageIDs();
    }

    private int clientVersion() {
        try {
            return mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, 0 is sent as the client version.
            return 0;
        }
    }
}
