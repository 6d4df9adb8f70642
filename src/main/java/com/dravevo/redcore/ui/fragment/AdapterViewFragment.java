/*
 * Hosts one web tab (a TabFragment) for the app in a CoreTabCfg and bridges it to the surrounding
 * browser shell. XCloudSDKManager's auth request calls back success(), and only then isAuthRequest
 * builds the tab, registers it with TabManager, attaches the "yspCheckIn" JavaScript bridge plus
 * location and QR-code listeners, and swaps it into the fl_view_item container. The shell drives
 * the tab through the Tab methods (activate, deactivate, refresh, goBack, loadAppUrl, coreDestroy)
 * and gets progress and address-bar text back through the CoreAction passed to setCoreAction.
 * Image-picker and scanner results return to the page through loadJSApi or a stored JsCallback.
 * Foreground time is measured between pageActive and pageDisActive and logged.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.cache.CacheHelper;
import com.google.gson.Gson;
import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.core.common.Callback;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.LogResponseItem;
import com.dravevo.core.model.RunTimeConfig;
import com.dravevo.core.model.UrlTokenSSOModel;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.ui.TabItem;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.MD5;
import com.dravevo.redcore.R;
import com.dravevo.redcore.RedcoreApp;
import com.dravevo.redcore.base.BaseFragment;
import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.common.CoreAction;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.common.Tab;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.CompanyConfig;
import com.dravevo.redcore.entity.CoreTabCfg;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.LocationUserInfo;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.entity.SWAData_;
import com.dravevo.redcore.tools.BaiduLocationHelper;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;
import com.dravevo.redcore.tools.MLog;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.activity.ScanActivity;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.ui.view.Album;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.objectbox.Box;
import io.reactivex.Scheduler.Worker;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK加载TabFragment的父fragment
 * 监听TabFragment中webview的加载状态
 * 与TabFragment中webview进行通信
 * update CoreAction
 */

public class AdapterViewFragment extends BaseFragment implements TabFragment.OnFragmentInteractionListener, Callback, Tab {

    /**
     * Set by startCamera to a timestamped .jpg path in the image cache directory.
     */
    private File mTempFile;
    /**
     * Stored by setGestureDetector and handed to the tab when isAuthRequest builds it, so it must
     * be set before auth succeeds for the tab to receive it.
     */
    private GestureDetector mGestureDetector;
    /**
     * Stays null until auth succeeds; loadAppUrl uses null here to decide whether an auth request
     * is still needed.
     */
    private TabFragment mTabFragment;
    /**
     * Set by loadAppUrl when there is no context yet; onResume clears it and starts the deferred
     * auth request once.
     */
    private boolean shouldResumeReload = false;

    private Album mAlbum;
    /**
     * True between activate and deactivate; gates progress forwarding and time measurement.
     */
    private boolean isForeground = false;
    /**
     * Start of the current foreground period, or 0 when no period is open.
     */
    private long mLastTime;
    private CoreAction mCoreAction;
    /**
     * Latest page progress, kept while in the background so activate can replay it to the shell.
     */
    private int mProgress;
    private LoadingDialog dialog;

    /**
     * onCollectAdapterLog records entries here keyed by the url field of the log message.
     */
    private Map<String, LogResponseItem> mNeedLogUrlMap = new HashMap<>();
    /**
     * onCollectAdapterLog looks entries up here by the whole raw message text.
     */
    private Map<String, LogResponseItem> mLogUrlMap = new HashMap<>();
    private boolean isRefresh = false;

    /**
     * The config must be set before initAlbum, which reads the application title and icon from it.
     */
    public static AdapterViewFragment newInstance(CoreTabCfg cfg) {
        AdapterViewFragment fragment = new AdapterViewFragment();
        fragment.setCoreTabCfg(cfg);
        fragment.initAlbum();
        return fragment;
    }

