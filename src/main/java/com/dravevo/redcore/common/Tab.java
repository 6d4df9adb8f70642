package com.dravevo.redcore.common;

import android.net.Uri;
import android.view.GestureDetector;

import com.dravevo.redcore.ui.view.Album;

/**
 * One browser tab as CoreTab drives it: a web view (CoreWebView) or an adapted app
 * (AdapterViewFragment).
 */
public interface Tab {

    void setCoreAction(CoreAction action);

    String getTabUrl();

    void activate();

    void deactivate();

    void loadAppUrl(String url);

    void refresh();

    void goBack();

    void goForward();

    void capture();

    boolean isLoadFinish();

    void stopCoreLoading();

    Album getAlbum();

    void coreDestroy();

    void lifeCycleOnResume();

    void lifeCycleOnPause();

    void setGestureDetector(GestureDetector detector);

    void setCameraUri(Uri uri);
}
