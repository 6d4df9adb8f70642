/*
 * Turns a Retrofit response body into the declared type after unwrapping an envelope. The whole
 * body is read as text and first checked as a ResponseStatus. If it is not an error, it is parsed
 * as a JSON object, and only its data field goes to the Gson TypeAdapter. Object or array data is
 * passed on as is, any other value is wrapped as a value field, and a missing data field becomes
 * an empty object. The body is closed whether conversion succeeds or throws.
 */
package com.dravevo.redcore.lib.net.converter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.dravevo.redcore.lib.net.ApiException;
import com.dravevo.redcore.lib.net.ResponseStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 描述： 转换接收的数据
 */

final class CoreResponseBodyConverter<T> implements Converter<ResponseBody, T>{
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    CoreResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        try {
            String json = value.string();
            Log.d("_ysp_response_string", json);
            ResponseStatus status = gson.fromJson(json, ResponseStatus.class);
            // When the status reports an error, conversion stops with ApiException carrying the
            // status code and message, before the data field is examined.
            if (status != null && status.isError()) throw new ApiException(status.errorCode, status.getMessage());
            JSONObject res = null;
            try {
                res = new JSONObject(json);
            } catch (JSONException e) {
                // Any body that cannot be parsed as a JSON object ends conversion with this
                // RuntimeException, and the parse cause is not kept.
                throw new RuntimeException("接口数据结构不正确");
            }
            Object data = res.opt("data");
            if (data != null) {
                // 解析 data 字段值 并统一转为json字符串
                if (data instanceof JSONObject || data instanceof JSONArray) {
                    json = data.toString();
                } else {
                    // For example, data 5 becomes {"value":5}, so a target type for plain values
                    // must read a field named value.
                    JSONObject finalData = new JSONObject();
                    try {
                        finalData.put("value", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    json = finalData.toString();

                }
            } else {
                // With no data field, the adapter still gets an empty object to read instead of
                // empty input.
                json = "{}";
            }
            MediaType contentType = value.contentType();
            // The charset comes from the response Content-Type and falls back to UTF-8. The
            // rebuilt JSON is encoded and decoded with that same charset, so both sides of the
            // round trip agree.
            Charset charset = contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(json.getBytes(charset == null ? Util.UTF_8 : charset));
            InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, charset == null ? Util.UTF_8 : charset);
            JsonReader jsonReader = gson.newJsonReader(inputStreamReader);
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
