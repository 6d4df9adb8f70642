/*
 * Repository for the main screen's data. It reads and writes local ObjectBox boxes for the user,
 * company, strategy and stored web-login records, and wraps `Net` calls in RxJava `Flowable`
 * chains that reshape each response. The app-group chains rebuild the home grid, push results into
 * shared singletons, and record adapter app IDs for `getAdapterPackageIDs`. Most VCRM calls turn a
 * failure into a toast on the given `Activity` plus a fallback value. `getTaiKey` shows a toast
 * but still passes the error on.
 */
package com.dravevo.redcore.viewmodel;

import com.dravevo.redcore.entity.WebApp;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.crm.CRMNameBean;
import com.valtaren.pt.crm.VCRMToken;
import com.valtaren.pt.crm.ZhongTaiKey;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AppGroup;
import com.dravevo.core.model.AppInfo;
import com.dravevo.core.model.WenKuBean;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseRepository;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.AppCenterData;
import com.dravevo.redcore.entity.AppSWAAccount;
import com.dravevo.redcore.entity.AppSWAInfo;
import com.dravevo.redcore.entity.Company;
import com.dravevo.redcore.entity.IncrementVersion;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.MixHomeData;
import com.dravevo.redcore.entity.NewUserInfo;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.entity.SWAData_;
import com.dravevo.redcore.entity.Strategy;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;
import com.dravevo.redcore.tools.VCRMApp;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;

public class MainRepository extends BaseRepository {

    /**
     * Device ID read once in the constructor. `getSWAInfoList` uses it as the key for
     * `EncTool.decrypt` when it turns stored passwords into account credentials.
     */
    private String mDeviceID = "";
    private BoxStore mBoxStore;
    private Box<Strategy> mStrategyBox;
    private Box<SWAData> mSWADataBox;
    /**
     * Stays null until a `getAppGroups` pull has passed its last map with non-null `appGroups`.
     * After that, each such pull replaces the array.
     */
    private String[] mAdapterPackageIDs;

    /**
     * All boxes come from the one shared `BoxStore`, so the transactions below cover both the
     * strategy and SWA boxes.
     */
    MainRepository(Application application) {
        super(application);
        mBoxStore = RStorage.getInstance().getBoxStore();
        mStrategyBox = mBoxStore.boxFor(Strategy.class);
        mSWADataBox = mBoxStore.boxFor(SWAData.class);
        mDeviceID = DeviceTool.getDevicesID(mApplication.getApplicationContext());
    }

    /**
     * `Flowable.create` is lazy, so the write runs only on subscription, on the subscribing
     * thread, and then emits the same `User` object.
     */
    Flowable<User> saveUser(User user) {
        return Flowable.create(emitter -> {
            updateUser(user);
            emitter.onNext(user);
        }, BackpressureStrategy.BUFFER);

    }

    /**
     * Clears and refills inside one transaction, so the box ends up holding only this user and no
     * reader sees it empty in between.
     */
    @SuppressWarnings("all")
    private void updateUser(User user) {
        mBoxStore.runInTx(() -> {
            Box<User> userBox = mBoxStore.boxFor(User.class);
            if (userBox != null) {
                userBox.removeAll();
                userBox.put(user);
            }
        });
    }

    // ====================================== Strategy operation start ==========================================

    void saveStrategy(Strategy strategy) {
        // Runs right away on the caller's thread and uses the same clear-then-put pattern as
        // `updateUser`, leaving exactly one `Strategy` stored.
        mBoxStore.runInTx(
                () -> {
                    mStrategyBox.removeAll();
                    mStrategyBox.put(strategy);
                }
        );
    }

    // ====================================== Strategy operation end ===========================================

    // ====================================== IncrementVersion Api start =======================================

