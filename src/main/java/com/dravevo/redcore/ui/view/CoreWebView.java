/*
 * A single browser tab built on the platform WebView. It configures the view and its settings,
 * installs its page, chrome and download clients, and exposes a JavaScript bridge named "redcore".
 * Its update methods store the page's progress, URL, title, icon and cover in an Album and the
 * bridge. While the tab is in the foreground, they also pass these to a CoreAction host. activate
 * and deactivate flip the foreground flag that gates those host updates, and they open and close a
 * per-URL visit timer whose durations are logged. setCoreAction must be called before the tab is
 * activated or navigated back or forward, because those paths call the host directly.
 */
package com.dravevo.redcore.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravevo.redcore.R;
import com.dravevo.redcore.browser.CoreObject;
import com.dravevo.redcore.browser.CoreWebChromeClient;
import com.dravevo.redcore.browser.CoreWebViewClient;
import com.dravevo.redcore.browser.CoreWebViewDownloadListener;
import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.common.CoreAction;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.common.Tab;
import com.dravevo.redcore.entity.CoreTabCfg;
import com.dravevo.redcore.entity.StrategyConfig;
import com.dravevo.redcore.tools.BitmapTool;
import com.dravevo.redcore.tools.BrowserTool;
import com.dravevo.redcore.tools.IntentTool;
import com.dravevo.redcore.tools.KeyBoardTool;
import com.dravevo.redcore.tools.MLog;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.tools.ViewTool;
import com.dravevo.redcore.ui.dialog.BottomItemChooseDialog;
import com.dravevo.redcore.ui.dialog.PicturePreviewDialog;

import java.io.File;

@SuppressLint("ViewConstructor")
public class CoreWebView extends WebView implements View.OnLongClickListener, Tab {

    /**
     * True only between activate and deactivate; it gates every push to mCoreAction, so a
     * background tab never changes the host's address bar, progress or title.
     */
    private boolean isForeground = false;
    Context mContext;
    private CoreTabCfg mCoreTabCfg;
    private String mSourceUserAgent;
    private CoreWebViewClient mCoreWebViewClient;
    private CoreWebChromeClient mCoreWebChromeClient;
    private CoreWebViewDownloadListener mDownloadListener;
    private CoreObject mCoreObject;
    private Album mAlbum;
    /**
     * Last value given to updateProgress; it backs getProgress and isLoadFinish in place of
     * WebView's own progress.
     */
    private int mProgress;
    private CoreAction mCoreAction;
    private GestureDetector mGestureDetector;
    /**
     * URL and start time in milliseconds of the open visit; an empty URL or a time of 0 means no
     * visit is open.
     */
    private String mLastUrl;
    private long mLastUrlTime;

    public CoreWebView(Context context, CoreTabCfg coreTabCfg) {
        super(context);
        mContext = context;
        mCoreTabCfg = coreTabCfg;
        // Read before initWebSettings runs, so this keeps the WebView's default user agent string.
        mSourceUserAgent = getSettings().getUserAgentString();
        // The clients are created before initWebView because it installs them. The Album reads its
        // title and icon from the config's application, so coreTabCfg.application must be
        // non-null.
        mCoreWebViewClient = new CoreWebViewClient(this);
        mCoreWebChromeClient = new CoreWebChromeClient(this);
        mDownloadListener = new CoreWebViewDownloadListener(context, this);
        mAlbum = new Album(mCoreTabCfg.application.title, mCoreTabCfg.application.icon);
        initWebView();
        initWebSettings();
        // init must run after initWebView: its listener replaces the one initWebView sets to this,
        // so every long press passes the copy strategy check before reaching onLongClick.
        init();
    }

    private void initWebView() {
        setAlwaysDrawnWithCacheEnabled(true);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        setBackground(null);
        getRootView().setBackground(null);
        setBackgroundColor(mContext.getResources().getColor(android.R.color.white));

        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        setWillNotCacheDrawing(false);
        setSaveEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);

        setWebViewClient(mCoreWebViewClient);
        setWebChromeClient(mCoreWebChromeClient);
        setDownloadListener(mDownloadListener);
        mCoreObject = new CoreObject(getContext());
        // The bridge object is created here so that it exists before any updateUrl call hands it
        // the page URL.
        addJavascriptInterface(mCoreObject, "redcore");
        setOnLongClickListener(this);
        // Page debugging follows the app's debuggable flag, so it is enabled only in builds marked
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings webSettings = getSettings();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * A long press copies nothing while the strategy disables copying (isCopyAppDisabled);
     * otherwise it opens the image menu of onLongClick.
     */
    private void init() {
        setOnLongClickListener(v -> {
            StrategyConfig strategyConfig = ConfigManager.getInstance().getStrategyConfig();
            // The press is swallowed only when the strategy config, its copyApp section and its
            // status are all present and true; if any of them is null or false, onLongClick runs.
            if (strategyConfig != null && strategyConfig.copyApp != null && strategyConfig.copyApp.status) {
                return true;
            }
            return onLongClick(v);
        });
    }

