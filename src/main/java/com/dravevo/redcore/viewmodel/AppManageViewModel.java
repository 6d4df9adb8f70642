/*
 * Backs an app management list and sends add or remove requests for single apps to the server.
 * getManageApps turns the groups into one title row per group, followed by content rows of up to
 * four apps each. manageApp pushes a loading message while the request runs and an empty string
 * when it ends with success or error. Each success toggles the app's ID in mChangeRecords.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.dravevo.core.model.AppGroup;
import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.base.UserProfileViewModel;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.ManageApp;
import com.dravevo.redcore.entity.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

public class AppManageViewModel extends UserProfileViewModel {

    private PublishProcessor<String> mLoadingProcessor;
    private ArrayList<AppGroup> mAppGroupList;
    /**
     * Holds the IDs of apps toggled an odd number of times; getChangeRecords returns this same
     * list, not a copy.
     */
    private List<String> mChangeRecords = new ArrayList<>();

    public AppManageViewModel(Application application, UserProfile userProfile, ArrayList<AppGroup> appGroupList) {
        super(application, userProfile);

        mLoadingProcessor = PublishProcessor.create();
        mAppGroupList = appGroupList;
    }

    public PublishProcessor<String> getMLoadingProcessor() {
        return mLoadingProcessor;
    }

    /**
     * The rows are rebuilt on each subscription from the current contents of mAppGroupList.
     */
    public Flowable<List<ManageApp>> getManageApps() {
        return Flowable.just(mAppGroupList)
                .map(new Function<ArrayList<AppGroup>, List<ManageApp>>() {
                    @Override
                    public List<ManageApp> apply(ArrayList<AppGroup> appGroups) {
                        List<ManageApp> manageApps = new ArrayList<>();

                        if (mAppGroupList != null && mAppGroupList.size() > 0) {
                            int len = mAppGroupList.size();
                            for (int i = 0; i < len; i++) {
                                AppGroup appGroup = mAppGroupList.get(i);
                                // A title row is added even for a group with no apps.
                                manageApps.add(new ManageApp(ManageApp.TYPE_TITLE, appGroup.appGroupName));

                                ArrayList<AppInfo> appInfos = appGroup.appInfos;
                                if (appInfos != null && appInfos.size() > 0) {
                                    int appsLength = appInfos.size();
                                    int max = 4;
                                    // Ceiling division: 10 apps give 10/4 = 2 plus 1 for the
                                    // remainder, so 3 rows covering [0,4), [4,8) and [8,10); 8
                                    // apps give exactly 2 rows.
                                    int count = appsLength / max + (appsLength % max == 0 ? 0 : 1);
                                    for (int j = 0; j < count; j++) {
                                        ArrayList<AppInfo> subList;

                                        // Only the last chunk ends at appsLength and may be
                                        // shorter than four. Each chunk is copied into a new
                                        // ArrayList, so rows do not hold views backed by the
                                        // group's list.
                                        if (j == count - 1) {
                                            subList = new ArrayList<AppInfo>(appInfos.subList(j * max, appsLength));
                                            manageApps.add(new ManageApp(ManageApp.TYPE_CONTENT, subList));
                                        } else {
                                            subList = new ArrayList<AppInfo>(appInfos.subList(j * max, j * max + max));
                                            manageApps.add(new ManageApp(ManageApp.TYPE_CONTENT, subList));
                                        }
                                    }
                                }
                            }
                        }

                        return manageApps;
                    }
                });
    }

    /**
     * Sends 0 when the app is currently visible (remove) and 1 otherwise (add). The user profile
     * must already hold a user. appInfo.isVisible is not changed here, and nothing runs until the
     * Completable is subscribed.
     */
    public Completable manageApp(AppInfo appInfo) {
        return Completable.fromPublisher(
                Net.manageApp(mUserProfileProcessor.getValue().user.userID, appInfo.appId, appInfo.isVisible ? 0 : 1)
                        .doOnSubscribe((subscription) -> {
                            // The message depends on whether the app is being removed or added.
                            mLoadingProcessor.onNext(appInfo.isVisible ? "正在移除该应用" : "正在添加该应用");
                        })
                        .doOnNext(r -> {
                            // Toggle bookkeeping: a first success for app "a" gives ["a"], and a
                            // second success for "a" gives [] again.
                            if(mChangeRecords.contains(appInfo.appId)) {
                                mChangeRecords.remove(appInfo.appId);
                            } else {
                                mChangeRecords.add(appInfo.appId);
                            }
                            // An empty string tells observers that loading has finished; the error
                            // path sends the same value.
                            mLoadingProcessor.onNext("");
                        })
                        .doOnError((throwable -> mLoadingProcessor.onNext("")))
        );
    }

    public List<String> getChangeRecords() {
        return mChangeRecords;
    }
}
