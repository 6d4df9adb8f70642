/*
 * Holds one bridge message with its callback id, response id, response data, params and handler
 * name, all as strings. toObject and toArrayList build instances from a JSON object or a JSON
 * array of objects, leaving absent keys null. toJson writes an instance back out, nesting params
 * and responseData as JSON objects when they parse as objects.
 */
package com.dravevo.core.common.bridge.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 通信协议的数据结构体
 */
public class EnterBridgeMessage {
    /**
     * These are the key names read by toObject and toArrayList; toJson writes the same keys as
     * literals.
     */
    private static final String CALLBACK_ID_STR = "callbackId";
    private static final String RESPONSE_ID_STR = "responseId";
    private static final String RESPONSE_DATA_STR = "responseData";
    private static final String HANDLER_NAME_STR = "handlerName";
    private static final String PARAMS_STR = "params";

    /**
     * js调用传过来的标识，拿到该标识之后才行回
     * JsCallback.onCallback方法的调用
     */
    private String callbackId;

    /**
     * H5的回调标识
     */
    private String responseId;

    /**
     * 回调数据
     */
    private String responseData;

    /**
     * 参数
     */
    private String params;

    /**
     * 方法的标识
     */
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * Re-serialises a JSON object string, or falls back to a quoted string literal. toJson calls
     * it only after isJson has parsed the same text, so the fallback is not reached there.
     */
    private String toJsonObjectString(String json) {
        try {
            return new JSONObject(json).toString();
        } catch (JSONException e) {
            return JSONObject.quote(json);
        }
    }

    /**
     * True only for non-empty text that parses as a JSON object; a JSON array or plain text gives
     * false, so toJson quotes it instead.
     */
    private boolean isJson(String json) {
        if (TextUtils.isEmpty(json)) return false;
        try {
            JSONObject jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param messageJson message对象转为json字符串传过来的数据,该参数必须只能是message对象
     */
    public static EnterBridgeMessage toObject(String messageJson) {
        EnterBridgeMessage enterBridgeMessage = new EnterBridgeMessage();
        try {
            // If parsing fails here or on a later key, the fields not yet set stay null and the
            // object is still returned.
            JSONObject jsonObject = new JSONObject(messageJson);
            enterBridgeMessage.setHandlerName(jsonObject.has(HANDLER_NAME_STR) ? jsonObject.getString(HANDLER_NAME_STR) : null);
            enterBridgeMessage.setCallbackId(jsonObject.has(CALLBACK_ID_STR) ? jsonObject.getString(CALLBACK_ID_STR) : null);
            enterBridgeMessage.setResponseData(jsonObject.has(RESPONSE_DATA_STR) ? jsonObject.getString(RESPONSE_DATA_STR) : null);
            enterBridgeMessage.setResponseId(jsonObject.has(RESPONSE_ID_STR) ? jsonObject.getString(RESPONSE_ID_STR) : null);
            enterBridgeMessage.setParams(jsonObject.has(PARAMS_STR) ? jsonObject.getString(PARAMS_STR) : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return enterBridgeMessage;
    }

    /**
     * @param messageListJson message对象集合转为json字符串传过来的数据
     *                        ，该参数必须只能是messageList数组对象
     */
    public static List<EnterBridgeMessage> toArrayList(String messageListJson) {
        List<EnterBridgeMessage> enterBridgeMessages = new ArrayList<EnterBridgeMessage>();
        try {
            // Elements are parsed in order; if one fails, the earlier ones stay in the returned
            // list and the rest are dropped.
            JSONArray jsonArray = new JSONArray(messageListJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                EnterBridgeMessage enterBridgeMessage = new EnterBridgeMessage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                enterBridgeMessage.setHandlerName(jsonObject.has(HANDLER_NAME_STR) ? jsonObject.getString(HANDLER_NAME_STR) : null);
                enterBridgeMessage.setCallbackId(jsonObject.has(CALLBACK_ID_STR) ? jsonObject.getString(CALLBACK_ID_STR) : null);
                enterBridgeMessage.setResponseData(jsonObject.has(RESPONSE_DATA_STR) ? jsonObject.getString(RESPONSE_DATA_STR) : null);
                enterBridgeMessage.setResponseId(jsonObject.has(RESPONSE_ID_STR) ? jsonObject.getString(RESPONSE_ID_STR) : null);
                enterBridgeMessage.setParams(jsonObject.has(PARAMS_STR) ? jsonObject.getString(PARAMS_STR) : null);
                enterBridgeMessages.add(enterBridgeMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return enterBridgeMessages;
    }

    public String toJson() {
        StringBuffer buffer = new StringBuffer();
        // callbackId and handlerName are always written, and a null value becomes the text "null".
        // For example, callbackId cb1, params {"a":1}, responseData ok, with null handlerName and
        // responseId, gives
        // {"callbackId":"cb1","params":{"a":1},"responseData":"ok","handlerName":"null","responseId":""}.
        buffer.append("{\"callbackId\":");
        buffer.append(JSONObject.quote(String.valueOf(getCallbackId())) + ",");
        // When params is null or empty it is left out; otherwise its trailing comma is always
        // followed by the handlerName entry.
        if (isJson(getParams())) {
            buffer.append("\"params\":" + toJsonObjectString(getParams()) + ",");
        } else if (!TextUtils.isEmpty(getParams())) {
            buffer.append("\"params\":" + JSONObject.quote(getParams()) + ",");
        }
        if (isJson(getResponseData())) {
            buffer.append("\"responseData\":" + toJsonObjectString(getResponseData()) + ",");
        } else if (!TextUtils.isEmpty(getResponseData())) {
            buffer.append("\"responseData\":" + JSONObject.quote(getResponseData()) + ",");
        }
        buffer.append("\"handlerName\":" + JSONObject.quote(String.valueOf(getHandlerName())) + ",");
        // A null or empty responseId is written as an empty string, so the key is always present.
        buffer.append("\"responseId\":" + JSONObject.quote(TextUtils.isEmpty(getResponseId()) ? "" : getResponseId()) + "}");
        return buffer.toString();
    }
}
