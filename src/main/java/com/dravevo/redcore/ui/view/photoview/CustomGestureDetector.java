/*
 * Converts a stream of touch events into drag, fling and scale callbacks on an OnGestureListener.
 * Each event goes first to a ScaleGestureDetector, which reports pinch factors. It then goes to
 * handleDrag, which follows one active pointer, starts a drag once that pointer has moved the
 * touch slop, and measures velocity on lift for a fling. isScaling lets the listener ignore drags
 * during a pinch, and reset releases the VelocityTracker at the end of each gesture.
 */
package com.dravevo.redcore.ui.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns raw touches into drag, fling and pinch callbacks for the attacher. Drags follow one
 * active pointer; when that finger lifts, another finger still down takes over without a jump.
 */
class CustomGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final OnGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Slop and minimum fling speed come scaled for the display, in pixels and pixels per second.
     */
    private final float mTouchSlop;
    private final float mMinimumVelocity;

    private VelocityTracker mVelocityTracker;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mIsDragging;

    CustomGestureDetector(Context context, OnGestureListener listener) {
        mListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Bad factors are not reported; returning false makes the scale detector keep
                // accumulating span change until a later event is handled.
                if (Float.isNaN(factor) || Float.isInfinite(factor) || factor <= 0) {
                    return false;
                }
                mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    boolean isDragging() {
        return mIsDragging;
    }

    boolean onTouchEvent(MotionEvent ev) {
        try {
            // The scale detector sees each event first, so isInProgress is already current when
            // handleDrag asks.
            mScaleDetector.onTouchEvent(ev);
            return handleDrag(ev);
        } catch (IllegalArgumentException e) {
            // A pointer index can go stale between events on some devices; drop that event.
            return true;
        }
    }

    private boolean handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                // A new tracker for each gesture; reset recycles it on up or cancel.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mIsDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                // Until a drag starts the last position stays at the down point, so the slop is
                // measured from there. E.g. with slop 16, a move of (10, 13), length about 16.4,
                // starts a drag, and that whole delta goes out as the first drag step.
                if (!mIsDragging) {
                    mIsDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    // During a pinch the position still advances, so the drag does not jump when
                    // the pinch ends.
                    if (!mScaleDetector.isInProgress()) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int upIndex = ev.getActionIndex();
                if (ev.getPointerId(upIndex) == mActivePointerId) {
                    // Another pointer takes over and the last position moves to it, so the next
                    // delta starts from that finger, not from the lifted one.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, the same units as the minimum fling
                    // velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity(mActivePointerId);
                    float vy = mVelocityTracker.getYVelocity(mActivePointerId);
                    // A fling needs at least the minimum speed on one axis; a slower lift ends the
                    // drag without one.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                        // Scroller coordinates run opposite to the image translation.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vx, -vy);
                    }
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    private void reset() {
        mActivePointerId = INVALID_POINTER_ID;
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
