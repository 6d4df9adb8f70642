/*
 * Shows an image from a local path or a network address in an ImageView through Glide, cropped to
 * fill the view.
 */
package com.dravevo.redcore.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 类描述：相册选择结果（本地图片路径）的显示工具。
 */
public class GalleryFinalTool {

    /**
     * 用 Glide 把本地路径（或网络地址）的图片按 centerCrop 显示到 imageView。
     */
    public static void displayImageGlide(Context context, String path, ImageView imageView) {
        // Glide ties the request to the given context; centerCrop scales the image to cover the
        // view and trims the overflow.
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions().centerCrop())
                .into(imageView);
    }
}
