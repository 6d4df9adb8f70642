/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.support.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/** Glide loads that are skipped when the context's activity is already finishing or destroyed. */
public final class GlideLoadUtils {

    private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();

    private GlideLoadUtils() {
    }

    public static GlideLoadUtils getInstance() {
        return INSTANCE;
    }

    /** Loads the url (or file path) into the view; defaultImage (0 for none) shows while loading and on error. */
    public void glideLoad(Context context, String url, ImageView imageView, int defaultImage) {
        if (context == null || imageView == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        RequestOptions options = new RequestOptions();
        if (defaultImage != 0) {
            options = options.placeholder(defaultImage).error(defaultImage);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
