/*
 * Unwraps the server's JSON envelope before Gson sees it. The whole body is read as text, checked
 * for an error status, and only its data member is handed to the adapter for the target type. An
 * error status becomes an ApiException carrying the server's code and message. A body that is not
 * a JSON object becomes a RuntimeException, and the body is closed on every path.
 */
package com.dravevo.core.net.converter;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.dravevo.core.net.ApiException;
import com.dravevo.core.net.ResponseStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * SDKResponseBodyConverter to handle SDK Server's message
 */
@SuppressWarnings({"UnstableApiUsage", "NullableProblems"})
final class SDKResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    SDKResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        try {
            // value.string() consumes the body, so the text is kept in a variable and parsed
            // twice: once for the status and once for the data member.
            String json = value.string();
            ResponseStatus status = gson.fromJson(json, ResponseStatus.class);
            if (status.isError()) {
                throw new ApiException(status.errorCode, status.message);
            }

            JSONObject dataJson;
            try {
                dataJson = new JSONObject(json);
                // When data is missing, the default "{}" stays, so the adapter reads an empty
                // object and does not fail on absent input.
                String stringJson = "{}";
                Object dataObj = dataJson.opt("data");
                if (null != dataObj) {
                    if (dataObj instanceof JSONObject) {
                        stringJson = dataObj.toString();
                    } else if (dataObj instanceof JSONArray) {
                        stringJson = dataObj.toString();
                    } else {
                        // wrap primitive data so the adapter always reads an object
                        JSONObject tempObj = new JSONObject();
                        try {
                            // For example, data 5 becomes {"value":5}, so the number or string
                            // reaches the target type through a field named value.
                            tempObj.put("value", dataObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stringJson = tempObj.toString();
                    }
                }

                MediaType contentType = value.contentType();
                // The charset comes from the Content-Type header, falling back to UTF-8 when there
                // is no header or no charset in it. The same charset is used both to encode and to
                // decode the extracted text.
                Charset charset = contentType != null ? contentType
                        .charset(Util.UTF_8) : Util.UTF_8;
                InputStream inputStream = new ByteArrayInputStream(stringJson.getBytes(charset == null ? Util.UTF_8 : charset));
                Reader reader = new InputStreamReader(inputStream, charset == null ? Util.UTF_8 : charset);
                JsonReader jsonReader = gson.newJsonReader(reader);
                return adapter.read(jsonReader);
            } catch (JSONException e) {
                // Reached when the body text is not a JSON object, for example a top-level array
                // or plain text.
                throw new RuntimeException("接口数据结构不正确");
            }
        } finally {
            // Closing in finally releases the connection even when an ApiException or
            // RuntimeException is thrown above.
            value.close();
        }
    }
}
