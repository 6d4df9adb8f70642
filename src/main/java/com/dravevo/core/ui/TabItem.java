/*
 * Builds and drives the content of one browser tab: it inflates the tab layout, chooses a web view
 * and a load path, and routes web-view, chrome-client and JavaScript-bridge callbacks to an
 * OnTabItemInteractionListener. loadView must run first, because it creates the views that every
 * other method reads. When mDesc contains "x5", only x5WebView is used and mWebView stays null.
 * Otherwise an EnterWebView either opens a page directly or, after a remote match and package
 * download, runs an adapter engine, optionally paired with a visible mFaceView. The mAdapterTarget
 * and mFaceView fields, null or not, select the branch for later refresh, back, network and
 * snapshot calls. All async work goes into mDisposables, which release clears.
 */
package com.dravevo.core.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenia.logger.log.LoggerManager;
import com.lanbenia.logger.log.Net;
import com.dravevo.core.R;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.common.bridge.model.JavascriptInject;
import com.dravevo.core.download.TabDownloadListener;
import com.dravevo.core.model.AdapterTarget;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.JavascriptInterfaceModel;
import com.dravevo.core.model.LogResponseItem;
import com.dravevo.core.model.NativeEventModel;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.net.JsCallBack;
import com.dravevo.core.net.viewmodel.TabViewModel;
import com.dravevo.core.ui.client.AdapterEnterWebViewClient;
import com.dravevo.core.ui.client.EnterWebChromeClient;
import com.dravevo.core.ui.client.EnterWebViewClient;
import com.dravevo.core.ui.client.FaceWebChromeClient;
import com.dravevo.core.ui.client.FaceWebViewClient;
import com.dravevo.core.ui.client.PCModeEnterWebViewClient;
import com.dravevo.core.ui.view.EnterWebView;
import com.dravevo.core.ui.view.FaceWebView;
import com.dravevo.core.ui.view.X5WebView;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.ExceptionUtils;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.core.utils.ViewUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for its own web clients, the yspUser bridge model and the injected
 * JavaScript object, so most of the override methods below simply relay to
 * mTabItemInteractionListener with this tab as context.
 */
