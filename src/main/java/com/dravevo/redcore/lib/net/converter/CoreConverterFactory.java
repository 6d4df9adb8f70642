/*
 * Supplies Retrofit with Gson-backed converters. For each request or response type it looks up a
 * Gson TypeAdapter. It passes that adapter, together with the shared Gson, to
 * CoreRequestBodyConverter or CoreResponseBodyConverter. The no-argument create builds a fresh
 * default Gson, while the other create rejects null, so every converter it hands out holds a
 * non-null Gson.
 */
package com.dravevo.redcore.lib.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class CoreConverterFactory extends Converter.Factory{

    /**
     * Create an instance by using a default {@link Gson} instance for conversion.
     */
    public static CoreConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static CoreConverterFactory create(Gson gson) {
        // Rejecting null here makes a missing Gson fail when the factory is built rather than when
        // the first body is converted.
        if (gson == null) throw new NullPointerException("gson == null");
        return new CoreConverterFactory(gson);
    }

    private final Gson gson;

    private CoreConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The adapter is resolved once, when Retrofit asks for a converter, and the returned
        // converter keeps it for every body it converts.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CoreResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CoreRequestBodyConverter<>(gson, adapter);
    }


}
