/*
 * Retrofit converter factory that sends every request and response body type through one Gson
 * instance. Responses go through SDKResponseBodyConverter, which unwraps the server's status
 * envelope before Gson reads the data, and requests go through SDKRequestBodyConverter built from
 * the same adapter. Both methods return a converter for any type and never return null. A Retrofit
 * instance therefore consults no converter factory registered after this one for bodies.
 */
package com.dravevo.core.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * SDK converter factory
 */
public final class SDKConverterFactory extends Converter.Factory {

    public static SDKConverterFactory create() {
        return create(new Gson());
    }

    public static SDKConverterFactory create(Gson gson) {
        // A null Gson is rejected here, so the failure shows up when the factory is built and not
        // at the first network call.
        if (gson == null) throw new NullPointerException("gson == null");
        return new SDKConverterFactory(gson);
    }

    private final Gson gson;

    private SDKConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The Gson adapter comes from the declared body type, for example List<ContainerManifest>
        // for the manifest call, so the element types are read correctly after unwrapping.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new SDKResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new SDKRequestBodyConverter<>(gson, adapter);
    }
}
