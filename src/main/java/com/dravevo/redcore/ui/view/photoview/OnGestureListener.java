/*
 * Package-private callback for drag, fling and scale gestures, given deltas, velocities or a focal
 * point.
 */
package com.dravevo.redcore.ui.view.photoview;

interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                        float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