public final class TabItem implements View.OnClickListener,
        JavascriptInterfaceModel.OnJavascriptInterfaceModelInteractionListener,
        EnterWebChromeClient.OnEnterWebChromeClientInteractionListener,
        EnterWebViewClient.OnEnterWebViewClientInteractionListener,
        FaceWebChromeClient.FaceWebChromeClientInteractionListener,
        JavascriptInject.OnJsInjectInteractionListener {

    /**
     * Refresh commands understood by commandRefresh; "all" reloads both views, while "back" and
     * "face" reload only the engine view or only the visible view.
     */
    public static final String YSP_REFRESH_MODEL_ALL = "all";
    private static final String YSP_REFRESH_MODEL_FACE = "face";
    private static final String YSP_REFRESH_MODEL_BACK = "back";

    private Context mContext;
    /**
     * OriginBackWebView作为引擎驱动面板,对于由引擎驱动的程序页面需要进行Dom解析;
     * FaceWebView对用户可见.
     */
    private EnterWebView mWebView;
    /**
     * Created only when mDesc contains "x5"; in that case mWebView, mFaceView and the bridge model
     * are never created.
     */
    private X5WebView x5WebView;
    /**
     * Non-null only when loadAdapter chose dual-view mode; many methods test it to decide whether
     * JavaScript calls and refreshes go to this visible view or to mWebView.
     */
    private FaceWebView mFaceView;

    private View mContentView;
    /**
     * The tab's requested URL; attachCookie can overwrite it, and every load path reads it after
     * that call.
     */
    private String mUrl = "";
    private String mDesc = "";
    /**
     * Parent scope passed to each TabViewModel.match call; it must be set before loadView for the
     * first match to use it.
     */
    private String mParentWebViewScope = "";
    /**
     * Full-screen retry overlay shown by onLoadFailed; tapping it clears the failure flag and
     * calls refresh.
     */
    private View mPageLoadFailed;
    //适配包加载进度对话框
    private View mAdapterLoading;
    //适配包加载进度对话框文字
    private TextView mLoadingMsg;
    private ImageView mLoadingImage;
    private JsCallBack mJsCallBack;
    /**
     * Set by onLoadFailed and cleared only when the retry overlay is tapped.
     */
    private boolean isPageLoadFailed = false;//是否进入过onLoadFailed方法，默认false
    //加载html的容器
    private FrameLayout mWebViewPlaceHolder;
    //加载出错显示的view
    private RelativeLayout mPageLoadErrorMsgContainer;
    /**
     * Error message and action buttons of mPageLoadErrorMsgContainer, which showPageLoadErrorInfo
     * fills after a failed package download.
     */
    private TextView tvErrorMsg, tvReloadPage, tvCloseCurrentPage, tvOpenPCPage;

    /**
     * Bridge object registered as "yspUser"; each load path (loadNoMatch, loadAdapter,
     * loadWithMatch) replaces it with a new instance, and release destroys the last one.
     */
    private JavascriptInterfaceModel mJavascriptInterfaceModel;

    /**
     * Text zoom percentage applied to every web view; the constructor sets it from
     * defaultFontSize.
     */
    private int mTextZoom = 100;
    /**
     * Assigned only after a package download succeeds, just before loadAdapter; non-null marks the
     * tab as an adapter page for refresh, back, forward and network handling.
     */
    private AdapterTarget mAdapterTarget;
    /**
     * Engine and visible page URLs built in loadAdapter, each carrying the same query string.
     */
    private String mBackWebViewOriginUrl = "";
    private String mFaceWebViewOriginUrl = "";
    private OnTabItemInteractionListener mTabItemInteractionListener;
    /**
     * A URL starting with YSP_PROTOCOL skips the adapter lookup in loadView, and a prefix of
     * UNIVERSAL_WEB_APP excludes a URL from isAdapterApp.
     */
    private static final String YSP_PROTOCOL = "enterplorer://";
    private static final String UNIVERSAL_WEB_APP = "enterplorer://universal.web.app/";
    /**
     * Holds every match and download subscription so that release can drop them together.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private TabViewModel mTabViewModel;
    private EnterWebChromeClient mAdapterWebChromeClient, mPCModeWebChromeClient;
    private AdapterEnterWebViewClient mAdapterEnterWebViewClient;
    private PCModeEnterWebViewClient mPcModeEnterWebViewClient;
    /**
     * Package coordinates forwarded unchanged to each TabViewModel.match call.
     */
    private String mPmaDownloadUrl;

    private String mPmaVersion;
    private String mPmaId;
    private String appGroupName;
    /**
     * onCollectAdapterLog copies the entry that mLogUrlMap holds for a URL into mNeedLogUrlMap;
     * with no entry, HashMap stores a null value under that key.
     */
    private Map<String, LogResponseItem> mNeedLogUrlMap = new HashMap<>();
    private Map<String, LogResponseItem> mLogUrlMap = new HashMap<>();
    /**
     * Copied into the web views when they are created, so setCanCopy has to be called before
     * loadView or loadAdapter to take effect.
     */
    private boolean isCanCopy = false;
    /**
     * Overlay text view created in the EnterWebView branch of loadView; only the single-view
     * branch of loadAdapter adds it to the placeholder.
     */
    private TextView cookieTextView;

    /**
     * Only stores its arguments and creates the TabViewModel; no view exists until loadView runs.
     */
    TabItem(Context context, String url, int defaultFontSize, String desc,
            String pmaDownloadUrl, String pmaVersion, String appGroupName, String pmaId,
            OnTabItemInteractionListener listener, JsCallBack callBack) {
        mContext = context;
        mUrl = url;
        mDesc = desc;
        mTextZoom = defaultFontSize;
        mJsCallBack = callBack;
        mTabItemInteractionListener = listener;
        mPmaDownloadUrl = pmaDownloadUrl;
        mPmaVersion = pmaVersion;
        mPmaId = pmaId;
        this.appGroupName = appGroupName;
        mTabViewModel = new TabViewModel(context);
    }

    public void setCanCopy(boolean canCopy) {
        isCanCopy = canCopy;
    }

    @SuppressLint("SetJavaScriptEnabled")
    void loadView() {
        // Inflates the tab layout and caches its child views; both overlays and the error
        // container start INVISIBLE so that only the web view shows until a load state changes.
        mContentView = View.inflate(mContext, R.layout.tab_item_content, null);
        mAdapterLoading = mContentView.findViewById(R.id.fl_adapter_loading);
        mPageLoadFailed = mContentView.findViewById(R.id.rl_web_view_load_failure_refresh);
        mLoadingMsg = (TextView) mContentView.findViewById(R.id.waiting_tv);
        mLoadingImage = (ImageView) mContentView.findViewById(R.id.iv_loading);
        // A null listener still marks the loading overlay clickable on Android, so taps on it do
        // not fall through to the web view beneath.
        mAdapterLoading.setOnClickListener(null);
        mPageLoadFailed.setOnClickListener(this);
        mAdapterLoading.setVisibility(View.INVISIBLE);
        mPageLoadFailed.setVisibility(View.INVISIBLE);
        mWebViewPlaceHolder = (FrameLayout) mContentView.findViewById(R.id.fl_web_view_place_holder);
        mPageLoadErrorMsgContainer = (RelativeLayout) mContentView.findViewById(R.id.rv_page_load_error_container);
        mPageLoadErrorMsgContainer.setVisibility(View.INVISIBLE);
        tvErrorMsg = (TextView) mContentView.findViewById(R.id.tv_error_msg);
        tvReloadPage = (TextView) mContentView.findViewById(R.id.tv_reload_tab_item);
        tvCloseCurrentPage = (TextView) mContentView.findViewById(R.id.tv_close_tab_item);
        tvOpenPCPage = (TextView) mContentView.findViewById(R.id.tv_open_pc_page);
        tvReloadPage.setOnClickListener(this);
        tvCloseCurrentPage.setOnClickListener(this);
        tvOpenPCPage.setOnClickListener(this);
        // Selects the x5WebView path when mDesc mentions "x5"; that path sets no client, settings
        // or bridge here and loads mUrl directly.
        if (!TextUtils.isEmpty(mDesc) && mDesc.contains("x5")) {
            x5WebView = new X5WebView(mContext, mDesc);
            x5WebView.setJsCallBack(mJsCallBack);
            Log.d("statTime", "---------------" + System.currentTimeMillis());
            Log.d("statUrl", "---------------" + mUrl);
            // Cookies are written before loadUrl so the first request already carries them;
            // attachCookie may also rewrite mUrl, and the rewritten value is the one loaded next.
            attachCookie(Net.isApkInDebug(mContext));
            x5WebView.loadUrl(mUrl);
            mWebViewPlaceHolder.addView(x5WebView);
        } else {
            mWebView = new EnterWebView(mContext);
            // Injected before any page loads; this tab receives its callbacks through
            // OnJsInjectInteractionListener.
            mWebView.addJavascriptInterface(new JavascriptInject(mWebView, this));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cookieTextView = new TextView(mContext);
            cookieTextView.setLayoutParams(params);
            cookieTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
            cookieTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_error_color));
            cookieTextView.setTextSize(15);
            mWebView.setCanCopy(isCanCopy);
            // The gesture detector comes from the listener; loadAdapter later moves it to the face
            // view in dual-view mode.
            mWebView.setGestureDetector(mTabItemInteractionListener.getGestureDetector());
            // Downloads started in this view are relayed to the listener together with this tab,
            // so the host can tell which tab started them.
            mWebView.setYspDownloadListener(new TabDownloadListener(new TabDownloadListener.XWalkDownloadListenerCallback() {
                @Override
                public void yspDownload(String url, XDownloadModel xDownloadModel) {
                    mTabItemInteractionListener.yspDownload(TabItem.this, url, xDownloadModel);
                }
            }));

            //按host整理附加的请求头
            ArrayList<RequestHeaderSSOModel> RequestHeaderSSOModels = mTabItemInteractionListener.getRequestHeaderSSOModels();
            if (RequestHeaderSSOModels != null && RequestHeaderSSOModels.size() > 0) {
                JSONObject obj = new JSONObject();
                for (RequestHeaderSSOModel model : RequestHeaderSSOModels) {
                    try {
                        HashMap<String, String> additionalHttpHeaders = model.getAddHeaders();
                        JSONObject header = new JSONObject();
                        for (Map.Entry<String, String> entry : additionalHttpHeaders.entrySet()) {
                            header.put(entry.getKey(), entry.getValue());
                        }
                        obj.put(model.getHost().replaceAll("\\.", "-"), header);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            WebSettings webSettings = mWebView.getSettings();
            //开启javascript支持,默认false.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            //设置网页布局类型,默认:NARROW_COLUMNS 一列, 可能的值为NARROW_COLUMNS -窄列, NORMAL -正常, SINGLE_COLUMN -单列
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            //是否启用缩放支持
            webSettings.setBuiltInZoomControls(true);
            //设置支持多窗口,如果设置为true,主程序要实现onCreateWindow(WebView, boolean,boolean, Message)方法
            webSettings.setSupportMultipleWindows(true);
            // Location support
            webSettings.setGeolocationEnabled(true);
            // Long.MAX_VALUE sets no practical limit on the application cache size.
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

            // 支持插件
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

            //设置缓存模式 LOAD_NO_CACHE 不使用缓存，只从网络获取数据。
            //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
            //LOAD_CACHE_ONLY不使用网络，只读取本地缓存数据
            //LOAD_DEFAULT根据cache-control决定是否从网络上取数据
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //字体缩放比例
            webSettings.setTextZoom(mTextZoom);
            // 将图片调整到适合webview的大小
            webSettings.setUseWideViewPort(true);
            // 缩放至屏幕的大小
            webSettings.setLoadWithOverviewMode(true);
            // 页面支持缩放
            webSettings.setSupportZoom(true);
            // 开启 DOM storage API 功能
            webSettings.setDomStorageEnabled(true);
            // 隐藏原生的缩放控件
            webSettings.setDisplayZoomControls(false);

            // Remote debugging of web contents is turned on only when Net.isApkInDebug reports a
            // debug build; setWebContentsDebuggingEnabled exists from KitKat on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(Net.isApkInDebug(mContext));
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets HTTPS pages load some HTTP subresources; the API exists
                // from Lollipop on.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            Locale locale = mContext.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.toLowerCase().contains("zh") || language.toLowerCase().contains("cn") || language.toLowerCase().contains("hk") || language.toLowerCase().contains("mo") || language.toLowerCase().contains("tw")) {
            } else {
            }
            // Sets host cookies, and may rewrite mUrl, before the dispatch below reads mUrl.
            attachCookie(Net.isApkInDebug(mContext));

            //创建用于和h5交互的对象
            if (mUrl.contains("_ysp_forcepc=1")) {//自带_ysp_forcepc = 1，直接加载pc版
                loadNoMatch(getLoadUrl(mUrl));
            } else if (mUrl.startsWith(YSP_PROTOCOL)) {
                loadWithMatch();
            } else {
                loadCustomerAdapter();
            }
        }
    }

    /**
     * Acts only in the x5WebView path; the check runs inside post so that it reaches the view's UI
     * queue, and with no history it hands control to the listener's goHome.
     */
    public void goBackView() {
        if (x5WebView != null) {
            x5WebView.post(new Runnable() {
                @Override
                public void run() {
                    if (x5WebView.canGoBack()) {
                        x5WebView.goBack();
                    } else {
                        mTabItemInteractionListener.goHome();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the four clickable views created in loadView; every branch hides the overlay it
        // came from before acting.
        int id = v.getId();
        if (id == R.id.rl_web_view_load_failure_refresh) {
            mPageLoadFailed.setVisibility(View.INVISIBLE);
            isPageLoadFailed = false;
            refresh();
        } else if (id == R.id.tv_reload_tab_item) {
            mPageLoadErrorMsgContainer.setVisibility(View.INVISIBLE);
            // The reload button repeats the whole adapter lookup rather than a plain reload,
            // because the error it answers came from a failed package download.
            loadCustomerAdapter();
        } else if (id == R.id.tv_close_tab_item) {
            mPageLoadErrorMsgContainer.setVisibility(View.INVISIBLE);
            closeWindow();
        } else if (id == R.id.tv_open_pc_page) {
            mPageLoadErrorMsgContainer.setVisibility(View.INVISIBLE);
            // Opens the same URL in desktop mode, token appended, on the same mWebView.
            loadNoMatch(getLoadUrl(mUrl));
        }
    }

    /**
     * Shows the loading overlay, then runs the adapter match on an IO thread and handles the
     * result on the main thread. A match leads to downloadRuntimeAdapterPkg; any error, including
     * no match, hides the overlay and loads the URL as a plain page through loadWithMatch. The
     * scope passed is that of the current adapter, or "" when none is set.
     */
    private void loadCustomerAdapter() {
        showLoading("程序更新中,请稍候...");
        mDisposables.add(mTabViewModel.match(mUrl,
                mAdapterTarget == null ? "" : mAdapterTarget.xCloudManifest.scope,
                mParentWebViewScope, mPmaDownloadUrl,
                mPmaVersion, mPmaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdapterTarget>() {
                    @Override
                    public void accept(AdapterTarget adapterTarget) throws Exception {
                        downloadRuntimeAdapterPkg(adapterTarget);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        loadWithMatch();
                    }
                }));
    }

    /**
     * Fetches the matched package off the main thread and logs the elapsed time against startTime.
     * On success the returned target becomes mAdapterTarget before loadAdapter, which reads it; on
     * failure the error text goes to the error container.
     */
    private void downloadRuntimeAdapterPkg(final AdapterTarget adapterTarget) {
        final long startTime = System.currentTimeMillis();
        mDisposables.add(mTabViewModel.packageOption(adapterTarget)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdapterTarget>() {
                    @Override
                    public void accept(AdapterTarget adapterTarget) throws Exception {
                        LoggerManager.get().lDownloadRuntimePkg("", "适配包", "适配包", System.currentTimeMillis(),
                                System.currentTimeMillis() - startTime, "info", "下载适配包成功" + adapterTarget.mAdapterURL);
                        hideLoading();
                        // The target from packageOption, not the one passed in, is stored, because
                        // loadAdapter builds its URLs from this instance.
                        mAdapterTarget = adapterTarget;
                        loadAdapter();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        String msg = ExceptionUtils.generateError(throwable);
                        LoggerManager.get().lDownloadRuntimePkg("", "适配包", "适配包", System.currentTimeMillis(),
                                System.currentTimeMillis() - startTime, "error", "下载适配包失败" + msg + adapterTarget.mAdapterURL);
                        if (!TextUtils.isEmpty(msg)) {
                            // After CommonUtils.replaceBlank and lower-casing, any message
                            // containing "timedout" or "timeout" is replaced by a fixed timeout
                            // text; other messages are shown as they are.
                            String normalizedMsg = CommonUtils.replaceBlank(msg).toLowerCase();
                            if (normalizedMsg.contains("timedout") || normalizedMsg.contains("timeout")) {
                                msg = "请求超时...";
                            }
                        }
                        showPageLoadErrorInfo(msg);
                    }
                }));
    }

    private void showPageLoadErrorInfo(String msg) {
        hideLoading();
        tvErrorMsg.setText(msg);
        mPageLoadErrorMsgContainer.setVisibility(View.VISIBLE);
        tvOpenPCPage.setVisibility(mUrl.startsWith("enterplorer://") ? View.GONE : View.VISIBLE);
    }


    /**
     * Loads a URL into mWebView with whatever client it already has and attaches it to the
     * placeholder.
     */
    private void loadOffice(String url) {
        mWebView.loadUrl(url);
        mWebViewPlaceHolder.addView(mWebView);
    }

    /**
     * Desktop mode: a fixed desktop Chromium user agent plus the app version and ";pt_ysp", a
     * bridge model with no adapter target, and the PC-mode web client. The user agent is set
     * before loadUrl, so the first request already carries it.
     */
    private void loadNoMatch(String url) {
        String ua = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Ubuntu Chromium/45.0.2454.101 Chrome/45.0.2454.101 " +
                "Safari/537.36 Enterplorer-android/";
        ua += getAppVersion();
        boolean isDemoModel = mTabItemInteractionListener.isDebugMode();
        mJavascriptInterfaceModel = new JavascriptInterfaceModel(url, mWebView, null, isDemoModel, this, mContext);
        // 添加js交互接口类，别名 yspUser
        mWebView.addJavascriptInterface(mJavascriptInterfaceModel, "yspUser");
        //注入XCloud模块暴露出来的js交互工具
        initXWalkViewJavascriptInterface(mWebView);
        mPcModeEnterWebViewClient = new PCModeEnterWebViewClient(mWebView, this);
        mWebView.setWebViewClient(mPcModeEnterWebViewClient);
        mPCModeWebChromeClient = new EnterWebChromeClient(this);
        mWebView.setWebChromeClients(mPCModeWebChromeClient);
        attachCookie(Net.isApkInDebug(mContext));
        mWebView.getSettings().setUserAgentString(ua + ";pt_ysp");
        mWebView.loadUrl(url);
        mWebViewPlaceHolder.addView(mWebView);
    }

    @SuppressLint("AddJavascriptInterface")
    private void loadAdapter() {
        String loadUrl = getLoadUrl(mUrl);

        mTabItemInteractionListener.getGlobalRTVersion();
        boolean isDemoModel = mTabItemInteractionListener.isDebugMode();
        mJavascriptInterfaceModel = new JavascriptInterfaceModel(loadUrl, mWebView, mAdapterTarget, isDemoModel, this, mContext);
        // 添加js交互接口类，别名 yspUser
        mWebView.addJavascriptInterface(mJavascriptInterfaceModel, "yspUser");
        //注入XCloud模块暴露出来的js交互工具
        initXWalkViewJavascriptInterface(mWebView);
        mAdapterEnterWebViewClient = new AdapterEnterWebViewClient(mWebView, mUrl, appGroupName, mAdapterTarget, this);
        mWebView.setWebViewClient(mAdapterEnterWebViewClient);
        mAdapterWebChromeClient = new EnterWebChromeClient(this);
        mWebView.setWebChromeClients(mAdapterWebChromeClient);
        Uri uri = Uri.parse(mUrl);
        if (null != uri) {
            String userAgent = "";
            //manifest中配置的UA
            if (mAdapterTarget.xCloudManifest.options != null) {
                if (!TextUtils.isEmpty(mAdapterTarget.xCloudManifest.options.userAgent)) {
                    userAgent = mAdapterTarget.xCloudManifest.options.userAgent;
                }
            }
            /**
             * 系统默认的UA:
             */
            String ua = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Ubuntu Chromium/45.0.2454.101 Chrome/45.0.2454.101 " +
                    "Safari/537.36 Enterplorer-android/";
            ua += getAppVersion();
            YspLogUtils.d("manifest UA:" + userAgent + "     default UA:" + ua);
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = ua;
            }
            mWebView.getSettings().setUserAgentString(userAgent + ";pt_ysp");

            boolean support2WebView = isSupport2WebView(mAdapterTarget);
            String uriPrefix = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();

            //引擎页面的查询参数
            String hashParam =
                    "?ua=Enterplorer-" + getAppVersion() + ",Android-" + Build.VERSION.RELEASE +
                            "&isDebug=" + (isDemoModel ? "1" : "0") +
                            "&is2WebView=" + (support2WebView ? "1" : "0") +
                            "&modelURL=xcloud2json/" + mAdapterTarget.mAdapterURL.replace("adapter://", "") +
                            "&targetURL=" + Uri.encode(CommonUtils.removeParams(loadUrl, new String[]{"_ysp_appid", "_ysp_appname"})) +
                            "&hasAutoLogin=" + mJavascriptInterfaceModel.isEnableAutoLogin(mUrl);

            // Normalized the same way as in isSupport2WebView so that the engine path matches the
            // folder whose package.json was checked: "^3.4.1" becomes "3.+", while a version
            // without a caret is kept as it is.
            String runtimVersion = mAdapterTarget.xCloudManifest.runtimVersion;
            if (!TextUtils.isEmpty(runtimVersion)) {
                if (runtimVersion.startsWith("^")) {
                    //只取主版本号
                    String[] split = runtimVersion.replace("^", "").split("\\.");
                    runtimVersion = split[0] + ".+";
                }
            }
            String assetJsBackURL = uriPrefix + "://" + host + (port == -1 ? "" : ":" + port) + File.separator + "engine" + File.separator + runtimVersion;
            // Dual-view mode: mWebView loads runtimeEngineWithApp.html and is never added to the
            // layout, while mFaceView loads app.html and is the only view the user sees. Both
            // share the same bridge model, which is told about the face view.
            if (support2WebView) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(Net.isApkInDebug(mContext));
                }
                //用来加载js的webview,不对用户可见
                mJavascriptInterfaceModel.setSupport2WebView(true);
                mBackWebViewOriginUrl = assetJsBackURL + File.separator + "runtimeEngineWithApp.html" + hashParam;
                attachCookie(Net.isApkInDebug(mContext));
                mWebView.loadUrl(mBackWebViewOriginUrl);

                mFaceView = new FaceWebView(mContext);
                mFaceView.setCanCopy(isCanCopy);
                // Gestures move to the visible face view, because the engine view is off screen.
                mWebView.setGestureDetector(null);
                mFaceView.setGestureDetector(mTabItemInteractionListener.getGestureDetector());
                mFaceView.getSettings().setTextZoom(mTextZoom);
                mJavascriptInterfaceModel.setFaceWebView(mFaceView);
                //为mFaceView添加与js交互的绑定对象
                mFaceView.addJavascriptInterface(mJavascriptInterfaceModel, "yspUser");
                //为mFaceView注入与XCloud模块的js交互工具
                initWebViewJavascriptInterface(mFaceView);
                mFaceView.setWebViewClient(new FaceWebViewClient(mAdapterTarget));
                mFaceView.setFaceWebChromeClient(new FaceWebChromeClient(this));

                mFaceWebViewOriginUrl = assetJsBackURL + File.separator + "app.html" + hashParam;
                mFaceView.loadUrl(mFaceWebViewOriginUrl);
                mWebViewPlaceHolder.addView(mFaceView);
            } else {
                // Single-view mode: mWebView itself loads app.html and is shown, with
                // cookieTextView added on top of it.
                mBackWebViewOriginUrl = assetJsBackURL + File.separator + "app.html" + hashParam;
                attachCookie(Net.isApkInDebug(mContext));
                mWebView.loadUrl(mBackWebViewOriginUrl);
                mWebViewPlaceHolder.addView(mWebView);
                mWebViewPlaceHolder.addView(cookieTextView);
            }
        } else {
            mWebView.loadUrl(loadUrl);
            mWebViewPlaceHolder.addView(mWebView);
        }
    }

    /**
     * 该方法用于确认该页面时是否允许使用多个webView
     */
    private boolean isSupport2WebView(AdapterTarget mAdapterTarget) {
        boolean support2WebViewEngine = false;
        String runtimVersion = mAdapterTarget.xCloudManifest.runtimVersion;
        if (!TextUtils.isEmpty(runtimVersion)) {
            if (runtimVersion.startsWith("^")) {
                //只取主版本号
                String[] split = runtimVersion.replace("^", "").split("\\.");
                runtimVersion = split[0] + ".+";
            }
            // Looks in files/engine/<normalized version>/package.json inside the app's private
            // files directory.
            File file = new File(mContext.getFilesDir().getPath() + File.separator + "engine" + File.separator + runtimVersion, "package.json");
            if (file.exists()) {
                //存在开始判断
                String fileContent = FileUtils.readFile(file.getAbsolutePath());
                JSONObject jsonobj = null;
                try {
                    jsonobj = new JSONObject(fileContent);
                    String mode = jsonobj.optString("mode", "");
                    if (!TextUtils.isEmpty(mode)) {
                        if ("2webview".equals(mode)) {
                            support2WebViewEngine = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //如果引擎包不支持双webview
        if (!support2WebViewEngine) {
            return support2WebViewEngine;
        }
        boolean support2WebViewEnv = true;
        //如果是单 webview run time
        if (!TextUtils.isEmpty(mAdapterTarget.xCloudManifest.runtimeEnv) && mAdapterTarget.xCloudManifest.runtimeEnv.equals("1webview")) {
            support2WebViewEnv = false;
        } else {
            support2WebViewEnv = true;
        }
        boolean support2WebView = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && support2WebViewEngine && support2WebViewEnv && mTabItemInteractionListener.isOpen2WebView()) {
            support2WebView = true;
        }
        return support2WebView;
    }

    @Override
    public String getAppVersion() {
        String packageName = mContext.getPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.startsWith("com.dravevo.enterplorer")) {
            return SystemUtils.getVersionName(mContext);
        } else {
            return "4.0.0";
        }
    }

    /**
     * Plain-page load used for YSP_PROTOCOL URLs and as the fallback when no adapter matches. It
     * installs the adapter client with a null target and the desktop user agent.
     */
    private void loadWithMatch() {
        boolean isDemoModel = mTabItemInteractionListener.isDebugMode();
        mJavascriptInterfaceModel = new JavascriptInterfaceModel(mUrl, mWebView, null, isDemoModel, this, mContext);
        // 添加js交互接口类，别名 yspUser
        mWebView.addJavascriptInterface(mJavascriptInterfaceModel, "yspUser");
        //注入XCloud模块暴露出来的js交互工具
        initXWalkViewJavascriptInterface(mWebView);

        mAdapterEnterWebViewClient = new AdapterEnterWebViewClient(mWebView, mUrl, appGroupName, null, this);
        mWebView.setWebViewClient(mAdapterEnterWebViewClient);
        mAdapterWebChromeClient = new EnterWebChromeClient(this);
        mWebView.setWebChromeClients(mAdapterWebChromeClient);

        String finalURL = mUrl;

        // For adapter-app protocol URLs, the _ysp_appid and _ysp_appname parameters are removed
        // before loading.
        if (isAdapterApp(finalURL)) {
            finalURL = CommonUtils.removeParams(finalURL, new String[]{"_ysp_appid", "_ysp_appname"});
        }


        attachCookie(Net.isApkInDebug(mContext));
        String ua = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Ubuntu Chromium/45.0.2454.101 Chrome/45.0.2454.101 " +
                "Safari/537.36 Enterplorer-android/";
        ua += getAppVersion();
        mWebView.getSettings().setUserAgentString(ua + ";pt_ysp");

        // Only URLs that are not adapter apps get the host's URL token appended; adapter-app URLs
        // load exactly as stripped above.
        if (!isAdapterApp(finalURL)) {
            finalURL = getLoadUrl(finalURL);
            mWebView.loadUrl(finalURL);
        } else {
            mWebView.loadUrl(finalURL);
        }
        mWebViewPlaceHolder.addView(mWebView);
    }

    @SuppressLint("JavascriptInterface")
    private void initXWalkViewJavascriptInterface(EnterWebView webView) {
        List<XCloudJsModel> xCloudJsModels = mTabItemInteractionListener.getXCloudJsModels();
        for (XCloudJsModel xCloudJsModel : xCloudJsModels) {
            webView.addJavascriptInterface(xCloudJsModel.getObject(), xCloudJsModel.getObjName());
        }
    }

    /**
     * Appends the listener's token for the URL's host when it is non-empty, using "&" if the URL
     * already has query parameters and "?" otherwise. A URL with ?x=1 and token t=abc ends with
     * ?x=1&t=abc, while a URL with no query just gains ?t=abc. With no token the URL is returned
     * unchanged.
     */
    private String getLoadUrl(String finalURL) {
        Uri uri = Uri.parse(finalURL);
        if (null != uri) {
            String host = uri.getHost();
            if (null != mTabItemInteractionListener) {
                String urlToken = mTabItemInteractionListener.getUrlToken(host);
                if (!TextUtils.isEmpty(urlToken)) {
                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                    if (null != queryParameterNames && queryParameterNames.size() > 0) {
                        finalURL = finalURL + "&" + urlToken;
                    } else {
                        finalURL = finalURL + "?" + urlToken;
                    }
                }
            }
        }
        return finalURL;
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initWebViewJavascriptInterface(WebView webView) {
        List<XCloudJsModel> xCloudJsModels = mTabItemInteractionListener.getXCloudJsModels();
        for (XCloudJsModel xCloudJsModel : xCloudJsModels) {
            webView.addJavascriptInterface(xCloudJsModel.getObject(), xCloudJsModel.getObjName());
        }
    }

    /**
     * True for URLs with YSP_PROTOCOL unless they begin with UNIVERSAL_WEB_APP.
     */
    private boolean isAdapterApp(String finalURL) {
        return finalURL.startsWith(YSP_PROTOCOL) && !finalURL.startsWith(UNIVERSAL_WEB_APP);
    }


    /**
     * Writes stored session cookies for a few fixed hosts, chosen by substring match on mUrl; only
     * the first matching branch runs, and nothing happens when the stored preference is empty.
     */
    private void attachCookie(boolean isDebug) {
        if (mUrl.contains("http://vcrm.corp.example")) {
            // Overwrites mUrl with a fixed start page for this host, so every later read of mUrl,
            // including the load that follows, uses it.
            mUrl = "http://vcrm.corp.example/crm/index.html";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (!TextUtils.isEmpty(sharedPreferences.getString("pt_session_id", ""))) {
                String sessionId = sharedPreferences.getString("pt_session_id", "");
                // Expects at least two ';'-separated parts: only the first two are kept, trimmed,
                // and ";HttpOnly" is appended, so "a=1;b=2;c=3" is set as "a=1;b=2;HttpOnly".
                String[] sessionValues = sessionId.split(";");
                String url = "http://vcrm.corp.example";

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                String cookie = (sessionValues[0] + ";" + sessionValues[1]).trim() + ";HttpOnly";
                Log.d("VCRMCookie", "--cookie set--");
                cookieManager.setCookie(url, cookie);
            }
        } else if (mUrl.contains("http://bpm.corp.example:8000")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (!TextUtils.isEmpty(sharedPreferences.getString("pt_bpm_session_id", ""))) {
                String sessionId = sharedPreferences.getString("pt_bpm_session_id", "");
                String url = "http://bpm.corp.example:8000";

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // The stored value is split on commas and each piece is set as its own cookie, so
                // "x=1,y=2" makes two setCookie calls.
                for (String value : sessionId.split(",")) {
                    cookieManager.setCookie(url, value);
                }
            }
        } else if (mUrl.contains("http://platzs.corp.example:8002")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Reads the same preference key as the previous branch, so both hosts receive the same
            // stored cookies.
            if (!TextUtils.isEmpty(sharedPreferences.getString("pt_bpm_session_id", ""))) {
                String sessionId = sharedPreferences.getString("pt_bpm_session_id", "");
                String url = "http://platzs.corp.example:8002";

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                for (String value : sessionId.split(",")) {
                    Log.d("setBPMSessionId", "------RPA--cookie set");
                    cookieManager.setCookie(url, value);
                }
            }
        } else if (mUrl.contains("http://km.corp.example:8088")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (!TextUtils.isEmpty(sharedPreferences.getString("pt_wenku_cookie", ""))) {
                String sessionId = sharedPreferences.getString("pt_wenku_cookie", "");
                Log.d("setWentiSessionId", "------WenKKu cookie set");
                String url = "http://km.corp.example:8088";

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                // The whole stored string is set in a single call, without splitting.
                cookieManager.setCookie(url, sessionId);
            }
        }
    }

    void setParentWebViewScope(String scope) {
        mParentWebViewScope = scope;
    }

    /**
     * Steps back in mWebView's history; when backHistory reports nothing to go back to, the
     * listener handles back for the whole tab.
     */
    void loadWebViewOriginBack() {
        if (!mWebView.backHistory()) {
            mTabItemInteractionListener.tabItemBack(this);
        }
    }

    View getTabContentView() {
        return mContentView;
    }

    boolean isAdapter() {
        return mAdapterTarget != null;
    }

    /**
     * Asks the page's JavaScript to handle back; getJSBackCallback then decides from its answer
     * whether the tab itself goes back.
     */
    void loadYspJsBack() {
        if (mFaceView != null) {
            mFaceView.loadJsBack(getJSBackCallback());
        } else {
            mWebView.loadJsBack(getJSBackCallback());
        }
    }

    @Override
    public void onBack() {
        mTabItemInteractionListener.tabItemBack(this);
    }

    @Override
    public void showLoading(String msg) {
        // A non-null drawable from the listener replaces the loading image; showAdapterLoading is
        // called twice here, once to test and once to fetch.
        if (null != mTabItemInteractionListener && null != mTabItemInteractionListener.showAdapterLoading(msg)) {
            Drawable loadingDrawable = mTabItemInteractionListener.showAdapterLoading(msg);
            mLoadingImage.setImageDrawable(loadingDrawable);
        }
        // The loading image must hold an AnimationDrawable, whether from the layout or from the
        // listener, or this cast fails.
        AnimationDrawable loadingDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
        mAdapterLoading.setVisibility(View.VISIBLE);
        mLoadingMsg.setText(msg);
        if (!loadingDrawable.isRunning()) {
            loadingDrawable.start();
        }
    }

    @Override
    public void hideLoading() {
        // The listener returning true means it hid its own loading UI, and the local overlay is
        // left as it is.
        if (null == mTabItemInteractionListener || !mTabItemInteractionListener.hideAdapterLoading()) {
            AnimationDrawable loadingDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            mAdapterLoading.setVisibility(View.INVISIBLE);
            if (loadingDrawable.isRunning()) {
                loadingDrawable.stop();
            }
        }
    }

    /**
     * Adapter tabs first ask the engine JavaScript to refresh itself; plain pages simply reload
     * mWebView.
     */
    void refresh() {
        if (mAdapterTarget != null) {
            //适配包刷新
            adapterRefresh();
        } else {
            //纯H5刷新
            originBackWebViewRefresh();
        }
    }

    /**
     * Only plain pages move forward; adapter tabs ignore the call.
     */
    void forward() {
        if (mAdapterTarget != null) {
            return;
        }
            if (mWebView != null) {
                mWebView.forwardHistory();
            }
    }

    /**
     * Only adapter tabs are told about network changes, through the face view when present and
     * otherwise through mWebView.
     */
    void netChange(boolean isMobileNetwork, boolean isNetworkSelectOpen) {

        if (null != mAdapterTarget) {
            if (isMobileNetwork) {
                if (null != mFaceView) {
                    mFaceView.loadJsNetConnected(isNetworkSelectOpen);
                } else {
                    mWebView.loadJsNetConnected(isNetworkSelectOpen);
                }
            } else {
                if (null != mFaceView) {
                    mFaceView.loadJsNetDisConnected();
                } else {
                    mWebView.loadJsNetDisConnected();
                }
            }
        }
    }

    /**
     * True for adapter tabs and for URLs with the app's own scheme, whether or not an adapter
     * matched.
     */
    boolean isYspWebApp() {
        return mAdapterTarget != null || mUrl.startsWith("enterplorer://");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void chooseSystemFile(Intent data, int type) {
        Uri[] uris = null;
        String dataString = null;
        switch (type) {
            case TabFragment.FILE_CHOOSER_RESULT_CODE:
                if (null != data) {
                    dataString = data.getDataString();
                    ClipData clipdata = data.getClipData();
                    if (null != clipdata) {
                        uris = new Uri[clipdata.getItemCount()];
                        for (int x = 0; x < clipdata.getItemCount(); x++) {
                            uris[x] = clipdata.getItemAt(x).getUri();
                        }
                    }
                    if (!TextUtils.isEmpty(dataString)) {
                        uris = new Uri[1];
                        uris[0] = Uri.parse(dataString);
                    }
                }
                mWebView.getWebChromeClient().getValueCallback().onReceiveValue(uris);
                break;
            case TabFragment.FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE:
                if (null != data) {
                    dataString = data.getDataString();
                    ClipData clipdata = data.getClipData();
                    if (null != clipdata) {
                        uris = new Uri[clipdata.getItemCount()];
                        for (int x = 0; x < clipdata.getItemCount(); x++) {
                            uris[x] = clipdata.getItemAt(x).getUri();
                        }
                    }
                    if (!TextUtils.isEmpty(dataString)) {
                        uris = new Uri[1];
                        uris[0] = Uri.parse(dataString);
                    }
                }
                mFaceView.getFaceWebChromeClient().getFilePathCallback().onReceiveValue(uris);
                break;
            default:
                break;
        }
    }

    /**
     * Captures, in order of precedence, the retry overlay, the error container, the face view of a
     * dual-view adapter, and otherwise mWebView through its TextureView; each returns a file path
     * or "".
     */
    String getSnapshot() {
        if (mPageLoadFailed.getVisibility() == View.VISIBLE) {
            return captureView(mPageLoadFailed);
        } else if (mPageLoadErrorMsgContainer.getVisibility() == View.VISIBLE) {
            return captureView(mPageLoadErrorMsgContainer);
        } else {
            if (mAdapterTarget != null && mFaceView != null) {
                return captureView(mFaceView);
            } else {
                return captureXWalkView(mWebView);
            }
        }
    }

    /**
     * Writes the view's drawing cache as a JPEG at quality 5 to the cache directory, named by the
     * current millisecond time. It returns "" when no cache bitmap exists or writing fails.
     */
    private String captureView(View view) {
        String path = "";
        //这里截取当前主背景view
        view.buildDrawingCache();
        Bitmap screenshot = view.getDrawingCache();
        if (null != screenshot) {
            try {
                path = mContext.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                FileOutputStream stream = new FileOutputStream(path);
                screenshot.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                stream.close();
                screenshot.recycle();
                view.destroyDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
                path = "";
            }
        }
        return path;
    }

    private String captureXWalkView(WebView webView) {
        // Looks for a TextureView inside the web view and saves its bitmap the same way as
        // captureView; with no TextureView, no bitmap or a write error it returns "".
        TextureView textureView = ViewUtils.findXWalkTextureView(webView);
        if (null != textureView) {
            Bitmap bitmap = textureView.getBitmap();
            if (null != bitmap) {
                String path = "";
                //这里截取当前主背景view
                try {
                    path = mContext.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                    FileOutputStream stream = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                    stream.close();
                    bitmap.recycle();
                    return path;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


    EnterWebView getEnterWebView() {
        return mWebView;
    }

    String getOriginURL() {
        return mUrl;
    }

    boolean isPageLoadFailed() {
        return isPageLoadFailed;
    }

    //*请勿修 刷新相关逻辑*//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //***************************适配包刷新**********************************//

    private void adapterRefresh() {
        if (mAdapterTarget != null && mFaceView != null) {
            faceWebViewRefresh();
        } else {
            xWalkWebViewRefresh();
        }
    }

    private void xWalkWebViewRefresh() {
        // Unless the page's JavaScript answers exactly "true", meaning it refreshed itself, the
        // engine view is reloaded.
        mWebView.loadJsRefresh(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (TextUtils.isEmpty(s) || !"true".equals(s)) {
                    originBackWebViewRefresh();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void faceWebViewRefresh() {
        if (mAdapterTarget != null && mFaceView != null) {
            mFaceView.loadJsRefresh(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // Any answer other than "true" leads to a full "all" refresh of both views.
                    if (TextUtils.isEmpty(s) || !"true".equals(s)) {
                        commandRefresh(YSP_REFRESH_MODEL_ALL);
                    }
                }
            });
        }
    }

    /**
     * Tells the bridge model which refresh is happening before reloading, so the page can learn
     * it; an unknown command only sets that value and reloads nothing.
     */
    private void commandRefresh(String command) {
        //通知js刷新完成
        mJavascriptInterfaceModel.setReload(command);
        if (YSP_REFRESH_MODEL_ALL.equals(command)) {
            originBackWebViewRefresh();
            originFaceWebViewRefresh();
        } else if (YSP_REFRESH_MODEL_BACK.equals(command)) {
            originBackWebViewRefresh();
        } else if (YSP_REFRESH_MODEL_FACE.equals(command)) {
            originFaceWebViewRefresh();
        }
    }


    private void originBackWebViewRefresh() {
        mWebView.reload();
    }

    private void originFaceWebViewRefresh() {
        if (mAdapterTarget != null && mFaceView != null) {
            mFaceView.reload();
        }
    }

    /////////////////////////////////////jsBack///////////////////////////////////////////////////
    private ValueCallback<String> getJSBackCallback() {
        return new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                boolean isJsBack = false;
                //特殊处理机制,运行时版本大于2.1.9且js未处理返回时才会回退
                if (mAdapterTarget != null) {
                    String runtimVersion = mAdapterTarget.xCloudManifest.runtimVersion;
                    if (runtimVersion.startsWith("^")) {
                        runtimVersion = runtimVersion.replace("^", "");
                    }
                    int i = runtimVersion.indexOf("-");
                    if (i != -1) {
                        runtimVersion = runtimVersion.substring(0, i);
                    }
                    String[] split = runtimVersion.split("\\.");
                    String compareVesion = "2.1.9";
                    String[] compareSplit = compareVesion.split("\\.");
                    // Only versions with exactly three numeric parts are compared; any other count
                    // leaves isJsBack false, and a non-numeric part makes Integer.parseInt throw.
                    if (split.length == compareSplit.length) {
                        for (int i1 = 0; i1 < 3; i1++) {
                            int currVersionItem = Integer.parseInt(split[i1]);
                            int compareVersionItem = Integer.parseInt(compareSplit[i1]);
                            if (currVersionItem != compareVersionItem) {
                                isJsBack = currVersionItem > compareVersionItem;
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }
                if (isJsBack) {
                    if (TextUtils.isEmpty(s) || !"true".equals(s)) {
                        onBack();
                    }
                }
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void interceptReturn(boolean intercept) {
        mTabItemInteractionListener.interceptReturn(intercept);
    }

    @Override
    public void onLoadAdapter() {
        if (null != mAdapterTarget && !TextUtils.isEmpty(mAdapterTarget.mAdapterURL)) {
            String urlEncode = Uri.encode(mUrl);
            boolean enableAutoLogin = mJavascriptInterfaceModel.isEnableAutoLogin(mUrl);
            if (mFaceView != null) {
                mFaceView.loadAdapter(mAdapterTarget.mAdapterURL, urlEncode, enableAutoLogin);
            } else {
                mWebView.loadAdapter(mAdapterTarget.mAdapterURL, urlEncode, enableAutoLogin);
            }
        }
    }

    @Override
    public void onRefresh(String json) {
        commandRefresh(json);
    }

    /**
     * Plain pages report the live URL of mWebView; adapter tabs, app-scheme URLs and a null
     * mWebView report the stored mUrl.
     */
    String getWebViewURL() {
        if (mWebView != null) {
            if (mAdapterTarget == null && !mUrl.startsWith("enterplorer://")) {
                return mWebView.getUrl();
            }
        }
        return mUrl;
    }

    @Override
    public void closeWindow() {
        if (null != mTabItemInteractionListener) {
            mTabItemInteractionListener.onCloseWindow(this);
        }
    }

    @Override
    public void openWindow(final String url) {
        if (url.contains("_ysp_forcepc=1") || url.contains("_ysp_filepreview=1")) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    mTabItemInteractionListener.openNewWebViewLoadUrl(url);
                }
            });
            return;
        }
        mDisposables.add(mTabViewModel.match(url, mAdapterTarget != null ? mAdapterTarget.xCloudManifest.
                scope : "", mParentWebViewScope, mPmaDownloadUrl, mPmaVersion, mPmaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdapterTarget>() {
                    @Override
                    public void accept(AdapterTarget adapterTarget) throws Exception {
                        mTabItemInteractionListener.openNewWebViewLoadUrl(url);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!mTabItemInteractionListener.shouldHandleNoMatcherUrlFromOpenWindow(url)) {
                            mTabItemInteractionListener.openNewWebViewLoadUrl(url);
                        }
                    }
                }));
    }

    @Override
    public void updateProgress(int newProgress) {
        if (null != mTabItemInteractionListener) {
            mTabItemInteractionListener.updateProgress(this, newProgress);
        }
    }

    @Override
    public boolean matchOverrideUrl(String url) {
        final boolean[] result = {false};
        mDisposables.add(mTabViewModel.match(url, mAdapterTarget != null ?
                mAdapterTarget.xCloudManifest.scope : "", mParentWebViewScope, mPmaDownloadUrl, mPmaVersion, mPmaId)
                .subscribe(new Consumer<AdapterTarget>() {
                    @Override
                    public void accept(AdapterTarget adapterTarget) throws Exception {
                        result[0] = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        result[0] = false;
                    }
                }));
        if (result[0]) {
            mTabItemInteractionListener.openNewWebViewLoadUrl(url);
        }
        return result[0];
    }

    @Override
    public void onLoadFailed() {
        //隐藏loading页面
        hideLoading();
        isPageLoadFailed = true;
        //显示错误刷新界面
        mPageLoadFailed.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWebViewUrlChanged(String url) {
        mTabItemInteractionListener.onWebViewUrlChanged(url, this);
    }

    @Override
    public boolean onReceivedEnterHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        return mTabItemInteractionListener.onEnterHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void openFileChooser() {
        mTabItemInteractionListener.onOpenFileChooser();
    }

    @Override
    public long getLastSSOTimeStamp() {
        return mTabItemInteractionListener.optLastSSOTime();
    }

    @Override
    public void updateSSOTimeStamp(long timestamp) {
        mTabItemInteractionListener.updateLastSSOTime(timestamp);
    }

    @Override
    public void yspOpenDocFile(String path) {
        mTabItemInteractionListener.onOpenDocumentFile(path);
    }

    @Override
    public void nativeEvent(NativeEventModel nativeEventModel) {
        mTabItemInteractionListener.postNativeEvent(nativeEventModel);
    }

    @Override
    public AutoLoginModel getAutoLoginConfig(String url) {
        return mTabItemInteractionListener.getAutoLoginConfig(url);
    }

    @Override
    public boolean shouldLoadUrlSelf(WebView view, String url) {
        return mTabItemInteractionListener.shouldWebLoadUrlSelf(view, url);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        mTabItemInteractionListener.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onCollectAdapterLog(String loadUrl) {
        final LogResponseItem item = mLogUrlMap.get(loadUrl);
        mNeedLogUrlMap.put(loadUrl, item);
        mTabItemInteractionListener.onCollectAdapterLog(loadUrl);
    }

    @Override
    public int putPX() {
        return dip2px(mContext, 150f);
    }

    /**
     * Adds a density-based offset to the usual dp conversion. With density 2: offset = 150*2+0.5 =
     * 300.5, 300.5/112.5 ≈ 2.67, and 150*2+0.5 = 300.5, so putPX returns (int)303.17 = 303.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        double offset = 150f * scale + 0.5f;
        return (int) ((float) (offset / 112.5) + (dpValue * scale + 0.5f));
    }

    @Override
    public String getMenu() {
        String menuConfig = mTabItemInteractionListener.getMenu();
        if (TextUtils.isEmpty(menuConfig)) {
            String host = CommonUtils.getHost(mUrl);
            if (!TextUtils.isEmpty(host)) {
                String path = mContext.getFilesDir() + File.separator + "web" + File.separator + "xcloud2json"
                        + File.separator + host + File.separator + "config.json";
                String fileContent = FileUtils.readFile(path);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(fileContent);
                    JSONArray jsonArray = jsonObject.optJSONArray("menu");
                    if (null != jsonArray) {
                        menuConfig = jsonArray.toString();
                    } else {
                        menuConfig = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    menuConfig = "";
                }
            }
        }
        return menuConfig;
    }

    @Override
    public boolean onShowFileChooser() {
        return mTabItemInteractionListener.onShowFileChooser();
    }

    /**
     * Sends the same URL, usually a javascript: call, to both views when they exist.
     */
    void loadJsApi(String url) {
        if (mFaceView != null) {
            mFaceView.loadUrl(url);
        }
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    void loadWebViewAction(String action) {
        // Wraps the action in a call to the page's native event handler, so "share" becomes
        // javascript:window._yspNativeEventHandler('share'), and sends it to each existing view.
        String url = "javascript:window._yspNativeEventHandler('" + action + "')";
        if (mFaceView != null) {
            mFaceView.loadUrl(url);
        }
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Opens the bridge model's PC URL in a new tab, adding _ysp_forcepc=1 with "&" or "?" unless
     * it is already present; does nothing when no model or URL exists.
     */
    void loadPCUrl() {
        String originUrl = "";
        if (null != mJavascriptInterfaceModel) {
            originUrl = mJavascriptInterfaceModel.getPcUrl();
        }
        if (!TextUtils.isEmpty(originUrl)) {
            Uri uri = Uri.parse(originUrl);
            //如果传入的url包含参数_ysp_forcepc,则直接调用否则加上之后再调用
            if (null != uri && !originUrl.contains("_ysp_forcepc=1")) {
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                if (null != queryParameterNames && queryParameterNames.size() > 0) {
                    originUrl += "&" + "_ysp_forcepc=1";
                } else {
                    originUrl += "?" + "_ysp_forcepc=1";
                }
            }
            mTabItemInteractionListener.openNewWebViewLoadUrl(originUrl);
        }
    }

    void clearHistory() {
        mWebView.clearHistory();
        if (mFaceView != null) {
            mFaceView.clearHistory();
        }
    }

    /**
     * Subscriptions are dropped first so that no pending match or download callback reaches a view
     * that is being destroyed; each existing view then loses its bridge, stops loading and is
     * destroyed.
     */
    void release() {
        mDisposables.clear();
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("yspUser");
            mWebView.stopLoading();
            mWebView.onDestroy();
        }

        if (mFaceView != null) {
            mFaceView.removeJavascriptInterface("yspUser");
            mFaceView.stopLoading();
            mFaceView.destroy();
        }
        if (x5WebView != null) {
            x5WebView.clearCache(true);
            x5WebView.removeJavascriptInterface("AndroidUtilis");
            x5WebView.stopLoading();
            x5WebView.destroy();
        }
        if (mJavascriptInterfaceModel != null) {
            mJavascriptInterfaceModel.destroy();
        }
    }

    /**
     * Stores the new zoom for views created later and applies it at once to the existing engine
     * and face views.
     */
    void setDefaultFontSize(int fontSize) {
        mTextZoom = fontSize;
        if (mWebView != null) {
            mWebView.getSettings().setTextZoom(mTextZoom);
        }
        if (mFaceView != null) {
            mFaceView.getSettings().setTextZoom(mTextZoom);
        }
    }

    @Override
    public void getPicture(String param, JsCallback callback) {
        if (null != mTabItemInteractionListener) {
            mTabItemInteractionListener.getPicture(param, callback);
        }
    }

    @Override
    public void locationBegin(JsCallback callback) {
        if (null != mTabItemInteractionListener) {
            mTabItemInteractionListener.locationBegin(callback);
        }
    }

    /**
     * Forwards only the callback to the listener; param is not passed on.
     */
    @Override
    public void scanQRCode(String param, JsCallback callback) {
        if (null != mTabItemInteractionListener) {
            mTabItemInteractionListener.scanQRCode(callback);
        }
    }

    /**
     * Returns the live URL of mWebView, unlike getOriginURL, which returns the stored mUrl.
     */
    public String getOrigin() {
        return mWebView.getUrl();
    }

    /**
     * Host-side services this tab depends on: loading UI, new tabs, SSO timing, URL tokens, file
     * choosers, device features and navigation.
     */
    interface OnTabItemInteractionListener {

        String getGlobalRTVersion();

        boolean isDebugMode();

        boolean onEnterHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

        void onOpenFileChooser();

        boolean onShowFileChooser();

        long optLastSSOTime();

        void updateLastSSOTime(long timestamp);

        void onOpenDocumentFile(String path);

        ArrayList<RequestHeaderSSOModel> getRequestHeaderSSOModels();

        void postNativeEvent(NativeEventModel nativeEventModel);

        boolean shouldWebLoadUrlSelf(WebView view, String url);

        void onCloseWindow(TabItem tabItem);

        void openNewWebViewLoadUrl(String url);

        boolean isOpen2WebView();

        ArrayList<CookieModel> getCookieModels();

        List<XCloudJsModel> getXCloudJsModels();

        void updateProgress(TabItem tabItem, int newProgress);

        void yspDownload(TabItem tabItem, String url, XDownloadModel model);

        boolean hideAdapterLoading();

        Drawable showAdapterLoading(String msg);

        void onWebViewUrlChanged(String url, TabItem tabItem);

        void onReceivedClientCertRequest(WebView view, ClientCertRequest request);

        void onCollectAdapterLog(String loadUrl);

        String getMenu();

        AutoLoginModel getAutoLoginConfig(String url);

        void getPicture(String params, JsCallback callback);

        void locationBegin(JsCallback callback);

        String getUrlToken(String host);

        void interceptReturn(boolean intercept);

        void tabItemBack(TabItem tabItem);

        void scanQRCode(JsCallback callback);

        void goHome();

        boolean shouldHandleNoMatcherUrlFromOpenWindow(String uri);

        GestureDetector getGestureDetector();
    }
}
