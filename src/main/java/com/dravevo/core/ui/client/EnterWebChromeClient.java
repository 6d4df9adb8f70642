/*
 * Answers page dialogs without showing any UI and forwards window-close, progress and file-chooser
 * events to an interaction listener. The file-chooser callback is kept so the listener, after
 * openFileChooser, can fetch it with getValueCallback and deliver the chosen files.
 */
package com.dravevo.core.ui.client;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public final class EnterWebChromeClient extends WebChromeClient {
    private OnEnterWebChromeClientInteractionListener mWebChromeClientInteractionListener;
    private ValueCallback<Uri[]> mUploadMessage;

    public EnterWebChromeClient(OnEnterWebChromeClientInteractionListener webChromeClientInteractionListener) {
        mWebChromeClientInteractionListener = webChromeClientInteractionListener;
    }

    @Override
    public void onCloseWindow(WebView webView) {
        if (mWebChromeClientInteractionListener != null)
            mWebChromeClientInteractionListener.closeWindow();
    }

    /**
     * Alerts are confirmed at once, so the page script continues as if the user pressed OK.
     */
    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        jsResult.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // An empty confirm is treated as accepted; a confirm with text goes to the default
        // handling.
        if (TextUtils.isEmpty(message)) {
            result.confirm();
            return true;
        } else {
            return super.onJsConfirm(webView, url, message, result);
        }

    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // Every prompt is cancelled, so window.prompt returns null to the page.
        jsPromptResult.cancel();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        Log.e("onProgressChanged",""+newProgress);
        if (mWebChromeClientInteractionListener != null)
            mWebChromeClientInteractionListener.updateProgress(newProgress);

    }

    /**
     * Null until a file chooser is requested while a listener is present; holds only the latest
     * callback.
     */
    public ValueCallback<Uri[]> getValueCallback() {
        return mUploadMessage;
    }


    //For Android 5.0
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Keep the callback only when someone can open the chooser
        if (mWebChromeClientInteractionListener != null) {
            mUploadMessage = filePathCallback;
            mWebChromeClientInteractionListener.openFileChooser();
        }
        // Returning true tells the web view that the callback will be invoked later.
        return true;
    }

    public interface OnEnterWebChromeClientInteractionListener {
        void closeWindow();

        void updateProgress(int progress);

        void openFileChooser();
    }
}
