package com.dravevo.redcore.ui.view.photoview;

/**
 * scaleFactor is relative to the current scale, not an absolute scale.
 */
public interface OnScaleChangedListener {
    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the relative change to scaling
     * @param focusX      focal point X position
     * @param focusY      focal point Y position
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