    Flowable<Strategy> getVersions(String companyId, String userId, String activeStrategyId, int clientVersion) {
        // Keeps the response's active strategy ID and takes the version of the first child entry
        // whose type is 1. For example, `[{type 2, v5}, {type 1, v7}, {type 1, v9}]` gives version
        // 7.
        return Net.pullIncrementVersion(companyId, userId, activeStrategyId, clientVersion).map(version -> {
            String strategyId = version.activeStrategyId;
            int strategyVersion = 0;
            if (version.versionList != null && version.versionList.size() > 0) {
                for (IncrementVersion.ChildVersion childVersion : version.versionList) {
                    if (childVersion.type == 1) {
                        strategyVersion = childVersion.version;
                        break;
                    }
                }
            }
            // When the list is null, empty or has no type-1 entry, the strategy is built with
            // version 0.
            return new Strategy(strategyId, strategyVersion);
        });
    }

    /**
     * Same request as `getVersions`, but it emits the raw response so callers can read every child
     * version.
     */
    Flowable<IncrementVersion> getIncrementVersion(String companyId, String userId, String activeStrategyId, int clientVersion) {
        return Net.pullIncrementVersion(companyId, userId, activeStrategyId, clientVersion);
    }

    // ====================================== IncrementVersion Api end =========================================

    // ====================================== WenKu Api start =================================================

    public Flowable<WenKuBean> getWenKuCookie() {
        // Pass-through to the network layer with no mapping or error handling.
        return Net.getWebkuCookie();
    }

    // ====================================== WenKu Api end ===================================================

    // ====================================== VCRM Cookie Seesion start =================================================

    public Flowable<Boolean> getVcrmLogin(Activity activity) {
        // Emits true only when the response code is 200 and the body is non-null. Any other code,
        // or a null body, gives false.
        return Net.getVcrmLogin().flatMap(vcrmCookieBean -> {
            int code = vcrmCookieBean.getCode();
            Log.d("VCRMCookie","---code:"+code);
            if (code == 200) {
                if (vcrmCookieBean.getBody() == null) {
                    return Flowable.just(false);
                }
                return Flowable.just(true);
            }
            return Flowable.just(false);
        }).onErrorResumeNext(new Function<Throwable, Publisher<? extends Boolean>>() {
            @Override
            public Publisher<? extends Boolean> apply(Throwable throwable) throws Exception {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "登录VCRM失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // Any upstream error, or one thrown in the `flatMap`, becomes a toast posted to
                // the UI thread plus false. Subscribers therefore get no `onError` from this
                // chain.
                return Flowable.just(false);
            }
        });
    }

    // ====================================== VCRM Cookie  Seesion end ===================================================

    // ====================================== VCRM key start =================================================

    public Flowable<ZhongTaiKey> getTaiKey(Activity activity) {
        // A non-empty key from the response is saved through `PTUtils.setZtPublicKey` before the
        // response is passed downstream unchanged. A null data block or an empty key leaves the
        // stored key as it was.
        return Net.getKey().map(zhongTaiKey -> {
            ZhongTaiKey.DataBean data = zhongTaiKey.getData();
            if (data != null) {
                String key = data.getKey();
                if (!TextUtils.isEmpty(key)) {
                    PTUtils.setZtPublicKey(mApplication, key);
                }
            }
            return zhongTaiKey;
        }).doOnError(new Consumer<Throwable>() {
            // Unlike the other VCRM calls, this uses `doOnError`, so the toast is shown and the
            // error still reaches the subscriber.
            @Override
            public void accept(Throwable throwable) throws Exception {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "获取物流登录key失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // ====================================== VCRM key end ==================================

    // ====================================== VCRM name  Seesion start =================================================

    public Flowable<CRMNameBean> getVcrmName(Activity activity) {
        // The `flatMap` re-emits each item as is. An error becomes a toast plus an empty
        // `CRMNameBean`, so subscribers must handle a bean with no content.
        return Net.getCrmName().flatMap(crmNameBean -> Flowable.just(crmNameBean)).onErrorResumeNext(new Function<Throwable, Publisher<? extends CRMNameBean>>() {
            @Override
            public Publisher<? extends CRMNameBean> apply(Throwable throwable) throws Exception {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "获取子账号列表失败", Toast.LENGTH_SHORT).show();
                    }
                });
                return Flowable.just(new CRMNameBean());
            }
        });
    }

