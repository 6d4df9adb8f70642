/* Stand-in for previewlibrary (com.previewlibrary, not served by any registry): the preview screen GPreviewBuilder opens. */
package com.previewlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The plainest preview: the picture (the one at the builder's current index), whole screen, loaded
 * through the loader the app gave ZoomMediaLoader. Back closes it.
 */
public class GPreviewActivity extends Activity {

    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView picture = new ImageView(this);
        setContentView(picture);
        ZoomMediaLoader.getInstance().getLoader().displayImage(this, getIntent().getStringExtra(EXTRA_URL), picture);
    }
}
