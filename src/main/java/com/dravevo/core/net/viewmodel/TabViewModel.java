/*
 * Matches a page URL to an adapter manifest, then makes sure the bundled runtime engine and that
 * manifest's adapter package are unpacked under the app's files directory. match strips two query
 * parameters and looks for a regex hit in a fixed order: manifests whose scope equals the current
 * scope, then the previous scope, then all manifests left over. It emits the first AdapterTarget
 * found. packageOption takes that target and combines runtime installation with the download of
 * the adapter package. Installed versions are recorded in the runtime_engine_info and adapter_info
 * tables, so a later call can skip work already done.
 */
package com.dravevo.core.net.viewmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.core.common.MatchingException;
import com.dravevo.core.common.db.DBManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AdapterTarget;
import com.dravevo.core.model.NewManifest;
import com.dravevo.core.model.RegexModel;
import com.dravevo.core.model.XCloudManifest;
import com.dravevo.core.net.SDKNet;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.redcore.tools.FileTool;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;

public class TabViewModel implements ViewModel {
    private static final String HUB_SERVER = "https://hub.sdkvendor.example";
    private static final String HUB_TEST_SERVER = "https://hubtest.sdkvendor.example";
    /**
     * Holds the application context rather than the context passed in, so keeping this object does
     * not keep an activity alive.
     */
    private Context mContext;

