/*
 * Collects the methods script code can call through the bridge, each tagged with a script-facing
 * name and taking the request data plus a callback for the reply. Picture, location and scan
 * requests go to a listener supplied by the host; when no listener was given, they are answered
 * with a fixed message. The storage methods build a scope_key string from the JSON request and
 * read, write or remove it through a preferences utility bound to the web view's application
 * context.
 */
package com.dravevo.core.common.bridge.model;

import android.text.TextUtils;

import com.dravevo.core.common.bridge.inter.JavascriptEnterInterface;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.ui.view.EnterWebView;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.YspSharePreUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 提供给js调用的方法都放在这里
 * 注意：要进行注解：@JavascriptEnterInterface(methodName = "nativeMethod")
 */

public class JavascriptInject {

    /**
     * Supplies the Context for the network lookup and the preferences utility; methods that use it
     * need it non-null.
     */
    private EnterWebView enterWebView;
    /**
     * May be null; the forwarding methods check it before use.
     */
    private OnJsInjectInteractionListener onJsInjectInteractionListener = null;

    public JavascriptInject(EnterWebView enterWebView, OnJsInjectInteractionListener onJsInjectInteractionListener) {
        this.enterWebView = enterWebView;
        this.onJsInjectInteractionListener=onJsInjectInteractionListener;
    }

    /**
     * 拍照或相册
     */
    @JavascriptEnterInterface(methodName = "getPicture")
    public void getPicture(String data, JsCallback jsCallback) {
        if (onJsInjectInteractionListener!=null){
            onJsInjectInteractionListener.getPicture(data,jsCallback);
        }else {
            // Every method here calls the callback on at least one path, so callers pass a
            // non-null one.
            jsCallback.onCallback("native层未实现OnJsInjectInteractionListener接口");
        }
    }

    /**
     * 调试用
     */
    @JavascriptEnterInterface(methodName = "submitFromWeb")
    public void submitfFromWeb(String data, JsCallback callback) {
        // Replies with a fixed message plus a digit from 0 to 9, since the cast truncates a value
        // in [0,10).
        callback.onCallback("我已经成功的接到你的请求，我现在就把结果传给你" + (int) (Math.random() * 10));
    }

    /**
     * 获取网络类型
     */
    @JavascriptEnterInterface(methodName = "getNetworkType")
    public void getNetworkType(String data, JsCallback callback) {
        String netType = NetUtils.getNetworkType(enterWebView.getContext());
        callback.onCallback(netType);
    }

    /**
     * 定位接口
     */
    @JavascriptEnterInterface(methodName = "getLocation")
    public void locationBegin(String data, JsCallback callback) {
        if (onJsInjectInteractionListener!=null){
            onJsInjectInteractionListener.locationBegin(callback);
        }else {
            callback.onCallback("native层未实现OnJsInjectInteractionListener接口");
        }
    }

    /**
     * 扫码接口
     */
    @JavascriptEnterInterface(methodName = "scan")
    public void scanQRCode(String data, JsCallback callback) {
        if (onJsInjectInteractionListener!=null){
            onJsInjectInteractionListener.scanQRCode(data,callback);
        }else {
            callback.onCallback("native层未实现OnJsInjectInteractionListener接口");
        }
    }

    /**
     * 保存到SharePreference
     *
     * @param data     用sharepreference保存
     * @param callback 向H5回调结果
     */
    @JavascriptEnterInterface(methodName = "setLocalStorage")
    public void setLocalStorage(String data, JsCallback callback) {
        // Null or empty data is answered with failed before any parsing.
        if (TextUtils.isEmpty(data)) {
            callback.onCallback("failed");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // Missing fields default to empty, so {"key":"token"} with no scope is stored under
            // "_token"; the value field is what gets stored.
            String key = jsonObject.optString("key", "");
            String scope = jsonObject.optString("scope", "");
            String secret = jsonObject.optString("value", "");
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(scope);
            stringBuffer.append("_");
            stringBuffer.append(key);
            String result = YspSharePreUtil.getInstance(enterWebView.getContext().
                    getApplicationContext()).setLocalStorage(stringBuffer.toString(), secret);
            callback.onCallback(result);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // Unparsable data is answered with the parser's exception message, not with failed.
            callback.onCallback(jsonException.getMessage());
        }
    }

    /**
     * 从SharePreference拿取对应的key值
     *
     * @param callback 向H5回调结果
     * @param data     JsonObject 包含key的值  传过来的数据
     *                 JSONObject {
     *                 "key":"after_save_rsa_private_key_and_public_key",
     *                 "scope":"ViewController"
     *                 }
     */
    @JavascriptEnterInterface(methodName = "getLocalStorage")
    public void getLocalStorage(String data, JsCallback callback) {
        // The reply is always a JSON object: status succeed plus value when a non-empty stored
        // value is found, otherwise status undefined.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject keyObject = new JSONObject(data);
                String keyStr = keyObject.optString("key", "");
                String scope = keyObject.optString("scope", "");
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(scope);
                stringBuffer.append("_");
                stringBuffer.append(keyStr);
                String result = YspSharePreUtil.getInstance(enterWebView.getContext().
                        getApplicationContext()).getLocalStorage(stringBuffer.toString());
                // An empty stored value counts as missing, so {"key":"a","scope":"b"} with nothing
                // stored under b_a replies {"status":"undefined"}.
                jsonObject.put("status", TextUtils.isEmpty(result) ? "undefined" : "succeed");
                if (!TextUtils.isEmpty(result)) {
                    jsonObject.put("value", result);
                }
            } else {
                jsonObject.put("status", "undefined");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } finally {
            // The reply is sent in finally, so a parse failure still gets one, for example {} when
            // data is not JSON.
            callback.onCallback(jsonObject.toString());
        }
    }

    /**
     * 移除SharePreference对应的值
     *
     * @param data     其中key和scope组成要移除的key
     * @param callback 向H5回调结果
     */
    @JavascriptEnterInterface(methodName = "removeLocalStorage")
    public void removeLocalStorage(String data, JsCallback callback) {
        // Uses the same key building and error replies as setLocalStorage; the reply is the
        // utility's remove result.
        if (TextUtils.isEmpty(data)) {
            callback.onCallback("failed");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String key = jsonObject.optString("key", "");
            String scope = jsonObject.optString("scope", "");
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(scope);
            stringBuffer.append("_");
            stringBuffer.append(key);
            String result = YspSharePreUtil.getInstance(enterWebView.getContext().
                    getApplicationContext()).removeLocalStorage(stringBuffer.toString());
            callback.onCallback(result);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            callback.onCallback(jsonException.getMessage());
        }
    }

    /**
     * Host-implemented handlers for requests that need device features; locationBegin gets no
     * request data.
     */
    public interface OnJsInjectInteractionListener{
        /**
         * 拍照相册选择
         */
        void getPicture(String data, JsCallback callback);

        /**
         * 回调H5获取地址位置等数据
         */
        void locationBegin(JsCallback callback);

        /**
         * 回调H5扫码的数据结果
         */
        void scanQRCode(String data, JsCallback callback);
    }
}
