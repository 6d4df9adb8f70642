/*
 * Adds zoom and pan to an AppCompatImageView by creating a PhotoViewAttacher in the constructor
 * and forwarding scale type, listeners, scale levels and display rect queries to it. The view
 * keeps MATRIX as its real scale type and leaves the image matrix to the attacher. The super
 * constructor can call setScaleType and the setImage methods before mAttacher is assigned, so
 * those overrides check for null. A scale type set during that time is held in mPendingScaleType
 * and passed on once the attacher exists.
 */
package com.dravevo.redcore.ui.view.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that can be pinched, double-tapped and dragged to zoom and pan. The work is done by
 * {@link PhotoViewAttacher}; the view itself always draws in MATRIX mode, while
 * {@link #getScaleType()} reports the scale type used to fit the image.
 * <p>
 * {@link #setOnClickListener(OnClickListener)} fires on a single tap (after the double-tap
 * timeout), since the attacher consumes all touches.
 */
public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher mAttacher;
    /**
     * Scale type requested during the super constructor; it is applied and cleared right after the
     * attacher is built.
     */
    private ScaleType mPendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAttacher = new PhotoViewAttacher(this);
        // Calls the super method, since this class's override would send the value to the attacher
        // instead of the view.
        super.setScaleType(ScaleType.MATRIX);
        if (mPendingScaleType != null) {
            mAttacher.setScaleType(mPendingScaleType);
            mPendingScaleType = null;
        }
    }

    public PhotoViewAttacher getAttacher() {
        return mAttacher;
    }

    @Override
    public ScaleType getScaleType() {
        // Falls back to the view's own value while the super constructor is still running.
        return mAttacher == null ? super.getScaleType() : mAttacher.getScaleType();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The super constructor applies android:scaleType before the attacher exists.
        if (mAttacher == null) {
            mPendingScaleType = scaleType;
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Click and long click go to the attacher's gesture detector, because the attacher is the
        // view's touch listener and consumes every touch.
        mAttacher.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        mAttacher.setOnLongClickListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new drawable is refitted through update, which also drops the current zoom and stops a
        // fling. During the super constructor there is no attacher yet, and the attacher's
        // constructor fits the image itself.
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        mAttacher.setOnOutsidePhotoTapListener(listener);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        mAttacher.setOnViewDragListener(listener);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mAttacher.setOnMatrixChangeListener(listener);
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        mAttacher.setOnScaleChangeListener(listener);
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        mAttacher.setOnSingleFlingListener(listener);
    }

    public boolean isZoomable() {
        return mAttacher.isZoomable();
    }

    public void setZoomable(boolean zoomable) {
        mAttacher.setZoomable(zoomable);
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    /**
     * Applies the new scale at once, around the content center.
     */
    public void setScale(float scale) {
        mAttacher.setScale(scale, false);
    }

    public void setScale(float scale, boolean animate) {
        mAttacher.setScale(scale, animate);
    }

    public float getMinimumScale() {
        return mAttacher.getMinimumScale();
    }

    public float getMediumScale() {
        return mAttacher.getMediumScale();
    }

    public float getMaximumScale() {
        return mAttacher.getMaximumScale();
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        mAttacher.setScaleLevels(minimumScale, mediumScale, maximumScale);
    }

    public RectF getDisplayRect() {
        return mAttacher.getDisplayRect();
    }
}