    public TabViewModel(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Emits exactly one AdapterTarget or a MatchingException. The matching runs inside flatMap, so
     * nothing happens until subscription, and it runs on the subscribing thread. A blank scope
     * skips its pass. pmaId is used only in the scope-free pass, where it becomes the target's
     * recorded scope.
     */
    @SuppressWarnings("unchecked")
    public Flowable<AdapterTarget> match(String url, String currentScope, String preScope, String
            mPmaDownloadUrl, String mPmaVersion, String pmaId) {
        Log.d("TabViewModel----url", url);
        Log.d("TabViewModel", String.valueOf(currentScope));
        Log.d("TabViewModel", String.valueOf(preScope));
        return Flowable.just(url).flatMap(new Function<String, Publisher<AdapterTarget>>() {
            @Override
            public Publisher<AdapterTarget> apply(final String urlResource) throws Exception {
                long startTime = System.currentTimeMillis();
                // Removes _ysp_appid and _ysp_appname so these query parameters cannot change the
                // regex result. The stripped URL is used in all three passes.
                String matchUrl = CommonUtils.removeParams(urlResource, new String[]{"_ysp_appid", "_ysp_appname"});
                LoggerManager.get().lDownloadRuntimePkg("", "适配包", "适配适配包",
                        System.currentTimeMillis(), System.currentTimeMillis() - startTime, "info", "开始匹配" + matchUrl);
                // The manifest list comes from the SDK manager singleton. A null or empty list
                // fails at once with a MatchingException instead of producing an empty stream.
                List<NewManifest.BodyBean> mList = XCloudSDKManager.getInstance().getManifestList();
                if (mList == null || mList.size() == 0) {
                    return Flowable.error(new MatchingException("当前没有适配包"));
                }
                // Entries without a manifest are skipped. mmList is a fresh list because the scope
                // passes remove entries from it: a manifest whose regexes all miss is taken out,
                // so later passes only scan manifests not yet tried.
                List<XCloudManifest> mmList = new ArrayList<>();
                for (NewManifest.BodyBean bean : mList) {
                    bean.getApplicationId();
                    XCloudManifest xCloudManifest = bean.getManifest();
                    if (xCloudManifest != null) {
                        mmList.add(xCloudManifest);
                    }
                }
                // try the current scope first, then the previous one, then the pma id
                if (!TextUtils.isEmpty(currentScope)) {
                    // The scope is passed twice: once to pick the manifest, and once as the scope
                    // recorded on the resulting target.
                    AdapterTarget adapterTarget = matchTarget(matchUrl, currentScope, currentScope, mPmaDownloadUrl, mPmaVersion, mmList);
                    if (adapterTarget != null) {
                        return Flowable.just(adapterTarget);
                    }
                }
                if (!TextUtils.isEmpty(preScope)) {
                    AdapterTarget adapterTarget = matchTarget(matchUrl, preScope, preScope, mPmaDownloadUrl, mPmaVersion, mmList);
                    if (adapterTarget != null) {
                        return Flowable.just(adapterTarget);
                    }
                }
                // The final pass ignores scope and scans every manifest still in mmList, in order.
                // Example: if currentScope "a" has no hit, manifest "a" has already been removed,
                // so this pass checks only the others.
                AdapterTarget adapterTarget = matchTarget(matchUrl, pmaId, mPmaDownloadUrl, mPmaVersion, mmList);
                if (adapterTarget != null) {
                    return Flowable.just(adapterTarget);
                }
                LoggerManager.get().lDownloadRuntimePkg("", "适配包", "适配适配包",
                        System.currentTimeMillis(), System.currentTimeMillis() - startTime, "info", "没有匹配结果" + matchUrl);
                // Reached only when no pass matched. The elapsed time and the stripped URL are
                // logged before the error is emitted.
                return Flowable.error(new MatchingException("没有匹配结果"));
            }
        });
    }

    /**
     * Finds the first manifest whose scope equals scope and tries its regexes in list order. It
     * returns a target for the first matcher that matches the whole URL, since String.matches
     * needs a full match. A matcher that throws, such as an invalid pattern, is skipped. No
     * manifest after the first one with that scope is checked.
     */
    private AdapterTarget matchTarget(String url, String tempCurrentScope, String scope, String mPmaDownloadUrl,
                                      String mPmaVersion, List<XCloudManifest> mList) {
        long startTime = System.currentTimeMillis();
        for (XCloudManifest model : mList) {
            if (model.scope.equals(scope)) {
                List<RegexModel> regexModels = model.regexModels;
                if (regexModels != null && regexModels.size() > 0) {
                    for (RegexModel regexModel : regexModels) {
                        List<String> matcherList = regexModel.matcherList;
                        if (matcherList != null && matcherList.size() > 0) {
                            for (String matcher : matcherList) {
                                try {
                                    Log.e("url", url);
                                    Log.e("matcher", matcher);
                                    if (url.matches(matcher)) {
                                        String targetURl = regexModel.targetURl;
                                        AdapterTarget adapterTarget = new AdapterTarget(targetURl, tempCurrentScope, mPmaDownloadUrl, mPmaVersion, model);
                                        LoggerManager.get().lDownloadRuntimePkg("", "适配包", "适配适配包",
                                                System.currentTimeMillis(), System.currentTimeMillis() - startTime, "info", "结束匹配" + url);
                                        return adapterTarget;
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            }
                        }
                    }
                }
                // Reached only when that manifest had no hit. The break right after the removal
                // stops the for-each from advancing over the changed list, and the removal shrinks
                // the list that later passes in match see.
                mList.remove(model);
                break;
            }
        }
        // null means either no manifest has this scope or none of its matchers matched the URL.
        return null;
    }


    /**
     * Same search as the scoped version, but over every manifest and without removing any. The
     * first hit in manifest, then regex, then matcher order wins.
     */
    private AdapterTarget matchTarget(String url, String tempCurrentScope, String mPmaDownloadUrl,
                                      String mPmaVersion, List<XCloudManifest> mList) {

        long startTime = System.currentTimeMillis();
        for (XCloudManifest model : mList) {
            List<RegexModel> regexModels = model.regexModels;
            if (regexModels != null && regexModels.size() > 0) {
                for (RegexModel regexModel : regexModels) {
                    List<String> matcherList = regexModel.matcherList;
                    if (matcherList != null && matcherList.size() > 0) {
                        for (String matcher : matcherList) {
                            try {
                                Log.e("url", url);
                                Log.e("matcher", matcher);
                                if (url.matches(matcher)) {
                                    String targetURl = regexModel.targetURl;
                                    AdapterTarget adapterTarget = new AdapterTarget(targetURl, tempCurrentScope, mPmaDownloadUrl, mPmaVersion, model);
                                    LoggerManager.get().lDownloadRuntimePkg("", "适配包", "适配适配包",
                                            System.currentTimeMillis(), System.currentTimeMillis() - startTime, "info", "结束匹配" + url);
                                    return adapterTarget;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Emits the given target once both the runtime side and the adapter-package side report
     * success. An error from either side ends the zip with that error. Both helpers are called at
     * once, so the runtime unzipping and the adapter_info lookup run on the caller's thread, while
     * the download runs on the io scheduler.
     */
    public Flowable<AdapterTarget> packageOption(final AdapterTarget adapterTarget) {
        return Flowable.zip(runtimeOption(adapterTarget), adapterPkgOption(adapterTarget),
                new BiFunction<String, String, AdapterTarget>() {
                    @Override
                    public AdapterTarget apply(String result, String finalResult) throws Exception {
                        return adapterTarget;
                    }
                });
    }

    /**
     * Installs the runtime bundled in assets under files/engine/2.+ and records it in
     * runtime_engine_info. The returned stream always emits "success", even when unzipping or
     * renaming fails; in that case the engine stays uninstalled until the next call.
     */
    private Flowable<String> runtimeOption(AdapterTarget adapterTarget) {
        File engineDir;
        String runtimeVersion = "2.+";

        String engineRootPath = mContext.getFilesDir().getPath() + File.separator + "engine";
        engineDir = new File(engineRootPath, runtimeVersion);

        // Unpacking into a sibling _temp directory first means a failed unzip leaves the existing
        // engine directory untouched.
        String tempRuntimePath = engineRootPath + File.separator + runtimeVersion + "_temp";

        // install the bundled runtime when it is missing or not registered yet
        if (!engineDir.exists()||!engineDir.isDirectory()||engineDir.length()==0||TextUtils.isEmpty(getRuntimeEncManagerServer(runtimeVersion))) {
            boolean unzipsuccess = false;
            try {
                unzipsuccess = FileUtils.unZipStream(mContext.getResources().getAssets().open("runtime/runtime.zip"), tempRuntimePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (unzipsuccess) {
                engineDir = new File(engineRootPath + File.separator + runtimeVersion);
                // The old engine directory is cleared before the temp directory is renamed into
                // its place.
                FileUtils.deletePathReal(engineDir.getPath());
                boolean isRename = new File(tempRuntimePath).renameTo(engineDir);
                if (isRename) {
                    DBManager dbManager = DBManager.getInstance();
                    SQLiteDatabase sqLiteDatabase = dbManager.openDB(mContext);
                    sqLiteDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("runtime_version", runtimeVersion);
                    // The server column gets the fixed value "server". Any non-empty value here
                    // satisfies the install check made through getRuntimeEncManagerServer.
                    String serverDomain = "server";
                    contentValues.put("enc_manager_server", serverDomain);
                    // The row is updated when one exists for this runtime version and inserted
                    // otherwise, so it is keyed on runtime_version.
                    Cursor query = sqLiteDatabase.query("runtime_engine_info", new String[]{"enc_manager_server"}, "runtime_version=?", new String[]{runtimeVersion}, null, null, null);
                    if (query.moveToNext()) {
                        sqLiteDatabase.update("runtime_engine_info", contentValues, "runtime_version=?", new String[]{runtimeVersion});
                    } else {
                        sqLiteDatabase.insert("runtime_engine_info", null, contentValues);
                    }
                    query.close();
                    sqLiteDatabase.setTransactionSuccessful();
                    sqLiteDatabase.endTransaction();
                    dbManager.closeDB();
                }
            }
        }
        return Flowable.just("success");
    }

    /**
     * Returns enc_manager_server for the version, taking the last row if several exist, or "" when
     * there is none. The empty result is what makes runtimeOption reinstall the runtime.
     */
    @SuppressWarnings("Duplicates")
    private String getRuntimeEncManagerServer(String runtimeVersion) {
        DBManager dbManager = DBManager.getInstance();
        SQLiteDatabase sqLiteDatabase = dbManager.openDB(mContext);
        Cursor query = sqLiteDatabase.query("runtime_engine_info",
                new String[]{"enc_manager_server"},
                "runtime_version=?",
                new String[]{runtimeVersion},
                null,
                null,
                null);
        String encManagerServer = "";
        while (query.moveToNext()) {
            encManagerServer = query.getString(0);
        }
        query.close();
        dbManager.closeDB();
        return encManagerServer;
    }

    /**
     * Makes sure the package for the target's manifest scope is unpacked under
     * files/web/xcloud2json/<scope>. It emits "success" with no network work when adapter_info has
     * a row for the target's appId with the same version and the folder exists. Otherwise it
     * downloads mPmaDownloadUrl, unzips it, swaps the folder in and upserts the row.
     */
    private Flowable<String> adapterPkgOption(final AdapterTarget adapterTarget) {
        final String pacName = adapterTarget.xCloudManifest.scope;
        String appId = adapterTarget.appId;
        String versionFromDB = "";
        String cur_appId = "";
        DBManager dbManager = DBManager.getInstance();
        SQLiteDatabase sqLiteDatabase = dbManager.openDB(mContext);
        Cursor query = sqLiteDatabase.query("adapter_info", new String[]{"version"}, "appId=?", new String[]{appId}, null, null, null);
        if (query.moveToNext()) {
            versionFromDB = query.getString(0);
            cur_appId = appId;
        }
        query.close();
        dbManager.closeDB();

        String mPmaDownloadUrl = adapterTarget.mPmaDownloadUrl;
        final String downloadAppVersion = adapterTarget.version;

        final String adapterRootPath = mContext.getFilesDir().getPath() +
                File.separator + "web" + File.separator + "xcloud2json";
        File adapterPkg = new File(adapterRootPath + File.separator + pacName);

        // cur_appId is non-empty only when a row was found. Example: stored version "3", target
        // version "3" and the folder present returns at once, while stored "2" against target "3"
        // downloads again.
        if (!TextUtils.isEmpty(cur_appId) && versionFromDB.equals(downloadAppVersion) && adapterPkg.exists()) {
            return Flowable.just("success");
        }
        final String tempAdapterPkgPath = adapterRootPath + File.separator + pacName + "_temp";
        Log.d("downloadUrl", "-------------" + mPmaDownloadUrl);
        return SDKNet.instance().downloadManagerFile(mPmaDownloadUrl)
                .flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                        YspLogUtils.d("适配包：" + responseBodyResponse.toString());
                        int code = responseBodyResponse.code();
                        // Any status other than 200, including other 2xx codes, becomes an error
                        // naming the package and the code.
                        if (200 != code) {
                            return Flowable.error(new RuntimeException(String.format("适配包%s下载请求出错，状态码：" + code, pacName)));
                        } else {
                            ResponseBody body = responseBodyResponse.body();
                            InputStream inputStream = body.byteStream();
                            // Unzips straight from the response stream into the temp directory.
                            // The old package stays in place unless this step succeeds.
                            boolean unzipsuccess = FileUtils.unZipStream(inputStream, tempAdapterPkgPath);
                            if (unzipsuccess) {
                                File adapterPkg = new File(adapterRootPath + File.separator + pacName);
                                FileUtils.deletePathReal(adapterPkg.getPath());
                                boolean isRename = new File(tempAdapterPkgPath).renameTo(adapterPkg);
                                if (isRename) {
                                    // clear the webview cache so the new package is loaded
                                    File cacheHttpFile = mContext.getFilesDir().getParentFile();
                                    // app_webview lies in the app's data directory, which is the
                                    // parent of filesDir.
                                    FileTool.deleteFile(new File(cacheHttpFile, "app_webview"));
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("appId", appId);
                                    contentValues.put("pac_name", pacName);
                                    contentValues.put("version", downloadAppVersion);
                                    DBManager dbManager = DBManager.getInstance();
                                    SQLiteDatabase sqLiteDatabase = dbManager.openDB(mContext);
                                    // The row is updated or inserted keyed on appId. It stores the
                                    // pac_name and version that the up-to-date check above and
                                    // DataProfileViewModel's cleanup read.
                                    Cursor query = sqLiteDatabase.query("adapter_info", null, "appId=?", new String[]{appId}, null, null, null);
                                    if (query.moveToNext()) {
                                        sqLiteDatabase.update("adapter_info", contentValues, "appId=?", new String[]{appId});
                                    } else {
                                        sqLiteDatabase.insert("adapter_info", null, contentValues);
                                    }
                                    query.close();
                                    dbManager.closeDB();
                                    return Flowable.just("success");
                                }
                                return Flowable.error(new RuntimeException(String.format("适配包%s保存失败", pacName)));
                            } else {
                                return Flowable.error(new RuntimeException(String.format("适配包%s解压失败", pacName)));
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the download, the status check, the unzip or the rename
                        // removes the temp directory, so a later attempt starts from empty.
                        FileUtils.deletePathReal(tempAdapterPkgPath);
                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }
}