    /**
     * ObjectBox store of saved auto-login records, opened in onCreate and queried by
     * getAutoLoginModel.
     */
    private Box<SWAData> mSwaDataBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is only set through newInstance, so an instance restored from saved state
        // would have none; coreDestroy removes that instance and its tab instead of reusing it.
        if (savedInstanceState != null) coreDestroy();
        mSwaDataBox = RStorage.getInstance().getBoxStore().boxFor(SWAData.class);
    }

    CoreTabCfg mCoreTabCfg;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldResumeReload) {
            shouldResumeReload = false;
            XCloudSDKManager.getInstance().authRequest(mContext, this, mCoreTabCfg.adapterIDs);
        }
    }

    /**
     * Called by XCloudSDKManager once the auth request for the config's adapterIDs succeeds.
     */
    @Override
    public void success() {
        isAuthRequest();
    }

    /**
     * DES-encrypted login name; if encryption throws it keeps its previous value, an empty string
     * at first.
     */
    private String mDesUserName = "";

    /**
     * Builds the tab from the config. The preview server, SSO token list and descriptor are chosen
     * here, so changes to that choice belong in this method.
     */
    public void isAuthRequest() {
        TabFragment.Builder builder = new TabFragment.Builder();
        String ihrLoginUserName = PTUtils.getIHRLoginUserName(getActivity().getApplication());
        try {
            mDesUserName = PTUtils.DESEncryptTS(ihrLoginUserName, "YOUR_DES_TS_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setUrl(mCoreTabCfg.application.url);
        CompanyConfig companyConfig = ConfigManager.getInstance().getCompanyConfig();
        // The company config wins whenever it has doc preview enabled with settings; the runtime
        // config is consulted only when it doesn't. If the company config is enabled but its url
        // is empty, no preview is set at all and the runtime config is not consulted.
        if (companyConfig != null && companyConfig.docOnlinePreview != null && companyConfig.docOnlinePreview.enable && companyConfig.docOnlinePreview.docSetting != null) {
            CompanyConfig.DocOnlinePreview.DocSetting docSetting = companyConfig.docOnlinePreview.docSetting;
            String url = docSetting.url;
            if (!TextUtils.isEmpty(url)) {
                // A null format list becomes empty. It is then copied into an ArrayList because
                // the builder's setDocTypes takes one.
                List<String> list = docSetting.formats == null ? new ArrayList() : docSetting.formats;
                ArrayList<String> arrayList = new ArrayList<>(list);
                FilePreviewConfig filePreviewConfig = new FilePreviewConfig.Builder().setExternalPreview(false).setDocConvertServer(url).setType(0).setDocTypes(arrayList).build();
                builder.setFilePreview(filePreviewConfig);
            }
        } else {
            RunTimeConfig.BodyBean.DocOnlinePreviewBean docOnlinePreview = XCloudSDKManager.getInstance().getDocOnlinePreview();
            if (docOnlinePreview != null && docOnlinePreview.isValue()) {
                String url = docOnlinePreview.getSetting().getUrl();
                ArrayList<String> format = docOnlinePreview.getSetting().getFormat();
                FilePreviewConfig filePreviewConfig = new FilePreviewConfig.Builder().setExternalPreview(false).setDocConvertServer(url).setType(0).setDocTypes(format).build();
                builder.setFilePreview(filePreviewConfig);
            }
        }
        if (!TextUtils.isEmpty(mCoreTabCfg.application.desc)) {
            // SSO applies only when desc contains "IHR" or the title is exactly the one in this
            // check. The token from PTUtils is paired with the host of the app url, so it is
            // scoped to that host.
            if ((mCoreTabCfg.application.desc.contains("IHR")) || (mCoreTabCfg.application.title.equals("考试"))) {
                ArrayList<UrlTokenSSOModel> list = new ArrayList<>();
                String host = Uri.parse(mCoreTabCfg.application.url).getHost();
                list.add(new UrlTokenSSOModel(host, PTUtils.getIHRSingleLoginData(getActivity().getApplication())));
                builder.setUrlTokenSSO(list);
                builder.setDesc(mCoreTabCfg.application.desc);
            } else if (mCoreTabCfg.application.desc.contains("x5")) {
                builder.setDesc(mCoreTabCfg.application.desc);
            }
        }
        String pmaUrl = mCoreTabCfg.application.pmaUrl;
        builder.setPmaDownlodUrl(pmaUrl);
        builder.setPmaVersion(mCoreTabCfg.application.version);
        builder.setPmaId(mCoreTabCfg.application.pmaId);
        builder.setAppGroupName(mCoreTabCfg.application.appGroupName);
        // The steps run in order: build, register with TabManager, bridge and listeners, then the
        // transaction. The JS interface and callbacks are therefore in place before the tab is
        // attached.
        mTabFragment = builder.build();
        TabManager.getInstance().addView(mTabFragment);
        addJsInterface(mTabFragment);
        mTabFragment.setGestureDetector(mGestureDetector);
        // a page's getLocation and scan: the location helper and the home tab's scanner answer them
        mTabFragment.setPageLocationListener(jsCallback -> BaiduLocationHelper.beginLocation(getActivity().getApplication())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> jsCallback.onCallback(s.toString()), throwable -> ToastTool.show(mContext, throwable.getMessage())));
        // If camera permission is denied, nothing happens and the page's callback is never
        // answered.
        mTabFragment.setQRCodeDecoderListener(jsCallback -> new RxPermissions(getActivity()).request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        // Only the latest scan request's callback is kept; a second request before
                        // the result arrives replaces the first.
                        mScanCallback = jsCallback;
                        startActivityForResult(new Intent(mContext, ScanActivity.class), QR_CODE_REQUEST);
                    }
                }));
        // Allowing state loss keeps the commit from throwing when the auth callback arrives after
        // the host has saved its state.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_view_item, mTabFragment, mTabFragment.getClass().getName()).commitAllowingStateLoss();

    }

    /**
     * Time of the last back prompt. It starts at 0, so the first backMarking call always prompts.
     */
    long exitTimes = 0;

    // 转义后可安全放入js单引号字符串中
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the ones added for quotes are not doubled again: O'B\x
        // becomes O\'B\\x. A null input returns null, which concatenation turns into the text
        // null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Bridge methods are called on a WebView background thread. Those that touch views, toasts or
     * the WebView first hop to the main thread through a Worker.
     */
    private void addJsInterface(TabFragment fragment) {
        fragment.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getTime(long param1) {
                long time = PTUtils.getBPMTime(getActivity().getApplication());
                // Both values are treated as milliseconds; the difference since the stored BPM
                // time is only logged.
                long sinceBpmAuth = param1 - time;
                Log.e("aaa", String.valueOf(sinceBpmAuth));
                int seconds = new Long(sinceBpmAuth / 1000).intValue();

            }

            @JavascriptInterface
            public void crmLogin() {
                Worker worker = AndroidSchedulers.mainThread().createWorker();
                // Runs on the main thread because getTopTabItem and loadJSApi touch the WebView.
                worker.schedule(() -> {
                    String[] crmUserInfo = PTUtils.getCrmUserInfo(RedcoreApp.mApplication);
                    // only a page on this tab's own app host is given the CRM login
                    TabItem page = fragment.getTopTabItem();
                    String appHost = CommonUtils.getHost(mCoreTabCfg.application.url);
                    // Compares hosts only. If the app url's host and the top page's origin host
                    // differ, or either host or the CRM info is null, no script is run.
                    if (crmUserInfo != null && page != null && appHost != null && appHost.equals(CommonUtils.getHost(page.getOrigin()))) {
                        fragment.loadJSApi("javascript:AndroidLoginIn('" + escapeJs(crmUserInfo[0]) + "','" + escapeJs(crmUserInfo[1]) + "');");
                    }
                });

            }

            @JavascriptInterface
            public void sendLog(String desc) {
                Log.d("sendLog", "---" + desc);
                // Forwards the page's text together with the device name, IHR login name and BPM
                // user info to LoggerManager.
                String[] bpmUserInfo = PTUtils.getBpmUserInfo(getActivity().getApplication());
                LoggerManager.get().sendAdapterLog(desc, DeviceTool.getDevicesName(), PTUtils.getIHRLoginUserName(getActivity().getApplication()), bpmUserInfo);
            }

            @JavascriptInterface
            public void backMarking(String desStr) {
                // Double-press to exit. A press at 10000 ms shows the toast; a press at 11500 ms
                // (1500 ≤ 2000) finishes the activity, while one at 12500 ms (2500 > 2000) shows
                // the toast again and restarts the window.
                if (System.currentTimeMillis() - exitTimes > 2 * 1000) {
                    Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTimes = System.currentTimeMillis();
                } else {
                    getActivity().finish();
                }
            }

            @JavascriptInterface
            public String showBPMIsPending() {
                // Returns the application title from the config.
                return mCoreTabCfg.application.title;
            }


            @JavascriptInterface
            public void openCamera() {
                //JavaScriptInterface回调不在主线程，需切到主线程调用
                Worker worker = AndroidSchedulers.mainThread().createWorker();
                // startCamera opens the gallery picker, and the chosen path comes back through
                // setImageData in onActivityResult.
                worker.schedule(() -> startCamera());

            }

            @JavascriptInterface
            public void isRefresh(boolean refresh) {
            }

            @JavascriptInterface
            public void locationBegin() {
                //JavaScriptInterface调用Toast需要在主线程调用
                Worker worker = AndroidSchedulers.mainThread().createWorker();
                worker.schedule(() -> {
                    // By the time this runs on the main thread, the fragment may already be
                    // detached from its activity.
                    if (getActivity() == null || getActivity().getApplication() == null) {
                        return;
                    }
                    BaiduLocationHelper
                            .beginLocation(getActivity().getApplication())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(

                                    s -> {
                                        // The location result is spliced in unquoted, so its text
                                        // becomes the JS argument as is, such as a JSON object
                                        // literal.
                                        fragment.loadJSApi("javascript: setLocation(" + s + ");");
                                    }, (Throwable throwable) -> {
                                        ToastTool.show(mContext, throwable.getMessage());
                                    });
                });

            }

            @JavascriptInterface
            public String getLocationUserInfo() {
                return generaLocationUserInfo();
            }

            @JavascriptInterface
            public String checkInServerAddress() {
                String address = "";
                Uri uri = Uri.parse(mCoreTabCfg.application.url);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    int port = uri.getPort();
                    address = scheme + "://" + host + (port == -1 ? "" : (":" + port));
                }
                return address;
            }

            @JavascriptInterface
            public boolean insertData(String data, boolean showMsg) {
                // A toast is shown only when both the insert succeeds and showMsg is true;
                // deleteData below shows one on every success.
                boolean reValue = CacheHelper.insertData(data, getActivity().getApplication());
                if (reValue && showMsg) {
                    ToastTool.show(mContext, "插入成功");
                }
                return reValue;
            }

            @JavascriptInterface
            public boolean deleteData(String tableName, String idName, String idValue) {
                boolean reValue = CacheHelper.deleteData(tableName, idName, idValue, getActivity().getApplication());
                if (reValue) {
                    ToastTool.show(mContext, "删除成功");
                }
                return reValue;
            }

            @JavascriptInterface
            public boolean updateData(String data, boolean showMsg) throws Exception {
                boolean reValue = CacheHelper.updateData(data, getActivity().getApplication());
                if (reValue && showMsg) {
                    ToastTool.show(mContext, "更新成功");
                }
                return reValue;
            }

            @JavascriptInterface
            public String queryData(String tablename, String selectableName, String cloumn) {
                try {
                    return CacheHelper.queryData(tablename, selectableName, cloumn, getActivity().getApplication());
                } catch (Exception e) {
                    // Any query failure reaches the page as an empty string.
                    return "";
                }
            }

            @JavascriptInterface
            public void setCookie(String url, String cookie) {
                Worker worker = AndroidSchedulers.mainThread().createWorker();
                worker.schedule(() -> {
                    CookieManager cookieMgr = CookieManager.getInstance();
                    // Cookie acceptance is switched on before the cookie is written, so the write
                    // is not ignored.
                    cookieMgr.setAcceptCookie(true);
                    cookieMgr.setCookie(url, cookie);
                });

            }

            @JavascriptInterface
            public void ReLogin() {
                // Posts a relogin event on RxBus; this fragment does nothing else with it.
                Event.VCRMReLogin vcrmReLogin = new Event.VCRMReLogin();
                vcrmReLogin.setReLogin(true);
                RxBus.getDefault().post(vcrmReLogin);
            }

            @JavascriptInterface
            public String getCurrentCookie(String url) {
                CookieManager cookieMgr = CookieManager.getInstance();
                // A null or empty url falls back to the origin of the tab's top page.
                return cookieMgr.getCookie(TextUtils.isEmpty(url) ? fragment.getTopItemOriginUrl() : url);
            }

        }, "yspCheckIn");
    }

    //生成定位所需的用户信息json串
    final String generaLocationUserInfo() {
        try {
            LocationUserInfo locationUserInfo = new LocationUserInfo();
            String loginUserID = PTUtils.getUserId(getActivity().getApplication());
            // An empty id only shows a toast on the main thread; building the object continues.
            if (TextUtils.isEmpty(loginUserID)) {
                Worker worker = AndroidSchedulers.mainThread().createWorker();
                worker.schedule(() -> Toast.makeText(getContext(), "无法获取userID，请重新打开!", Toast.LENGTH_SHORT).show());
            }
            locationUserInfo.setUserId(PTUtils.DESEncrypt(loginUserID, "YOUR_DES_KEY"));
            locationUserInfo.setEmail(PTUtils.DESEncrypt(PTUtils.getEmail(getActivity().getApplication()) + ("      ").replace(" ", ""), "YOUR_DES_KEY"));
            // The same timestamp string is both sent as time and hashed into encryptData.
            String tempTime = "" + System.currentTimeMillis();
            locationUserInfo.setTime(tempTime);
            String encryptData = tempTime + "YOUR_DES_KEY" + PTUtils.getEmail(getActivity().getApplication());
            locationUserInfo.setEncryptData(MD5.getMD5(encryptData));
            // Drops the first two characters of the id, so AB1234 gives 1234. An id shorter than
            // two characters throws, and the catch returns the message.
            locationUserInfo.setNum(loginUserID.substring(2));
            return "" + new Gson().toJson(locationUserInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Opens the system picker over external images, not the camera. The result is handled in
     * onActivityResult under PICK_AVATAR_REQUEST.
     */
    final void startCamera() {
        String fileName = System.currentTimeMillis() + ".jpg";
        mTempFile = new File(FileUtils.getEnterImgCachePath(), fileName);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_AVATAR_REQUEST);
    }

    /**
     * The two request codes tell onActivityResult whether a result is from the image picker or
     * from ScanActivity.
     */
    private static final int PICK_AVATAR_REQUEST = 0;
    private static final int QR_CODE_REQUEST = 85;
    private JsCallback mScanCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. A path that FileUtils cannot resolve (null) is not sent to
        // the page.
        if (requestCode == PICK_AVATAR_REQUEST && resultCode == Activity.RESULT_OK) {
            String filePath = FileUtils.getSelectStrImg(mContext, data);
            if (mTabFragment != null && filePath != null) {
                mTabFragment.loadJSApi("javascript: setImageData('" + escapeJs(filePath) + "');");
            }
        }
        if (requestCode == QR_CODE_REQUEST && resultCode == Activity.RESULT_OK && mScanCallback != null) {
            // The scan text is read from the ScanActivity.EXTRA_SCAN_RESULT extra and passed to
            // the page's stored callback.
            mScanCallback.onCallback(data.getStringExtra(ScanActivity.EXTRA_SCAN_RESULT));
        }
        // The super call runs for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void error(String message) {
        ToastTool.show(mContext, message);
    }

    @Override
    public void coreDestroy() {
        if (mAlbum != null) {
            mAlbum.destroy();
        }
        if (mTabFragment != null) {
            if (mTabFragment.getActivity() != null) {
                getChildFragmentManager().beginTransaction().remove(mTabFragment).commitAllowingStateLoss();
            }
            mTabFragment.release();
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        XCloudSDKManager.getInstance().cancelAuthRequest();

    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {

    }

    @Override
    public void stopCoreLoading() {
    }

    @Override
    public void exitRpaLogin() {
        // Both of these delegate to the CoreAction, so setCoreAction must be called before the tab
        // uses them.
        mCoreAction.exitRpaLogin();
    }

    @Override
    public void backTop() {
        mCoreAction.canNotBack();
    }

    @Override
    public void tabProgressChanged(int progress) {
        // Stores the tab's progress and forwards it to the shell only while in the foreground.
        update(progress);
    }

    @Override
    public AutoLoginModel getAutoLoginModel(String loginUrl) {
        String url = "";
        Uri uri = Uri.parse(loginUrl);
        if (uri != null) {
            url = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        }
        if (!TextUtils.isEmpty(url)) {
            // Takes the first stored record whose url starts with the reduced url, and uses it
            // only if its type is 1.
            SWAData swaData = mSwaDataBox.query().startsWith(SWAData_.url, url).build().findFirst();
            if (swaData != null && swaData.type == 1) {
                // The stored password is decrypted with the device id as key.
                String password = EncTool.decrypt(DeviceTool.getDevicesID(mContext.getApplicationContext()), swaData.password);
                return new AutoLoginModel(swaData.userNameXPath, swaData.passwordXPath, swaData.loginButtonXPath, swaData.userName, password);
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        if (mTabFragment != null) {
            mTabFragment.refresh();
        }
    }

    @Override
    public void goBack() {
        if (mTabFragment != null) {
            mTabFragment.onTabBack();
        }
    }

    @Override
    public void goForward() {
        if (mTabFragment != null) {
            mTabFragment.forward();
        }
    }

    @Override
    public void backPreWebView(boolean isOpenPreWebView) {

    }

    private void initLoading(String message) {
        // Reuses one non-cancelable dialog; coreDestroy dismisses it and clears the field.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
    }

    @Override
    public Drawable showAdapterLoading(String message) {
        // Ignores the message and returns the loading-animation drawable.
        return getResources().getDrawable(R.drawable.loading_animation);
    }

    @Override
    public boolean hideAdapterLoading() {
        return false;
    }

    @Override
    public void kingGridFile(String url) {
    }

    @Override
    public boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(WebView view, String url) {
        return false;
    }

    @Override
    public boolean onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
        return false;
    }


    @Override
    public boolean shouldHandleNoMatcherUrlFromOpenWindow(String url) {
        return false;
    }

    @Override
    public void filePreviewConvertResult(String result) {

    }

    @Override
    public void webViewUrlChanged(String url) {
    }

    @Override
    public void onCollectAdapterLog(String message) {
        // Parses the log message as JSON. If it is malformed, the stack trace is printed and
        // nothing is recorded.
        Log.e(" ysplog main --", message);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
            // Defaults when a field is missing: eventResult 1, url and referer empty, end time now
            // as a millisecond string.
            int responseResult = 1;
            long responseStartTime = 0l;
            String responseEndTime;
            String url = "";
            String referer = "";
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
            }
            if (jsonObject.has("eventResult")) {
                responseResult = jsonObject.getInt("eventResult");
            }
            if (jsonObject.has("eventStartTime")) {
                String eventStartTime = jsonObject.getString("eventStartTime");
            } else {
                responseStartTime = System.currentTimeMillis();
            }
            if (jsonObject.has("eventEndTime")) {
                responseEndTime = jsonObject.getString("eventEndTime");
            } else {
                responseEndTime = String.valueOf(System.currentTimeMillis());
            }
            if (jsonObject.has("referer")) {
                referer = jsonObject.getString("referer");
            }
            // The lookup uses the whole message as key, and the url mapping is written before the
            // null check, so it may map to null.
            LogResponseItem logResponseItem = mLogUrlMap.get(message);
            mNeedLogUrlMap.put(url, logResponseItem);
            if (logResponseItem == null) {
                logResponseItem = new LogResponseItem();
                logResponseItem.setEventResult(responseResult);
                logResponseItem.setEventEndTime(responseEndTime);
                logResponseItem.setEventEndTime(responseEndTime);
                logResponseItem.setUrl(url);
                logResponseItem.setReferer(referer);
            } else {
                logResponseItem.setEventResult(responseResult);
                logResponseItem.setEventEndTime(responseEndTime);
                logResponseItem.setEventEndTime(responseEndTime);
                logResponseItem.setUrl(url);
                logResponseItem.setReferer(referer);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void capture() {
        if (mTabFragment != null) {
            // Decodes the tab's snapshot file and sets it as the album cover. decodeFile gives
            // null when the file cannot be read, and that null is passed on.
            String path = mTabFragment.getTabAvatarName(true);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            mAlbum.setAlbumCover(bitmap);
        }
    }

    @Override
    public void loadAppUrl(String url) {
        // Acts only while no tab exists yet. Without a context the auth request is deferred until
        // onResume.
        if (mTabFragment == null) {
            if (mContext != null) {
                XCloudSDKManager.getInstance().authRequest(mContext, this, mCoreTabCfg.adapterIDs);
                Log.e("------", "loadAppUrl");
            } else {
                shouldResumeReload = true;
            }
        }
    }

    @Override
    public void setCoreAction(CoreAction coreAction) {
        mCoreAction = coreAction;
    }

    @Override
    public void activate() {
        isForeground = true;
        String title = mCoreTabCfg.application.title;
        mCoreAction.setAddressBarUrl(TextUtils.isEmpty(title) ? "适配应用" : title);
        update(mProgress);
        pageActive();
    }

    @Override
    public void deactivate() {
        isForeground = false;
        pageDisActive();
    }

    private void pageActive() {
        mLastTime = System.currentTimeMillis();
    }

    private void pageDisActive() {
        // The 0 check keeps a period from being logged twice when pause and deactivate both run.
        if (mLastTime != 0) {
            long time = System.currentTimeMillis() - mLastTime;
            saveUrlAccessTime(time);
            mLastTime = 0;
        }
    }

    private void saveUrlAccessTime(long time) {
        // Logs seconds with a fraction: 12500 ms is written as 12.5.
        String str = "适配应用->" + ((mCoreTabCfg == null || mCoreTabCfg.application == null) ? "" : mCoreTabCfg.application.title) + "->的浏览时间为" + time / 1000.0f + "秒";
        MLog.s(str);
    }

    @Override
    public void lifeCycleOnResume() {
        // Lifecycle resume and pause count time only while this tab is in the foreground.
        if (isForeground) {
            pageActive();
        }
    }

    @Override
    public void lifeCycleOnPause() {
        if (isForeground) {
            pageDisActive();
        }
    }

    @Override
    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    @Override
    public void setCameraUri(Uri uri) {
        // Passes the uri straight to the tab, so the tab must already exist when this is called.
        mTabFragment.setCameraUri(uri);
    }

    @Override
    public Album getAlbum() {
        return mAlbum;
    }

    @Override
    public String getTabUrl() {
        // Returns the application title rather than a url, or an empty string when there is no
        // config.
        return mCoreTabCfg == null ? "" : mCoreTabCfg.application.title;
    }

    @Override
    public boolean isLoadFinish() {
        // True once reported progress reaches 100.
        return mProgress >= 100;
    }

    private void update(int progress) {
        mProgress = progress;
        if (isForeground) {
            mCoreAction.updateProgress(progress);
        }
    }

    public void setCoreTabCfg(CoreTabCfg coreTabCfg) {
        mCoreTabCfg = coreTabCfg;
    }

    public void initAlbum() {
        // Reads the config's title and icon, so setCoreTabCfg must be called first.
        mAlbum = new Album(mCoreTabCfg.application.title, mCoreTabCfg.application.icon);
    }
}
