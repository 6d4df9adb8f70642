/*
 * Wraps one Tab in a FrameLayout and relays calls in both directions. Commands from WebFragment,
 * such as activate, loadUrl, goBack and destroy, pass straight to mTab. The Tab's CoreAction
 * callbacks come back through this view to the CoreTabAction it was built with, and for
 * address-bar and progress updates the app type from the config is added. The Tab is chosen once
 * in the constructor from the config's pmaId and never replaced, so every method relies on it
 * being set.
 */
package com.dravevo.redcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.dravevo.redcore.R;
import com.dravevo.redcore.common.CoreAction;
import com.dravevo.redcore.common.Tab;
import com.dravevo.redcore.entity.CoreTabCfg;
import com.dravevo.redcore.ui.fragment.AdapterViewFragment;

/**
 * A view wrapping one Tab: the SDK's adapted app (AdapterViewFragment) for an app with an adapter
 * package, else a CoreWebView. It has no XML constructor because it needs its config and
 * callbacks passed in.
 */
@SuppressLint("ViewConstructor")
public class CoreTab extends FrameLayout implements CoreAction {

    /**
     * Either the CoreWebView child or the AdapterViewFragment placed in this view. It is assigned
     * once, in privateInit.
     */
    private Tab mTab;

    private CoreTabAction mCoreTabAction;

    private boolean mIsShowToolBar = true;

    private FragmentManager mFragmentManager;

    /**
     * Public so WebFragment can compare the preloaded tab's application id with the app it is
     * asked to load.
     */
    public CoreTabCfg mCoreTabCfg;

    /**
     * The id must be set before privateInit runs, because the fragment transaction targets this
     * view's id.
     */
    public CoreTab(@NonNull Context context, CoreTabCfg coreTabCfg, CoreTabAction coreTabAction, FragmentManager fragmentManager) {
        super(context);
        // Each tab has an id of its own, the container of its fragment: WebFragment and
        // CRMwebFragment can hold two tabs at once.
        setId(View.generateViewId());
        mCoreTabCfg = coreTabCfg;
        mCoreTabAction = coreTabAction;
        mFragmentManager = fragmentManager;
        privateInit();
    }

    private void privateInit() {
        // TextUtils.isEmpty treats both a null and an empty pmaId as having no adapter package.
        if (TextUtils.isEmpty(mCoreTabCfg.application.pmaId)) {
            // A page with no adapter package of the SDK: the app's own web view.
            CoreWebView webView = new CoreWebView(getContext(), mCoreTabCfg);
            addView(webView);
            mTab = webView;
            mTab.setCoreAction(this);
            return;
        }
        mTab = AdapterViewFragment.newInstance(mCoreTabCfg);
        // The add is queued rather than run at once. WebFragment adds this view to its container
        // in the same call, so the id is in the hierarchy by the time the queued transaction runs.
        // commitAllowingStateLoss avoids the exception commit() raises after the host has saved
        // its state.
        mFragmentManager.beginTransaction().add(getId(), (AdapterViewFragment) mTab, AdapterViewFragment.class.getName()).commitAllowingStateLoss();
        // Set after the Tab exists, in both branches, so its callbacks reach this view.
        mTab.setCoreAction(this);
    }

    public String getUrl() {
        return mTab.getTabUrl();
    }

    public void activate() {
        mTab.activate();
    }

    public void deactivate() {
        mTab.deactivate();
    }

    public void loadUrl(String url) {
        mTab.loadAppUrl(url);
    }

    public void reload() {
        mTab.refresh();
    }

    public void goBack() {
        mTab.goBack();
    }

    public void goForward() {
        mTab.goForward();
    }

    public void capture() {
        mTab.capture();
    }

    public boolean isLoadFinish() {
        return mTab.isLoadFinish();
    }

    public void stopLoading() {
        mTab.stopCoreLoading();
    }

    public Album getAlbum() {
        return mTab.getAlbum();
    }

    public void destroy() {
        mTab.coreDestroy();
    }

    public void lifeCycleOnResume() {
        mTab.lifeCycleOnResume();
    }

    public void lifeCycleOnPause() {
        mTab.lifeCycleOnPause();
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mTab.setGestureDetector(gestureDetector);
    }

    public void setCameraUri(Uri uri) {
        mTab.setCameraUri(uri);
    }

    @Override
    public void exitRpaLogin() {
        mCoreTabAction.exitRpaLogin();
    }

    @Override
    public void canNotBack() {
        mCoreTabAction.canNotBack();
    }

    @Override
    public void canNotForward() {
        mCoreTabAction.canNotForward();
    }

    @Override
    public void setAddressBarUrl(String url) {
        // The Tab supplies only the URL, and the config's app type is added here. updateProgress
        // does the same.
        mCoreTabAction.setAddressBarUrl(url, mCoreTabCfg.application.appType);
    }

    @Override
    public void updateProgress(int progress) {
        mCoreTabAction.updateProgressBar(progress, mCoreTabCfg.application.appType);
    }

    @Override
    public void onReceivedTitle(String title) {
        mCoreTabAction.onReceivedTitle(title);
    }

    /**
     * Only stored here; nothing in this class reads it.
     */
    public boolean isIsShowToolBar() {
        return mIsShowToolBar;
    }

    public void setIsShowToolBar(boolean mIsShowToolBar) {
        this.mIsShowToolBar = mIsShowToolBar;
    }

    /**
     * Implemented by the fragment that owns the tab (WebFragment), which receives every forwarded
     * callback. There, exitRpaLogin and canNotBack close the page.
     */
    public interface CoreTabAction {

        void exitRpaLogin();

        void canNotBack();

        void canNotForward();

        void onReceivedTitle(String title);

        void setAddressBarUrl(String url, int appType);

        void updateProgressBar(int progress, int appType);
    }


}
