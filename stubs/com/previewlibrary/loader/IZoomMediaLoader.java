/* Stand-in for previewlibrary (com.previewlibrary, not served by any registry): only the members this app needs. */
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads a preview picture into an ImageView (the app supplies one backed by Glide). */
public interface IZoomMediaLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
