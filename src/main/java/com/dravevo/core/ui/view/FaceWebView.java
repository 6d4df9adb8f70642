/*
 * A WebView set up at construction with JavaScript, DOM storage, an app cache and file access,
 * with helpers that call page functions through javascript: URLs or evaluateJavascript and
 * register Java objects for scripts. Long presses are consumed unless setCanCopy(true) is called,
 * and an optional gesture detector gets touch events before the WebView does.
 */
package com.dravevo.core.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.ui.client.FaceWebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceWebView extends WebView {

    private GestureDetector mGestureDetector;
    private boolean isCanCopy = false;
    private FaceWebChromeClient faceWebChromeClient;

    public FaceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        privateInit();
    }

    public FaceWebView(Context context) {
        super(context);
        privateInit();
    }

    public void setCanCopy(boolean canCopy) {
        isCanCopy = canCopy;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void privateInit() {
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        // JavaScript must be on for every helper below, since each one runs script in the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Pages from file URLs may load local files, but with universal access off their scripts
        // cannot reach content of any origin.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        // The app cache limit is 8 * 1024 * 1024 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // With multiple windows supported, requests to open a new window go to the chrome client's
        // onCreateWindow instead of loading in this view.
        webSettings.setSupportMultipleWindows(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return !isCanCopy;
            }
        });
    }

    public void setFaceWebChromeClient(FaceWebChromeClient client) {
        // Only clients set through this method are returned by getFaceWebChromeClient.
        super.setWebChromeClient(client);
        this.faceWebChromeClient = client;
    }

    public FaceWebChromeClient getFaceWebChromeClient() {
        return faceWebChromeClient;
    }

    public boolean forwardHistory() {
        if (canGoForward()) {
            goForward();
            return true;
        }
        return false;
    }

    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void loadAdapter(String adapterUrl, String target_url, boolean hasAutoLogin) {
        adapterUrl = adapterUrl.replace("adapter://", "");
        String url = "javascript:yspApp.notice(\'loadModel\',{modelURL:\'xcloud2json/" + adapterUrl + "" + "\',targetURL:\'" + target_url + "\',hasAutoLogin:" + hasAutoLogin + "})";
        loadUrl(url);
    }

    /**
     * TargetApi only tells lint this needs KitKat, where evaluateJavascript appeared; it adds no
     * runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void loadJsBack(ValueCallback<String> resultCallback) {
        evaluateJavascript("yspApp.notice('back')", resultCallback);
    }

    public void loadJsNetConnected(boolean isWifi) {
        String url = "javascript:yspApp.notice('netConnected',{netType:'" + (isWifi ? "TYPE_WIFI" : "TYPE_MOBILE") + "'})";
        loadUrl(url);
    }

    public void loadJsNetDisConnected() {
        loadUrl("javascript:yspApp.notice('netDisconnected')");
    }

    public void loadJsTimeOut() {
        loadUrl("javascript:yspApp.notice('timedOut')");
    }

    public void loadJsLocation(String uuid, String address) {
        // The JSON object's text is inlined as a JavaScript object literal: uuid u1 and address A
        // give setLocation({"uuid":"u1","address":"A"}).
        JSONObject result = new JSONObject();
        try {
            result.put("uuid", uuid);
            result.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadUrl("javascript: setLocation(" + result + ");");
    }

    public void loadJsSendImage(String imgUrl) {
        loadUrl("javascript: setImageData('" + imgUrl + "');");
    }

    @SuppressLint("JavascriptInterface")
    public void addTabJavascriptInterface(XCloudJsModel... models) {
        // The varargs array is cloned so iteration uses a copy; null entries are skipped, and each
        // object is exposed under its getObjName name.
        models = models.clone();
        for (XCloudJsModel model : models) {
            if (model != null) {
                addJavascriptInterface(model.getObject(), model.getObjName());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void loadJsRefresh(ValueCallback<String> resultCallback) {
        evaluateJavascript("yspApp.notice('refresh');", resultCallback);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // If the gesture detector consumes the event, WebView's own touch handling is skipped.
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }

    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.mGestureDetector = gestureDetector;
    }

}
