package com.dravevo.redcore.ui.view.photoview;

import android.view.MotionEvent;

/**
 * e1 may be null, so implementations must check it before use. Return true to consume the fling.
 */
public interface OnSingleFlingListener {
    /**
     * Notified when a fling event occurs.
     *
     * @param e1        The first down motion event that started the fling. Null if not used!
     * @param e2        The move motion event that triggered the current onFling.
     * @param velocityX The velocity of this fling measured in pixels per second
     *                  along the x axis.
     * @param velocityY The velocity of this fling measured in pixels per second
     *                  along the y axis.
     * @return true if the event is consumed, false if the event continues propagation.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
