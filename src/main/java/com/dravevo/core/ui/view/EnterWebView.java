/*
 * Carries a two-way message bridge between Java and page JavaScript, and posts notice events into
 * the page through javascript: URLs. callHandler and doSend build outgoing messages and store any
 * reply callback under a generated id. queueJJMessage then buffers each message in startupMessages
 * while that list is non-null, or else loads it on the main thread. flushMessageQueue stores a
 * callback that runs when handlerReturnData gets the matching return URL, and it routes each
 * fetched message to a stored reply callback or to a handler registered by addJavascriptInterface,
 * with DefaultJavascriptHandler as the fallback. Long presses are consumed unless setCanCopy(true)
 * is called.
 */
package com.dravevo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dravevo.core.common.bridge.DefaultJavascriptHandler;
import com.dravevo.core.common.bridge.EBAnnotationUtil;
import com.dravevo.core.common.bridge.EnterBridgeUtil;
import com.dravevo.core.common.bridge.inter.JavascriptEnterInterface;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.common.bridge.model.EBInjectModel;
import com.dravevo.core.common.bridge.model.EnterBridgeMessage;
import com.dravevo.core.ui.client.EnterWebChromeClient;
import com.dravevo.core.ui.client.EnterWebViewClient;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterWebView extends WebView {

    private static final String TAG = "EnterWebView";
    /**
     * Holds reply callbacks under two kinds of key: generated JAVA_CB_ ids from doSend and names
     * parsed by loadUrl(String, JsCallback). Only handlerReturnData and onDestroy remove entries.
     */
    Map<String, JsCallback> responseCallbacks = new HashMap<>();//Java本地调用JS的回到map集合
    /**
     * Keyed by the methodName of each JavascriptEnterInterface annotation, not by the Java method
     * name; registering the same name again replaces the earlier entry.
     */
    Map<String, EBInjectModel> nativeInjectJSMethods = new HashMap<>();//JS的方法调用 Java集合方法
    /**
     * Receives every incoming request whose handler name is empty or whose annotated invocation
     * reported false.
     */
    DefaultJavascriptHandler defaultJavascriptHandler = new DefaultJavascriptHandler();

    /**
     * While this list is non-null, queueJJMessage appends outgoing messages here instead of
     * sending them; it starts empty rather than null, so buffering is on from construction.
     */
    private List<EnterBridgeMessage> startupMessages = new ArrayList<>();

    private GestureDetector mGestureDetector;
    private boolean isCanCopy = false;
    private EnterWebChromeClient webChromeClient;
    private OnScrollChangedCallback mOnScrollChangedCallback;

    private long requestId = 0L;

    public EnterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnterWebView(Context context) {
        super(context);
        init();
    }


    public void setCanCopy(boolean canCopy) {
        isCanCopy = canCopy;
    }

    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so WebView's default handling, such as
                // text selection, does not start; with copying allowed the event passes on.
                return !isCanCopy;
            }
        });
    }

    public boolean forwardHistory() {
        boolean result = false;
        if (super.canGoForward()) {
            super.goForward();
            result = true;
        }
        return result;
    }

    public boolean backHistory() {
        boolean result = false;
        if (super.canGoBack()) {
            super.goBack();
            result = true;
        }
        return result;
    }

    public void setWebViewClients(EnterWebViewClient client) {
        setWebViewClient(client);
    }

    public void setYspDownloadListener(DownloadListener listener) {
        setDownloadListener(listener);
    }

    public void setWebChromeClients(EnterWebChromeClient webChromeClient) {
        // Kept so the overriding getter can return the narrower EnterWebChromeClient type; a
        // client set through setWebChromeClient directly is not seen by that getter.
        this.webChromeClient = webChromeClient;
        setWebChromeClient(this.webChromeClient);
    }

    @Override
    public EnterWebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void loadAdapter(String adapterUrl, String target_url, boolean hasAutoLogin) {
        adapterUrl = adapterUrl.replace("adapter://", "");
        String url = "javascript:yspApp.notice(\'loadModel\',{modelURL:\'xcloud2json/" + adapterUrl + "" + "\',targetURL:\'" + target_url + "\',hasAutoLogin:" + hasAutoLogin + "})";
        loadUrl(url);
    }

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

    public void loadJsRefresh(ValueCallback<String> resultCallback) {
        evaluateJavascript("yspApp.notice('refresh');", resultCallback);
    }

    public List<EnterBridgeMessage> getStartupMessages() {
        return startupMessages;
    }

    public void setStartupMessages(List<EnterBridgeMessage> startupMessages) {
        this.startupMessages = startupMessages;
    }

    /**
     * Dispatches an EnterBridgeMessage to JS.
     *
     * @param message EnterBridgeMessage
     */
    public void dispatchJJMessage(EnterBridgeMessage message) {
        String messageJson = message.toJson();
        // Backslashes are doubled before single quotes are escaped so the JSON survives inside the
        // single-quoted JS string; in the other order the backslash added before each quote would
        // be doubled too.
        String javascriptCommand = String.format("javascript:EnterBridge._handleMessageFromNative('%s');",
                messageJson.replace("\\", "\\\\").replace("'", "\\'"));
        // Only the main thread loads the command; a call from any other thread returns without
        // sending the message.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(javascriptCommand);
        }
    }

    //拉取JS端的消息队列并分发处理
    public void flushMessageQueue() {
        // Only dispatch on the main thread
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        // The callback is stored under the name parsed from this command and runs when
        // handlerReturnData receives the page's return URL, not during this call.
        loadUrl("javascript:EnterBridge._fetchQueue();", new JsCallback() {
            @Override
            public void onCallback(String data) {
                // deserializeMessage
                List<EnterBridgeMessage> list = EnterBridgeMessage.toArrayList(data);
                if (list == null || list.size() == 0) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    final EnterBridgeMessage message = list.get(i);
                    //有responseId时执行java端注册的回调
                    String responseId = message.getResponseId();
                    // A responseId marks the page's answer to an earlier callHandler; the callback
                    // doSend stored under that id receives the response data and stays in the map.
                    if (!TextUtils.isEmpty(responseId)) {
                        JsCallback jsResponseCallback = responseCallbacks.get(responseId);
                        jsResponseCallback.onCallback(message.getResponseData());
                    } else {//没有就是JS执行提供
                        JsCallback responseCallback = null;
                        final String callbackId = message.getCallbackId();
                        // A request with a callbackId gets a callback that wraps its data in a
                        // message whose responseId is that id and queues it back toward the page;
                        // without one, a no-op callback lets handlers reply unconditionally.
                        if (!TextUtils.isEmpty(callbackId)) {
                            responseCallback = new JsCallback() {
                                @Override
                                public void onCallback(String data) {
                                    EnterBridgeMessage responseMsg = new EnterBridgeMessage();
                                    responseMsg.setResponseId(callbackId);
                                    responseMsg.setResponseData(data);
                                    queueJJMessage(responseMsg);
                                }
                            };
                        } else {
                            responseCallback = new JsCallback() {
                                @Override
                                public void onCallback(String data) {
                                    // no logic
                                }
                            };
                        }
                        boolean invoked = false;
                        if (!TextUtils.isEmpty(message.getHandlerName())) {
                            // The annotated method is looked up by the message's handler name; the
                            // boolean from invoke decides whether the default handler still runs.
                            invoked = EBAnnotationUtil.getInstance().invoke(nativeInjectJSMethods.get(message.getHandlerName()), message.getParams(), responseCallback);
                        }
                        //如果是通过注解的方式直接调用注解方法就不需要调用默认的JAVA方法了
                        if (!TextUtils.isEmpty(message.getHandlerName()) && invoked) {
                        } else {//调用默认方法
                            defaultJavascriptHandler.handler(message.getHandlerName(), message.getParams(), responseCallback);
                        }
                    }
                }
            }
        });
    }

    //准备加载到JS的参数
    private void queueJJMessage(EnterBridgeMessage message) {
        // Outgoing messages are buffered while startupMessages is non-null, so
        // setStartupMessages(null) switches to immediate dispatch; getStartupMessages exposes the
        // buffered ones.
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchJJMessage(message);
        }
    }

    //处理JS返回的数据
    public void handlerReturnData(String url) {
        // The stored callback is one-shot: it runs with the data from the URL and is then removed.
        // Lookup succeeds only when the name taken from this URL equals the key that
        // loadUrl(String, JsCallback) parsed; with no match the data is ignored.
        String functionName = EnterBridgeUtil.getFunctionFromReturnUrl(url);
        JsCallback callback = responseCallbacks.get(functionName);
        String data = EnterBridgeUtil.getDataFromReturnUrl(url);
        if (callback != null) {
            callback.onCallback(data);
            responseCallbacks.remove(functionName);
            return;
        }
    }

    public void loadUrl(String jsUrl, JsCallback returnCallback) {
        this.loadUrl(jsUrl);
        responseCallbacks.put(EnterBridgeUtil.parseFunctionName(jsUrl), returnCallback);
    }

    public void addJavascriptInterface(Object object) {
        // Only methods declared on the object's own class are scanned, since getDeclaredMethods
        // leaves out inherited ones; each annotated method is stored with the canonical class
        // name, Java method name, parameter types and target object.
        Class cls = object.getClass();
        String jsName = cls.getCanonicalName();
        Method[] methods = cls.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Annotation annotation = methods[i].getAnnotation(JavascriptEnterInterface.class);
            if (annotation != null) {
                JavascriptEnterInterface javascriptInterface = (JavascriptEnterInterface) annotation;
                Class[] params = methods[i].getParameterTypes();
                EBInjectModel ebInjectModel = new EBInjectModel(jsName, methods[i].getName(), params, object);
                nativeInjectJSMethods.put(javascriptInterface.methodName(), ebInjectModel);
            }
        }
    }

    public void callHandler(String methodName, String arg, JsCallback callback) {
        doSend(methodName, arg, callback);
    }

    private void doSend(String methodName, String arg, JsCallback callback) {
        EnterBridgeMessage message = new EnterBridgeMessage();
        if (!TextUtils.isEmpty(arg)) {
            message.setParams(arg);
        }
        if (callback != null) {
            // Ids look like JAVA_CB_<count>_<thread time>; the third call that passes a callback,
            // at 1234 ms of thread CPU time, gets JAVA_CB_3_1234.
            String callbackStr = String.format("JAVA_CB_%s", ++requestId + "_" + SystemClock.currentThreadTimeMillis());
            responseCallbacks.put(callbackStr, callback);
            message.setCallbackId(callbackStr);
        }
        if (!TextUtils.isEmpty(methodName)) {
            message.setHandlerName(methodName);
        }
        queueJJMessage(message);
    }

    public void onDestroy() {
        // Must be the last bridge call: afterwards responseCallbacks and nativeInjectJSMethods are
        // null while the other bridge methods use them without checks; startupMessages is left as
        // it is.
        if (nativeInjectJSMethods != null) {
            nativeInjectJSMethods.clear();
            nativeInjectJSMethods = null;
        }
        if (responseCallbacks != null) {
            responseCallbacks.clear();
            responseCallbacks = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // The gesture detector sees each event first; if it consumes it, the short-circuit
            // skips WebView's own touch handling.
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl,
                oldt);
        // The listener runs after the WebView's own scroll handling and gets only the new offsets,
        // not the old ones.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.mGestureDetector = gestureDetector;
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.mOnScrollChangedCallback = callback;
    }

}
