package com.tallatix.im.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * Picture loader of the zoom preview (ZoomMediaLoader), backed by Glide. Not the banner loader
 * com.dravevo.redcore.tools.GlideImageLoader.
 */
public class GlideImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        // fitCenter scales the whole picture to fit inside the view, keeping its proportions, so
        // nothing is cropped.
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions().fitCenter())
                .into(imageView);
    }
}
