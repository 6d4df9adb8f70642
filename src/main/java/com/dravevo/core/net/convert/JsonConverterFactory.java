/*
 * Retrofit converter factory that claims only the JSONObject response type. Returning null for any
 * other type lets Retrofit ask the next registered factory.
 */
package com.dravevo.core.net.convert;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把响应体转成 org.json.JSONObject，其他返回类型交给 Retrofit 自带的转换器
 */
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    private JsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Exact match on JSONObject.class; a JSONArray or String return type falls through.
        if (type == JSONObject.class) {
            return new JsonResponseBodyConverter<JSONObject>();
        }
        return null;
    }
}
