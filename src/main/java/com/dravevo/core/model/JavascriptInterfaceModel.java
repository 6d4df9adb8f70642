/*
 * Exposes native operations to JavaScript pages in a WebView and forwards most calls to an
 * interaction listener supplied at construction. Calls that touch the UI are posted through a
 * Handler, so the listener runs on the looper thread that created this object rather than on the
 * WebView's bridge thread; getters such as getMenu, openWindow and interceptReturn call the
 * listener directly. Stored login data for auto-login is given only to pages on the app's own
 * host. When two WebViews are used, sendMessage relays messages between the main view and the face
 * view and queues them until the receiving page reports ready through pageReadyForWebView. Two
 * runtime log calls append text to files on external storage.
 */
package com.dravevo.core.model;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valtaren.pt.PTUtils;
import com.google.gson.Gson;
import com.dravevo.core.ui.view.FaceWebView;
import com.dravevo.core.utils.CommonUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptInterfaceModel {
    private static final String LOG_FILE_NAME = "runtimecrm.log";
    private static final String LOG_BPM_FILE_NAME = "runtimebpm.log";
    /**
     * Static locks, so writes to each log file are serialized across every instance of the bridge.
     */
    private static Object crmLogLock = new Object();
    private static Object bpmLogLock = new Object();
    private static String mLogRootPath = Environment.getExternalStorageDirectory()
            .getPath() + File.separator;
    private String mPcUrl = "";
    private WebView mWebView;
    /**
     * Created with the no-arg constructor, so the Handler binds to the looper of the thread that
     * builds this object, usually the main thread.
     */
    private Handler mHandler = new Handler();
    private boolean mIsDebug = false;
    private AdapterTarget mAdapterTarget;
    private Context mContext;
    private OnJavascriptInterfaceModelInteractionListener mJavascriptInterfaceModelInteractionListener;
    private String mUrl = "";
    private WebView mFaceView;
    private boolean isSupport2WebView = false;
    private boolean isFaceReady = false;
    private boolean isBackReady = false;
    /**
     * Never assigned in this class, so saveLog's level check sees null unless set elsewhere.
     */
    private List<String> mLogs;
    /**
     * faceMessage holds messages bound for mWebView until isBackReady is set; backMessage holds
     * messages bound for mFaceView until isFaceReady is set.
     */
    private Vector<String> faceMessage = new Vector<>();
    private Vector<String> backMessage = new Vector<>();


    public JavascriptInterfaceModel(String url, WebView webView, AdapterTarget adapterTarget, boolean isDebug, OnJavascriptInterfaceModelInteractionListener onJavascriptInterfaceModelInteractionListener, Context context) {
        // The two query parameters are stripped so that isOwnPage and getModel work from the same
        // cleaned URL that getAutoLoginConfig receives.
        mUrl = CommonUtils.removeParams(url, "_ysp_appid", "_ysp_appname");
        mWebView = webView;
        mIsDebug = isDebug;
        mAdapterTarget = adapterTarget;
        mJavascriptInterfaceModelInteractionListener = onJavascriptInterfaceModelInteractionListener;
        mContext = context;
    }

    @JavascriptInterface
    public String getCertElementXPath(String pageURL) {
        // Returns the literal string "null", not a Java null, because the JavaScript side receives
        // this as a string.
        return "null";
    }

    @JavascriptInterface
    public String getBpmUserName() {
        String[] bpmInfo = PTUtils.getBpmUserInfo(mContext);
        if (bpmInfo != null) {
            // Only the first element of the returned array is used; a null array gives an empty
            // string.
            return bpmInfo[0];
        }
        return "";
    }

    @JavascriptInterface
    public void closeWindow() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.closeWindow();
            }
        });
    }

    @JavascriptInterface
    public void setTargetURL(String targetURL) {
        mPcUrl = targetURL;
    }

    @JavascriptInterface
    public void back() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.onBack();
            }
        });
    }

    @Deprecated
    @JavascriptInterface
    public void loadFinished() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.onLoadAdapter();
            }
        });
    }

    @JavascriptInterface
    public String getMenu() {
        return mJavascriptInterfaceModelInteractionListener.getMenu();
    }

    @JavascriptInterface
    public int putPX() {
        return mJavascriptInterfaceModelInteractionListener.putPX();
    }

    @SuppressWarnings("all")
    @JavascriptInterface
    public String getSubmitElementXPath(String pageURL) {
        // The same parameters are removed before the lookup so the config key does not depend on
        // the parameter values in the page URL.
        String cleanPageURL = CommonUtils.removeParams(pageURL, "_ysp_appname", "_ysp_appid");
        AutoLoginModel autoLoginModel = mJavascriptInterfaceModelInteractionListener.getAutoLoginConfig(cleanPageURL);
        if (null == autoLoginModel) {
            return "null";
        }
        String result = autoLoginModel.getSubmitBtnXPath();
        return TextUtils.isEmpty(result) ? "null" : result;
    }

    @JavascriptInterface
    public String getUsername(String pageURL) {
        String cleanPageURL = CommonUtils.removeParams(pageURL, "_ysp_appname", "_ysp_appid");
        long currentTimeStamp = System.currentTimeMillis();
        long lastSSOTimeStamp = mJavascriptInterfaceModelInteractionListener.getLastSSOTimeStamp();
        AutoLoginModel autoLoginModel = mJavascriptInterfaceModelInteractionListener.getAutoLoginConfig(cleanPageURL);
        // Both checks must pass: a config must exist for the page and the page host must equal the
        // host of mUrl, otherwise an empty string goes back.
        if (null == autoLoginModel || !isOwnPage(cleanPageURL)) {
            return "";
        }
        String result = autoLoginModel.getUserName();
        return TextUtils.isEmpty(result) ? "" : result;
    }

    @JavascriptInterface
    public String getPassword(String pageURL) {
        String cleanPageURL = CommonUtils.removeParams(pageURL, "_ysp_appname", "_ysp_appid");
        AutoLoginModel autoLoginModel = mJavascriptInterfaceModelInteractionListener.getAutoLoginConfig(cleanPageURL);
        if (null == autoLoginModel || !isOwnPage(cleanPageURL)) {
            return "";
        }
        String result = autoLoginModel.getPassword();
        if (!TextUtils.isEmpty(result)) {
            // Recording the time here makes isEnableAutoLogin report false for the next ten
            // minutes, so a returned password starts the cool-down.
            mJavascriptInterfaceModelInteractionListener.updateSSOTimeStamp(System.currentTimeMillis());
        }
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /** A stored login goes only to a page on the host of the app this bridge was made for. */
    private boolean isOwnPage(String pageURL) {
        // A null host, for example from a malformed URL, makes the check fail.
        String host = CommonUtils.getHost(pageURL);
        return host != null && host.equals(CommonUtils.getHost(mUrl));
    }

    @JavascriptInterface
    public void saveLog(String jsonText) {
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            String level = jsonObject.optString("level", "info");
            if(null != mLogs && mLogs.contains(level)) {
                long timeStamp = System.currentTimeMillis();
            }
        } catch (JSONException e) {

        }
    }

    @JavascriptInterface
    public void runtimeCRMLog(String logString) {
        // Each call deletes the existing file before appending, so the file ends up holding only
        // the latest entry.
        File logFile = new File(makeLogPath() + LOG_FILE_NAME);
        if (logFile.exists()) {
            logFile.delete();
        }
        synchronized (crmLogLock) {
            try {
                // Append mode is set, but the delete above has already removed the file, so the
                // writer creates it anew.
                FileWriter writer = new FileWriter(makeLogPath() + LOG_FILE_NAME, true);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(logString);
                bufferedWriter.write("\r\n");
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void runtimeBPMLog(String logString) {
        File logFile = new File(makeLogPath() + LOG_BPM_FILE_NAME);
        if (logFile.exists()) {
            logFile.delete();
        }
        synchronized (bpmLogLock) {
            try {
                FileWriter writer = new FileWriter(makeLogPath() + LOG_BPM_FILE_NAME, true);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(logString);
                bufferedWriter.write("\r\n");
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void showLoading(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.showLoading(message);
            }
        });
    }

    @JavascriptInterface
    public void showLoading() {
        // Supplies a fixed default prompt when the page passes no message.
        showLoading("加载中，请稍候...");
    }

    @JavascriptInterface
    public void hideFinishLoading() {
        // Delegates to Loading, which posts the same hideLoading call as hideLoading does.
        Loading();
    }

    @JavascriptInterface
    public void hideLoading() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.hideLoading();
            }
        });
    }

    @JavascriptInterface
    public void Loading() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.hideLoading();
            }
        });
    }

    @JavascriptInterface
    public String getEnterplorerVersions() {
        return mJavascriptInterfaceModelInteractionListener.getAppVersion();
    }


    @JavascriptInterface
    public void openWindow(String url) {
        // Not posted to the Handler, so the listener runs on the WebView's JavaScript bridge
        // thread.
        mJavascriptInterfaceModelInteractionListener.openWindow(url);
    }


    @JavascriptInterface
    public boolean isDebug() {
        return mIsDebug;
    }


    @JavascriptInterface
    public String getAdapterInfo() {
        // An empty string means no adapter; otherwise Gson serializes the manifest held by the
        // adapter target.
        if (null == mAdapterTarget || TextUtils.isEmpty(mAdapterTarget.mAdapterURL)) {
            return "";
        }
        return new Gson().toJson(mAdapterTarget.xCloudManifest, XCloudManifest.class);
    }

    @JavascriptInterface
    public void openDocument(final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.yspOpenDocFile(data);
            }
        });
    }

    @JavascriptInterface
    public void WebOpenDocument(final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.yspOpenDocFile(data);
            }
        });

    }

    @JavascriptInterface
    public String getModel() {
        if (null != mAdapterTarget) {
            String adapterURL = mAdapterTarget.mAdapterURL;
            if (!TextUtils.isEmpty(adapterURL)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("modelURL", "xcloud2json/" + adapterURL.replace("adapter://", ""));
                    jsonObject.put("targetURL", Uri.encode(mUrl));
                    // Auto-login is evaluated against the bridge's own cleaned URL, not against
                    // the current page.
                    jsonObject.put("hasAutoLogin", isEnableAutoLogin(mUrl));
                    return jsonObject.toString();
                } catch (JSONException e) {
                }
            }
        }
        // Reached when there is no adapter target, its URL is empty, or building the JSON throws.
        return "";
    }

    public boolean isEnableAutoLogin(String pageURL) {
        String cleanPageURL = pageURL;
        if (TextUtils.isEmpty(cleanPageURL)) {
            return false;
        }
        cleanPageURL = CommonUtils.removeParams(cleanPageURL, "_ysp_appid", "_ysp_appname");
        long timeInterval = System.currentTimeMillis() - mJavascriptInterfaceModelInteractionListener.getLastSSOTimeStamp();
        AutoLoginModel autoLoginModel = mJavascriptInterfaceModelInteractionListener.getAutoLoginConfig(cleanPageURL);
        // 10 * 60 * 1000 is 600000 ms, ten minutes. With a last SSO time at 1000 and the current
        // time at 500000, the interval is 499000, so the result is false even when a config
        // exists.
        return timeInterval >= (10 * 60 * 1000) && autoLoginModel != null;
    }

    public void destroy() {
        if (null != mHandler) {
            // Dropping pending runnables keeps queued listener calls from running after the owner
            // is torn down.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != faceMessage) {
            faceMessage.clear();
        }
        if (null != backMessage) {
            backMessage.clear();
        }
    }

    @JavascriptInterface
    public boolean use2WebView() {
        return isSupport2WebView;
    }

    @JavascriptInterface
    public void postMessage(String id, String message) {
        sendMessage(id, message);
    }

    @JavascriptInterface
    public void sendMessage(final String id, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An id of "0" routes the message to the face view; any other id routes it to the
                // main WebView. The id is also passed through to the page's onMessage handler.
                if (id.equals("0")) {
                    if (!isFaceReady) {
                        // The message is queued and sent later, when pageReadyForWebView is called
                        // with a non-"0" id.
                        backMessage.add(message);
                        return;
                    }
                    mFaceView.loadUrl(generateJSOnMessageFunStr(id, message));
                } else {
                    if (!isBackReady) {
                        faceMessage.add(message);
                        return;
                    }
                    mWebView.loadUrl(generateJSOnMessageFunStr(id, message));
                }
            }
        });
    }

    @JavascriptInterface
    public void postMessageToNative(String name, String data) {
        // Only logs the payload; the name argument is ignored.
        Log.e("event", data);
    }

    public void setReload(String name) {
        // Only "all" resets state; any other name does nothing. After the reset, both pages must
        // call pageReadyForWebView again before messages are delivered.
        if ("all".equals(name)) {
            isFaceReady = false;
            isBackReady = false;
            faceMessage.clear();
            backMessage.clear();
        }
    }

    @JavascriptInterface
    public void pageReadyForWebView(final String id) {
        // A ready signal with id "0" marks the main view as ready and flushes faceMessage into it;
        // any other id marks the face view as ready and flushes backMessage.
        if (id.equals("0")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isBackReady = true;
                    // The queue is not emptied after flushing; only setReload("all") and destroy
                    // clear it. The flag is set inside the posted runnable so that it changes on
                    // the same thread that sendMessage reads it from.
                    for (String data : faceMessage) {
                        mWebView.loadUrl(generateJSOnMessageFunStr(id, data));
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isFaceReady = true;
                    for (String data : backMessage) {
                        mFaceView.loadUrl(generateJSOnMessageFunStr(id, data));
                    }
                }
            });
        }
    }

    /**
     * Builds a javascript: URL for loadUrl. The id is inserted as is, and the message is
     * percent-encoded by Uri.encode, so id "1" with message hi there gives javascript:
     * yspUser.onMessage(1, hi%20there).
     */
    private String generateJSOnMessageFunStr(String id, String message) {
        return "javascript: " + "yspUser.onMessage(" + id + ", " +
                Uri.encode(message.replaceAll("\"", "\\\"")) + ")";
    }

    @JavascriptInterface
    public void refresh(final String model) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.onRefresh(model);
            }
        });
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Reads from the private preferences of the WebView's context and returns an empty string
        // when no value is stored.
        return mWebView.getContext().getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE).getString("user_info_for_webview", "");
    }

    @JavascriptInterface
    public String collectAdapterLog(final String json) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJavascriptInterfaceModelInteractionListener.onCollectAdapterLog(json);
            }
        });

        // Returns at once, before the posted listener call has run, so "success" does not confirm
        // that the log was handled.
        return "success";
    }

    @JavascriptInterface
    public void interceptReturn(boolean isIntercept) {
        mJavascriptInterfaceModelInteractionListener.interceptReturn(isIntercept);
    }


    public String getPcUrl() {
        return mPcUrl;
    }


    public void setFaceWebView(FaceWebView faceWebView) {
        mFaceView = faceWebView;
    }

    public void setSupport2WebView(boolean support) {
        isSupport2WebView = support;
    }

    /**
     * Returns the external storage root with a trailing separator when storage is mounted and the
     * directory exists or can be created; otherwise it returns an empty string, so the log name
     * becomes a relative path.
     */
    private String makeLogPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(mLogRootPath);
            if (dir.exists()) {
                return mLogRootPath;
            } else {
                if (dir.mkdirs()) {
                    return mLogRootPath;
                }
            }
        }
        return "";
    }

    /**
     * Callbacks the bridge depends on; it also reads the last SSO time and the auto-login config
     * for a page through this interface.
     */
    public interface OnJavascriptInterfaceModelInteractionListener {
        void onBack();

        void onLoadAdapter();

        String getMenu();

        int putPX();

        void hideLoading();

        void nativeEvent(NativeEventModel nativeEventModel);

        void showLoading(String message);

        void onCollectAdapterLog(String log);

        void closeWindow();

        String getAppVersion();

        void openWindow(String url);

        void yspOpenDocFile(String data);

        void onRefresh(String model);

        void interceptReturn(boolean isIntercept);

        long getLastSSOTimeStamp();

        void updateSSOTimeStamp(long currentTimeStamp);

        AutoLoginModel getAutoLoginConfig(String pageURL);
    }


}
