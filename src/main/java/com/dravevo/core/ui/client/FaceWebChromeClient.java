/*
 * Hands file-chooser requests to a listener and keeps the web view's callback, so the caller can
 * fetch it with getFilePathCallback and deliver the chosen files.
 */
package com.dravevo.core.ui.client;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public class FaceWebChromeClient extends WebChromeClient {
    private ValueCallback<Uri[]> filePathCallback;
    private FaceWebChromeClientInteractionListener faceWebChromeClientInteractionListener;

    public FaceWebChromeClient(FaceWebChromeClientInteractionListener faceWebChromeClientInteractionListener) {
        this.faceWebChromeClientInteractionListener=faceWebChromeClientInteractionListener;
    }

    //For Android 5.0
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filepathCallback, FileChooserParams fileChooserParams) {
        // Keep the callback so the caller can deliver the chosen files
        this.filePathCallback=filepathCallback;
      if(faceWebChromeClientInteractionListener!=null){
         return faceWebChromeClientInteractionListener.onShowFileChooser();
      }
        // Without a listener, false tells the web view that no chooser was shown.
        return false;

    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public interface FaceWebChromeClientInteractionListener{
        /**
         * Return true when a chooser will be shown and the stored callback will be invoked.
         */
        boolean onShowFileChooser();
    }
}
