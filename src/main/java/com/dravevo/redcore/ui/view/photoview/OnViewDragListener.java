package com.dravevo.redcore.ui.view.photoview;

/**
 * Gives drag deltas only; a parent may already have intercepted the touch before the first call.
 */
public interface OnViewDragListener {
    /**
     * Callback for when the photo is experiencing a drag event. This cannot be used to check
     * if the user has started dragging, before this event the container can intercept the touch
     * event.
     *
     * @param dx The change of the coordinates in the x-direction
     * @param dy The change of the coordinates in the y-direction
     */
    void onDrag(float dx, float dy);
}
