/*
 * Glide app module that loads every GlideUrl as an InputStream through OkHttp, using one client
 * with 30-second connect, write and read timeouts. registerComponents builds the client and
 * installs a loader factory, and that factory hands the same client to each OkHttpUrlLoader it
 * creates.
 */
package com.dravevo.redcore.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CoreGlideModule extends AppGlideModule {

    private OkHttpClient mOkHttpClient;

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The client is created once per module instance and reused if registerComponents runs
        // again.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();
        }
        // replace rather than append removes Glide's default GlideUrl loaders, so these loads go
        // only through this OkHttp client.
        registry.replace(GlideUrl.class, InputStream.class, new GlideOkHttpLoader(mOkHttpClient));
    }

    private static class GlideOkHttpLoader implements ModelLoaderFactory<GlideUrl, InputStream> {

        private OkHttpClient mOkHttpClient;

        GlideOkHttpLoader(OkHttpClient okHttpClient) {
            this.mOkHttpClient = okHttpClient;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(mOkHttpClient);
        }

        /**
         * Nothing is released here, and the shared client is left as it is when the factory is
         * torn down.
         */
        @Override
        public void teardown() {
        }
    }

}