    // ====================================== VCRM name  Seesion end ===================================================

    // ====================================== VCRM   UUID  Seesion start =================================================

    public Flowable<String> getUuid(Activity activity) {
        return Net.getUuid().flatMap(vcrmUuidBean -> {
            String data = vcrmUuidBean.getData();
            // An empty or null UUID is sent on as "" without a toast. Only a thrown error shows
            // one, and it also yields "".
            if (!TextUtils.isEmpty(data)) {
                return Flowable.just(data);
            }
            return Flowable.just("");
        }).onErrorResumeNext(new Function<Throwable, Publisher<? extends String>>() {
            @Override
            public Publisher<? extends String> apply(Throwable throwable) throws Exception {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "获取物流uuid失败", Toast.LENGTH_SHORT).show();
                    }
                });
                return Flowable.just("");
            }
        });
    }

    // ====================================== VCRM uuid  Seesion end ===================================================

    // ====================================== VCRM   token  Seesion start =================================================

    public Flowable<VCRMToken> getToken(String uuid, String subAccount, Activity activity) {
        // Same shape as `getVcrmName`: success passes through, and an error gives a toast plus an
        // empty `VCRMToken`.
        return Net.getToken(uuid, subAccount).flatMap(vcrmToken -> Flowable.just(vcrmToken)).onErrorResumeNext(new Function<Throwable, Publisher<? extends VCRMToken>>() {
            @Override
            public Publisher<? extends VCRMToken> apply(Throwable throwable) throws Exception {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "获取物流token失败", Toast.LENGTH_SHORT).show();
                    }
                });
                return Flowable.just(new VCRMToken());
            }
        });
    }

    // ====================================== VCRM   token  Seesion end ===================================================

    // ====================================== New AppGroup Start ========================================
    public Flowable<List<MixHomeData>> getNewAppGroup() {
        // Builds the flat row list for the home grid. It rewrites app entries in place, drops
        // marked and clock apps, pushes side results into shared managers, and returns an empty
        // list when the body is null or empty.
        return Net.getNewAppGroup().map(newAppGroup -> {
            List<AppInfo> newAppInfos = new ArrayList<AppInfo>();
            ArrayList<AppGroup> appGroups = newAppGroup.getBody();
            List<MixHomeData> list = new ArrayList<>();
            if (appGroups != null && appGroups.size() > 0) {
                //Get guest mode
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
                // Guest mode only picks which image set the header row gets.
                boolean isTouristPattern = sharedPreferences.getBoolean("SP_TOURIST_PATTERN", false);
                //设置隐藏包url和应用id
                List<String> hiddenAppIds = new ArrayList<>();
                // First pass per group: remember the package URL, ID and version of the last
                // marker app with a `.pma` package. Record that app's ID and the app itself for
                // the managers.
                for (AppGroup appGroup : appGroups) {
                    String hiddenAppId = "";
                    String hiddenPmaUrl = "";
                    String version = "";
                    // If several marker apps match in one group, later ones overwrite the
                    // remembered URL, ID and version, but every one of them is added to both
                    // lists.
                    for (int i = 0; i < appGroup.appInfos.size(); i++) {
                        AppInfo appInfo = appGroup.appInfos.get(i);
                        if (appInfo.name.contains("_hidden") && appInfo.packageUrl.endsWith(".pma")) {
                            hiddenPmaUrl = appInfo.packageUrl;
                            hiddenAppId = appInfo.appId;
                            version = appInfo.version;
                            hiddenAppIds.add(hiddenAppId);
                            newAppInfos.add(appInfo);
                        }
                        // The description text from the first dash is handed to `setBpmUpgrade`. A
                        // later matching app overwrites an earlier one.
                        if (appInfo.name.contains("待处理")) {
                            String description = appInfo.description;
                            if (description.contains("-")) {
                                int beginIndex = description.indexOf("-");
                                // Takes up to three characters starting at the first '-', the
                                // dash included, so "x-v2y" yields "-v2".
                                String bpmUpgrage = description.substring(beginIndex, Math.min(beginIndex + 3, description.length()));
                                XCloudSDKManager.getInstance().setBpmUpgrade(bpmUpgrage);
                            }
                        }
                        String appGroupName = appGroup.appGroupName;
                        // This runs before the second pass below. The fields on this `AppInfo` at
                        // the time of `setAppInfo` are its own, but the second pass rewrites
                        // `packageUrl`, `pmaId` and `version` on the same object unless its name
                        // also carries the marker.
                        if (appInfo.name.contains("VCRM") && appInfo.packageUrl.endsWith(".pma")) {
                            appInfo.pmaId = appInfo.appId;
                            appInfo.groupName = appGroupName;
                            VCRMApp.getInstance().setAppInfo(appInfo);
                        }
                    }
                    // Second pass: every visible app is pointed at the group's marker package, or
                    // at empty strings if the group had none. Entries whose name contains the
                    // marker are removed, even those without a `.pma` URL.
                    Iterator<AppInfo> iterator = appGroup.appInfos.iterator();
                    while (iterator.hasNext()) {
                        AppInfo appInfo = iterator.next();
                        if (!appInfo.name.contains("_hidden")) {
                            appInfo.packageUrl = hiddenPmaUrl;
                            appInfo.pmaId = hiddenAppId;
                            appInfo.version = version;
                        } else {
                            iterator.remove();
                        }
                    }
                }
                // Set after all groups are scanned, so the list holds the marker app IDs from
                // every group in group order.
                XCloudSDKManager.getInstance().setAppIdList(hiddenAppIds);
                for (AppGroup appGroup : appGroups) {
                    Iterator<AppInfo> iterator = appGroup.appInfos.iterator();
                    while (iterator.hasNext()) {
                        AppInfo appInfo = iterator.next();
                        String desc = appInfo.description;
                        // Apps whose description contains "CLOCK" are dropped unless
                        // `PTUtils.isShowClock` allows them. The check runs per app against the
                        // application context.
                        if (desc.contains("CLOCK") && !PTUtils.isShowClock(mApplication)) {
                            iterator.remove();
                        }
                    }
                }
                if (appGroups != null && appGroups.size() > 0) {
                    // Leading groups with no apps left after filtering are skipped, so the first
                    // group that still has apps leads the list.
                    while (appGroups.size() > 0 && (appGroups.get(0).appInfos == null || appGroups.get(0).appInfos.size() <= 0)) {
                        appGroups.remove(0);
                    }
                    // Every group, including the first, ends with a gap-line row. That row is
                    // added even for a later group left with no apps.
                    for (int i = 0, len = appGroups.size(); i < len; i++) {
                        AppGroup appGroup = appGroups.get(i);
                        String appGroupName = appGroup.appGroupName;
                        // The first surviving group becomes the header block. The removal loop
                        // above ensures it has at least one app.
                        if (i == 0) {
                            MixHomeData homeData = new MixHomeData(MixHomeData.TYPE_HEADER);
                            homeData.images = isTouristPattern ? HomeViewModel.TOURIST_IMAGES : HomeViewModel.NORMAL_IMAGES;
                            homeData.title = appGroup.appGroupName;
                            homeData.appGroupName = appGroupName;
                            ArrayList<AppInfo> appInfos = appGroup.appInfos;
                            int count = appInfos.size();
                            // Row count is the ceiling of count / 4. For example, 9 apps give 2 +
                            // 1 = 3 rows of 4, 4 and 1, and 8 apps give exactly 2.
                            int line = count / 4 + (count % 4 == 0 ? 0 : 1);
                            // With 1 to 4 apps everything fits in the header row, which then gets
                            // rounded bottom corners.
                            if (line == 1) {
                                homeData.appInfos = new ArrayList<>(appInfos.subList(0, count));
                                homeData.roundBottom = true;
                                list.add(homeData);
                            } else {
                                // Row 0 reuses the header item with the first 4 apps and a square
                                // bottom. Middle rows are `TYPE_APPS` and the last row is
                                // `TYPE_APPS_LAST`. For 9 apps that is header [0,4), `TYPE_APPS`
                                // [4,8), `TYPE_APPS_LAST` [8,9).
                                for (int j = 0; j < line; j++) {
                                    if (j == 0) {
                                        homeData.appInfos = new ArrayList<>(appInfos.subList(0, 4));
                                        homeData.roundBottom = false;
                                        list.add(homeData);
                                    } else {
                                        if (j == line - 1) {
                                            ArrayList<AppInfo> temp = new ArrayList<>(appInfos.subList(j * 4, count));
                                            MixHomeData tempData = new MixHomeData(MixHomeData.TYPE_APPS_LAST);
                                            tempData.appGroupName = appGroupName;
                                            tempData.title = appGroup.appGroupName;
                                            tempData.appInfos = temp;
                                            list.add(tempData);
                                        } else {
                                            ArrayList<AppInfo> temp = new ArrayList<>(appInfos.subList(j * 4, j * 4 + 4));
                                            MixHomeData tempData = new MixHomeData(MixHomeData.TYPE_APPS);
                                            tempData.appGroupName = appGroupName;
                                            tempData.title = appGroup.appGroupName;
                                            tempData.appInfos = temp;
                                            list.add(tempData);
                                        }
                                    }
                                }
                            }
                        } else {
                            MixHomeData homeData = new MixHomeData(MixHomeData.TYPE_TITLE);
                            homeData.title = appGroup.appGroupName;
                            homeData.appGroupName = appGroupName;
                            ArrayList<AppInfo> appInfos = appGroup.appInfos;
                            // A later group with no apps gets no title row, and its row count of 0
                            // adds no app rows either.
                            if (appInfos.size() != 0) {
                                list.add(homeData);
                            }
                            int count = appInfos.size();
                            // Same ceiling split as the header group, but with no header. The
                            // final row, even a full one of 4, is always marked `TYPE_APPS_LAST`.
                            int line = count / 4 + (count % 4 == 0 ? 0 : 1);
                            for (int k = 0; k < line; k++) {
                                if (k == line - 1) {
                                    ArrayList<AppInfo> temp = new ArrayList<>(appInfos.subList(k * 4, count));
                                    MixHomeData tempData = new MixHomeData(MixHomeData.TYPE_APPS_LAST);
                                    tempData.appGroupName = appGroupName;
                                    tempData.title = appGroup.appGroupName;
                                    tempData.appInfos = temp;
                                    list.add(tempData);
                                } else {
                                    ArrayList<AppInfo> temp = new ArrayList<>(appInfos.subList(k * 4, k * 4 + 4));
                                    MixHomeData tempData = new MixHomeData(MixHomeData.TYPE_APPS);
                                    tempData.appGroupName = appGroupName;
                                    tempData.title = appGroup.appGroupName;
                                    tempData.appInfos = temp;
                                    list.add(tempData);
                                }
                            }
                        }
                        MixHomeData space = new MixHomeData(MixHomeData.TYPE_GAP_LINE);
                        list.add(space);
                    }
                    // Receives the marker apps gathered in the first pass. It runs whenever the
                    // response body was non-empty, even if filtering then removed every group.
                    XCloudSDKManager.getInstance().setNewAppGroup(newAppInfos);
                }
            }
            return list;
        });
    }
    // ====================================== App Center operation start ========================================

    Flowable<AppCenterData> getAppGroups(String userId, String activeStrategyId) {
        // Three steps: optionally reorder one app in guest mode, split each group into home and
        // app-center copies, then record adapter app IDs.
        return Net.pullApps(userId, activeStrategyId).map(appGroups -> {
            //Get guest mode
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
            boolean isTouristPattern = sharedPreferences.getBoolean("SP_TOURIST_PATTERN", false);
            // A new outer list that holds the same `AppGroup` objects, so the reordering below
            // changes the groups that are emitted.
            ArrayList<AppGroup> appGroupsForHome = new ArrayList<AppGroup>(appGroups);
            //Set the document management to the third place in the guest mode
            if (isTouristPattern) {
                // The labeled break leaves both loops after the first match. Only one entry across
                // all groups is moved, and iteration stops before the changed list is read again.
                // For example, [A,B,C,doc] becomes [A,B,doc,C].
                all:
                for (AppGroup appGroup : appGroups) {
                    ArrayList<AppInfo> ckList = appGroup.appInfos;
                    for (AppInfo checker : ckList) {
                        if (checker.name.equals(mApplication.getResources().getString(R.string.document_preview_online))) {
                            ckList.remove(checker);
                            // When fewer than two other apps remain, the entry goes to the end
                            // of the group instead.
                            ckList.add(Math.min(2, ckList.size()), checker);
                            break all;
                        }
                    }
                }
            }
            return appGroupsForHome;
        }).map(appGroups -> {
            /*
             * 将每组应用拆分为应用中心列表和首页列表
             */
            ArrayList<AppGroup> wholeApps = new ArrayList<>();
            ArrayList<AppGroup> homeApps = new ArrayList<>();
            // 遍历应用列表
            for (AppGroup group : appGroups) {
                AppGroup whole = new AppGroup();
                whole.id = group.id;
                whole.appGroupName = group.appGroupName;
                whole.type = group.type;
                whole.appInfos = new ArrayList<>();

                AppGroup home = new AppGroup();
                home.id = group.id;
                home.appGroupName = group.appGroupName;
                home.type = group.type;
                home.appInfos = new ArrayList<>();
                // 当期组的应用
                ArrayList<AppInfo> apps = group.appInfos;
                // Market apps always go into the app-center copy and go to home only when visible.
                // Non-market apps go only to home, so one app can sit in both copies.
                if (apps != null && apps.size() > 0) {
                    for (AppInfo app : apps) {
                        if (app.isMarketApplication) {
                            whole.appInfos.add(app);
                            if (app.isVisible)
                                home.appInfos.add(app);
                        } else { // 如果不是应用中心，,直接加到首页
                            home.appInfos.add(app);
                        }
                    }
                }
                // 将当期组排除没有被"应用中心显示"的应用后，加到总的列表中
                if (whole.appInfos.size() > 0) wholeApps.add(whole);
                // Groups left empty on either side are dropped from that side only, so the home
                // and app-center lists can differ in length and order of groups.
                if (home.appInfos.size() > 0) homeApps.add(home);
            }
            return new AppCenterData(homeApps, wholeApps);
        }).map(centerData -> {
            // Collects the IDs of adapter-type apps from `centerData.appGroups` into the field
            // read by `getAdapterPackageIDs`. A null `appGroups` leaves the previous array in
            // place.
            if (centerData.appGroups != null) {
                ArrayList<AppInfo> apps = new ArrayList<>();
                for (AppGroup group : centerData.appGroups) {
                    apps.addAll(group.appInfos);
                }
                List<String> adapterIds = new ArrayList<>();
                for (AppInfo appInfo : apps)
                    if (appInfo.type == WebApp.TYPE_ADAPTER) adapterIds.add(appInfo.appId);
                mAdapterPackageIDs = adapterIds.toArray(new String[adapterIds.size()]);
            }
            return centerData;
        });
    }

    // ====================================== App Center operation end ==========================================

    // ====================================== App SWA Info start ================================================

    Flowable<ArrayList<AppSWAInfo>> getSWAInfoList(String userId, String activeStrategyId) {
        return Net.pullSwaInfo(userId, activeStrategyId).map(swaInfoList -> {
            // 【特殊密码处理】
            mBoxStore.runInTx(() -> {
                // One transaction covers every lookup and rewrite of stored records for this
                // response. Each info is matched to its stored record by URL.
                List<String> urls = new ArrayList<String>();
                for (AppSWAInfo a : swaInfoList) {
                    String host = a.url;
                    urls.add(host);
                    int loginType = a.loginType;
                    // `findUnique` yields null when no record has this URL. That null sends the
                    // flow to the branch that creates a record only for login type 1.
                    SWAData swaData = mSWADataBox.query().equal(SWAData_.url, host).build().findUnique();
                    String uid = "", pwd = "";
                    // With a stored record, login type 1 takes the alias and the saved login
                    // password. Type 2 may reuse the stored pair. Any other type leaves both
                    // empty, so nothing is attached or rewritten.
                    if (swaData != null) {
                        // 1，登录密码，2，自定义密码
                        if (1 == loginType) {
                            uid = a.alias; pwd = getLoginPassword();
                        } else if (2 == loginType) {
                            // [ 如果服务端设置改变为了其它模式 ]
                            if (swaData.loginType != 1) {
                                // The stored record is not in mode 1, so its saved custom user
                                // name and password are kept for this site.
                                uid = swaData.userName;
                                pwd = swaData.password;
                            } else {
                                // The stored record was in mode 1 but the server now says 2. The
                                // record is swapped for one with blank credentials, and the blanks
                                // stop the step below from attaching an account.
                                SWAData r = new SWAData(host, a.type, a.loginType, a.userNameXPath, a.passwordXPath, a.btnXPath, "", "");
                                mSWADataBox.remove(swaData);
                                mSWADataBox.put(r);
                                swaData = r;
                                uid = ""; pwd = "";
                            }
                        }
                        // Only a non-empty user and password attach an account. The account gets
                        // the password decrypted with the device ID, while the rebuilt record
                        // keeps the password as it was read, so later runs decrypt it again.
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pwd)) {
                            a.appSWAAccount = new AppSWAAccount(host, uid, EncTool.decrypt(mDeviceID, pwd));
                            mSWADataBox.remove(swaData);
                            SWAData r = new SWAData(host, a.type, a.loginType, a.userNameXPath, a.passwordXPath, a.btnXPath, uid, pwd);
                            mSWADataBox.put(r);
                        }
                    } else if (1 == loginType) {
                        // No stored record and login type 1: an account and a new record are made
                        // from the alias and saved login password, with no emptiness check, so an
                        // empty saved password is stored and decrypted as is.
                        uid = a.alias; pwd = getLoginPassword();
                        a.appSWAAccount = new AppSWAAccount(a.url, uid, EncTool.decrypt(mDeviceID, pwd));
                        SWAData r = new SWAData(host, a.type, a.loginType, a.userNameXPath, a.passwordXPath, a.btnXPath, uid, pwd);
                        mSWADataBox.put(r);
                    }
                }
            });
            return swaInfoList;
        });
    }

    /**
     * Reads the single stored `LoginInfo` and returns its password field, or "" when none is
     * stored.
     */
    public String getLoginPassword(){
        String pwd="";
        LoginInfo loginInfo = mBoxStore.boxFor(LoginInfo.class).query().build().findUnique();
        if(loginInfo != null){
            pwd = loginInfo.password;
        }
        return pwd;
    }

    // ====================================== App SWA Info end ==================================================

    String[] getAdapterPackageIDs() {
        // Returns the same array the last qualifying `getAppGroups` pull set, or null before one
        // has finished.
        return mAdapterPackageIDs;
    }

    // ====================================== GetUserInfo Api start =============================================

    Flowable<NewUserInfo> reGetUserInfo(String companyId, String userId) {
        // The user and the company are saved in two separate transactions, user first, before the
        // response is emitted.
        return Net.reGetUserInfo(companyId, userId)
                .flatMap(newUserInfo -> {
                    if (newUserInfo.company != null && newUserInfo.user != null) {
                        updateUser(newUserInfo.user);
                        updateCompany(newUserInfo.company);
                        return Flowable.just(newUserInfo);
                    }
                    // A response missing either the company or the user writes nothing and fails
                    // the stream with the localized user-error message.
                    return Flowable.error(new RuntimeException(mApplication.getString(R.string.get_user_error)));
                });
    }

    /**
     * Same single-row replace pattern as `updateUser`, applied to the company box.
     */
    @SuppressWarnings("all")
    private void updateCompany(Company company) {
        mBoxStore.runInTx(() -> {
            Box<Company> companyBox = mBoxStore.boxFor(Company.class);
            if (companyBox != null) {
                companyBox.removeAll();
                companyBox.put(company);
            }
        });
    }

    // ====================================== GetUserInfo Api end ===============================================
}
