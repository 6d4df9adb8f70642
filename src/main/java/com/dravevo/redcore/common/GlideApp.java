package com.dravevo.redcore.common;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide for the app, in place of the class Glide's annotation processor would generate
 * from CoreGlideModule. Glide 4.9's RequestBuilder carries the request options itself
 * (placeholder, error, apply), so the chains run on Glide's own RequestManager. The components of
 * CoreGlideModule (network loads through OkHttp) are registered on first use.
 */
public final class GlideApp {

    private static boolean sModuleApplied = false;

    private GlideApp() {
    }

    public static Glide get(Context context) {
        Glide glide = Glide.get(context);
        applyModule(context, glide);
        return glide;
    }

    public static RequestManager with(Context context) {
        get(context);
        return Glide.with(context);
    }

    public static RequestManager with(View view) {
        get(view.getContext());
        return Glide.with(view);
    }

    private static synchronized void applyModule(Context context, Glide glide) {
        if (!sModuleApplied) {
            // Set before registering, so registration is tried at most once per process, even when
            // it throws.
            sModuleApplied = true;
            new CoreGlideModule().registerComponents(context.getApplicationContext(), glide, glide.getRegistry());
        }
    }
}