    @Override
    public String getTabUrl() {
        return getUrl();
    }

    @Override
    public Album getAlbum() {
        return mAlbum;
    }

    public void updateProgress(int progress) {
        // Stored even when the tab is in the background, so activate can replay the latest value
        // through getProgress.
        mProgress = progress;
        if (isForeground) {
            mCoreAction.updateProgress(progress);
        }
    }

    public void updateAlbumCover() {
        // Captures a bitmap and makes it the album cover; capture delegates here.
        Bitmap bitmap = ViewTool.captureWebView(mContext);
        mAlbum.setAlbumCover(bitmap);
    }

    public void updateUrl(String url) {
        // The bridge always receives the new URL, but the host's address bar is updated only for
        // the foreground tab.
        mCoreObject.setPageUrl(url);
        if (isForeground) {
            mCoreAction.setAddressBarUrl(url);
        }
    }

    public void updateTitle(String title) {
        mAlbum.setTitle(title);
        if (isForeground) {
            mCoreAction.onReceivedTitle(title);
        }
    }

    public void updateIcon(String icon) {
        // Only the album records the icon; the host is not told.
        mAlbum.setAlbumLogo(icon);
    }

    public boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Handled only when the context is an Activity, the tab is in the foreground and the API
        // level is 21 or higher. Otherwise the caller gets false and the callback is left
        // untouched.
        if (mContext instanceof Activity && isForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback is parked in a static field so the activity's result handling for
            // request code 260 can complete it; a later chooser overwrites it.
            BrowserTool.mFilePathCallback = filePathCallback;
            Activity activity = (Activity) mContext;
            try {
                Intent intent = fileChooserParams.createIntent();
                activity.startActivityForResult(intent, 260);
            } catch (Exception e) {
                ToastTool.show(mContext, mContext.getString(R.string.open_file_chooser_failed));
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setCameraUri(Uri cameraUri) {
    }

    @Override
    public void activate() {
        onResume();
        requestFocus();
        // The flag is set before updateUrl and updateProgress so both reach the host; a null or
        // empty URL is shown as an empty string.
        isForeground = true;

        String url = getUrl();

        updateUrl(TextUtils.isEmpty(url) ? "" : url);
        updateProgress(getProgress());
        pageActive();
    }

    @Override
    public void deactivate() {
        clearFocus();
        // The flag is cleared before pausing, and the open visit, if any, is then closed and
        // logged.
        isForeground = false;
        onPause();

        pageDisActive();
    }

    @Override
    public void coreDestroy() {
        // The view must have a ViewGroup parent, or the cast below fails. It is detached before
        // destroy(), and the album is released last.
        stopLoading();
        setVisibility(View.GONE);
        clearHistory();
        removeAllViews();
        destroyDrawingCache();
        ((ViewGroup) getParent()).removeView(this);
        destroy();
        mAlbum.destroy();
    }

    @Override
    public boolean isLoadFinish() {
        // This reads mProgress, so a tab whose progress was never reported counts as unfinished;
        // for example, 99 gives false and 100 gives true.
        return getProgress() >= 100;
    }

    @Override
    public void stopCoreLoading() {
        stopLoading();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public boolean onLongClick(View v) {
        final HitTestResult result = getHitTestResult();
        // The menu appears only for image hits with a non-empty image URL. Any other target
        // returns false, so the press is not consumed.
        if (result != null && result.getType() == HitTestResult.IMAGE_TYPE && !TextUtils.isEmpty(result.getExtra())) {
            final String extra = result.getExtra();
            View inflate = View.inflate(mContext, R.layout.dialog_list_item, null);
            final Dialog dialog = new BottomItemChooseDialog(mContext, inflate);
            inflate.findViewById(R.id.tv_save_img).setOnClickListener(v1 -> {
                dialog.dismiss();
                GlideApp.with(mContext)
                        .asBitmap()
                        .load(extra)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                // The file goes to a folder under the external storage root and is
                                // named by the current time in milliseconds, so saves never reuse
                                // a name.
                                String path = Environment.getExternalStorageDirectory() + File.separator + "Picutres" + File.separator + System.currentTimeMillis() + ".jpg";
                                BitmapTool.saveBitmap(path, resource);
                                Uri uri = Uri.fromFile(new File(path));
                                // The media scanner broadcast makes the new file visible to
                                // gallery apps.
                                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                ToastTool.show(mContext, "图片已保存：" + path);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                ToastTool.show(mContext, mContext.getString(R.string.save_failed));
                            }
                        });
            });
            inflate.findViewById(R.id.tv_preview_img).setOnClickListener(v1 -> {
                dialog.dismiss();
                new PicturePreviewDialog(mContext).setImageUrl(extra).show();
            });
            inflate.findViewById(R.id.tv_copy_url).setOnClickListener(v1 -> {
                dialog.dismiss();
                KeyBoardTool.copy(mContext, extra);
                ToastTool.show(mContext, mContext.getString(R.string.img_url_copy_success));
            });
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public void goBack() {
        // With no back history, the host is notified through canNotBack instead; goForward does
        // the same with canNotForward.
        if (super.canGoBack()) {
            super.goBack();
        } else {
            mCoreAction.canNotBack();
        }
    }

    @Override
    public void goForward() {
        if (super.canGoForward()) {
            super.goForward();
        } else {
            mCoreAction.canNotForward();
        }
    }

    @Override
    public void capture() {
        updateAlbumCover();
    }

    @Override
    public void loadAppUrl(String url) {
        // An empty or null URL only shows a toast. Otherwise the trimmed input goes through
        // queryWrapper, and any result that is not a web protocol is handed to an outside app by
        // an intent.
        if (TextUtils.isEmpty(url)) {
            ToastTool.show(mContext, R.string.toast_load_error);
            return;
        }
        url = url.trim();
        String queryUrl =  BrowserTool.queryWrapper(mContext, url);
        if (!BrowserTool.isWebProtocol(queryUrl)) {
            IntentTool.intentActionView(mContext, queryUrl);
            return;
        }
        // The address bar is set before loading, so it shows the target even before the page
        // reports its URL.
        updateUrl(queryUrl);
        loadUrl(queryUrl);
    }

    @Override
    public void setCoreAction(CoreAction action) {
        mCoreAction = action;
    }

    public void shouldOverrideUrlLoading(String url) {
        // Only the foreground tab is timed. Each navigation closes the open visit and starts a new
        // one. For example, if the previous URL was opened 4000 ms earlier, 4.0 seconds are logged
        // for it and timing restarts for the new URL.
        if (isForeground) {
            if (!TextUtils.isEmpty(mLastUrl) && mLastUrlTime != 0) {
                //保存前者的访问时间
                long currentTimeMillis = System.currentTimeMillis();
                long visitTime = currentTimeMillis - mLastUrlTime;
                saveUrlAccessTime(mLastUrl, visitTime);

                //记录后者
                mLastUrl = url;
                mLastUrlTime = System.currentTimeMillis();
            } else {
                mLastUrl = url;
                mLastUrlTime = System.currentTimeMillis();
            }
        }
        Log.e(" ysplog chrome --", url);
    }

    private void pageActive() {
        // A visit starts only for a non-empty URL, and it replaces any open visit without logging
        // that one.
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            mLastUrl = url;
            mLastUrlTime = System.currentTimeMillis();
        }
    }

    private void pageDisActive() {
        // After logging, the fields are reset to empty and 0, so a second call without a new visit
        // logs nothing.
        if (!TextUtils.isEmpty(mLastUrl) && mLastUrlTime != 0) {
            long currentTimeMillis = System.currentTimeMillis();
            long visitTime = currentTimeMillis - mLastUrlTime;
            saveUrlAccessTime(mLastUrl, visitTime);
            mLastUrl = "";
            mLastUrlTime = 0;
        }
    }

    public String getSourceUserAgent() {
        return mSourceUserAgent;
    }

    @Override
    public void lifeCycleOnResume() {
        // Lifecycle events affect only the foreground tab; a background tab has no open visit.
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

    private void saveUrlAccessTime(String url, long time) {
        // The duration arrives in milliseconds and is divided by 1000.0f, so 2500 is logged as 2.5
        // seconds.
        MLog.s("在线应用->" + url + "->的浏览时间为" + (time / 1000.0f) + "秒");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            // When the detector reports the event as handled, super.onTouchEvent is skipped and
            // the WebView does not process that event itself.
            return mGestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setGestureDetector(GestureDetector detector) {
        mGestureDetector = detector;
    }
}
