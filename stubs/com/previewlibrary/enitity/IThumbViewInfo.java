/* Stand-in for previewlibrary (com.previewlibrary, not served by any registry): only the members this app needs. */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/** One picture to preview: its address and where its thumbnail sits on screen. */
public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    Rect getBounds();
}
