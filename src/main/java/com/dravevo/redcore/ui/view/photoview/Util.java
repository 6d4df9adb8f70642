package com.dravevo.redcore.ui.view.photoview;

import android.widget.ImageView;

/**
 * Small checks shared by PhotoView and its attacher.
 */
final class Util {

    private Util() {
    }

    /**
     * A drawable with zero intrinsic width or height counts as no drawable, since there is no size
     * to fit or scale.
     */
    static boolean hasDrawable(ImageView imageView) {
        return imageView.getDrawable() != null
                && imageView.getDrawable().getIntrinsicWidth() > 0
                && imageView.getDrawable().getIntrinsicHeight() > 0;
    }

    /**
     * The zoom levels must be strictly increasing: minimum < medium < maximum.
     */
    static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
        if (minZoom <= 0 || minZoom >= midZoom || midZoom >= maxZoom) {
            throw new IllegalArgumentException("zoom levels must be 0 < minimum < medium < maximum");
        }
    }

    /**
     * MATRIX is the attacher's own working mode and can't be chosen by callers.
     */
    static boolean isSupportedScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.MATRIX) {
            throw new IllegalStateException("PhotoView does not support ScaleType.MATRIX");
        }
        // MATRIX throws instead of returning false; only null returns false.
        return scaleType != null;
    }

    static float clamp(float value, float min, float max) {
        // Example: clamp(5, 1, 3) is 3 and clamp(0, 1, 3) is 1. If min exceeds max, min wins.
        return Math.max(min, Math.min(max, value));
    }
}
