/*
 * Adds pinch, double-tap, drag and fling zoom to an ImageView by driving its image matrix. The
 * constructor registers itself as the view's touch and layout listener and sets up two detectors.
 * A GestureDetector handles taps, long press and single fling, and a CustomGestureDetector calls
 * back onDrag, onScale and onFling. Each change goes into mSuppMatrix; checkMatrixBounds then
 * shifts it so the image stays aligned or covers the view, and setImageViewMatrix shows base
 * followed by user matrix. update and size changes rebuild the base matrix and drop the user zoom,
 * while animated zooms and flings run as Runnables posted to the view.
 */
package com.dravevo.redcore.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Zoom and pan for an ImageView in MATRIX mode.
 * <p>
 * The shown matrix is the base matrix (the drawable fitted by the scale type) followed by the
 * user matrix (pinch, double tap, drag, fling). A single tap goes to the click listener and the
 * tap listeners; a double tap steps through the minimum, medium and maximum scales.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, OnGestureListener {

    /**
     * Default double-tap steps: fitted, medium and maximum zoom, relative to the fitted image.
     */
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    /**
     * Length of animated zooms in milliseconds, matched against System.currentTimeMillis.
     */
    private static final int ZOOM_DURATION = 200;
    /**
     * How far a pinch may go past the limits before the image springs back on release.
     */
    private static final float OVER_SCALE = 1.25f;

    /**
     * Which view edges the image reaches on one axis, set by checkMatrixBounds and read by onDrag.
     * START means the left or top edge, END the right or bottom edge, BOTH that this side of the
     * image fits inside the view, and NONE that neither edge is reached.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_START = 0;
    private static final int EDGE_END = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private final CustomGestureDetector mScaleDragDetector;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * The base matrix fits the drawable per scale type, the supp matrix holds user zoom and pan,
     * and the draw matrix is a reused buffer for their product.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * A single reused rect returned by getDisplayRect and handed to the matrix listener, so its
     * values change with the next call; keep a copy to hold on to them.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private boolean mZoomEnabled = true;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private int mHorizontalEdge = EDGE_BOTH;
    private int mVerticalEdge = EDGE_BOTH;
    private FlingRunnable mCurrentFling;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnOutsidePhotoTapListener mOutsidePhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private OnViewDragListener mViewDragListener;
    private OnMatrixChangedListener mMatrixChangeListener;
    private OnScaleChangedListener mScaleChangeListener;
    private OnSingleFlingListener mSingleFlingListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // Takes the view's single touch listener slot, so another touch listener set on the view
        // replaces this one.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDragDetector = new CustomGestureDetector(imageView.getContext(), this);
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapZoom(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onLongClick(mImageView);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A single fling reaches its listener only when the zoom is at or below the
                // minimum; when zoomed in, CustomGestureDetector's fling pans the image instead.
                return mSingleFlingListener != null
                        && getScale() <= mMinScale
                        && mSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
        // Fits any drawable already set; with no drawable or a zero size the base matrix stays
        // identity until a later update or layout change.
        update();
    }

    // ------------------------------------------------------------------ listeners and settings

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        mOutsidePhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setOnViewDragListener(OnViewDragListener listener) {
        mViewDragListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        mScaleChangeListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        mSingleFlingListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // An unchanged type, or one that Util.isSupportedScaleType refuses, changes nothing; a new
        // type refits the image and drops the zoom.
        if (Util.isSupportedScaleType(scaleType) && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    public boolean isZoomable() {
        return mZoomEnabled;
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        // Because of the refit, turning zoom on or off also resets the image to its fitted state.
        update();
    }

    public float getMinimumScale() {
        return mMinScale;
    }

    public float getMediumScale() {
        return mMidScale;
    }

    public float getMaximumScale() {
        return mMaxScale;
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        Util.checkZoomLevels(minimumScale, mediumScale, maximumScale);
        mMinScale = minimumScale;
        mMidScale = mediumScale;
        mMaxScale = maximumScale;
        // Puts the current zoom back inside the new limits at once, around the content center;
        // setScale also resets any pan.
        setScale(Util.clamp(getScale(), mMinScale, mMaxScale), false);
    }

    /**
     * The user zoom on top of the fitted image; 1 means as fitted by the scale type.
     */
    public float getScale() {
        // Only uniform scales and translations go into mSuppMatrix, so its x scale is the zoom;
        // e.g. after one double tap from 1 it reads 1.75 with the defaults.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, contentWidth() / 2f, contentHeight() / 2f, animate);
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        float target = Util.clamp(scale, mMinScale, mMaxScale);
        if (animate) {
            // The animation starts from the current scale and eases to the limited target.
            mImageView.post(new AnimatedZoomRunnable(getScale(), target, focalX, focalY));
        } else {
            // setScale replaces the whole user matrix, so any earlier pan is lost; the bounds
            // check then realigns the image.
            mSuppMatrix.setScale(target, target, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Where the drawable is shown, in the view's content coordinates, or null without a drawable.
     */
    public RectF getDisplayRect() {
        // Bounds are corrected first, so the rect shows where the image will be kept.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * Refits the drawable to the view and drops any zoom; called when the drawable or the view
     * size changes.
     */
    public void update() {
        // A fling still running would keep translating after the refit, so it is stopped first.
        cancelFling();
        updateBaseMatrix(mImageView.getDrawable());
    }

    // ------------------------------------------------------------------ touch handling

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean hasDrawable = Util.hasDrawable((ImageView) v);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Parents may not intercept at the start of a gesture; onDrag hands the gesture
                // back when the image sits at an edge. A new touch also stops a running fling.
                requestParentIntercept(false);
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch that went past the limits springs back to the nearest limit.
                if (hasDrawable) {
                    RectF rect = getDisplayRect();
                    float scale = getScale();
                    // E.g. with maximum 3, a pinch released at 3.5 animates back to 3 around the
                    // image center; a release inside the limits does nothing here.
                    if (rect != null && (scale < mMinScale || scale > mMaxScale)) {
                        float target = scale < mMinScale ? mMinScale : mMaxScale;
                        v.post(new AnimatedZoomRunnable(scale, target, rect.centerX(), rect.centerY()));
                    }
                }
                break;
            default:
                break;
        }
        if (mZoomEnabled && hasDrawable) {
            // With zoom off or no drawable, drags, pinches and flings are not tracked.
            mScaleDragDetector.onTouchEvent(ev);
        }
        // Taps are recognised even before the image is loaded, so a click still works then.
        mGestureDetector.onTouchEvent(ev);
        // Every touch is consumed, which is why clicks have to come through the gesture detector.
        return true;
    }

    private void onSingleTap(float x, float y) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(mImageView);
        }
        // The image matrix works inside the padding, so the tap is shifted into content
        // coordinates for the photo hit test.
        float contentX = x - mImageView.getPaddingLeft();
        float contentY = y - mImageView.getPaddingTop();
        if (mViewTapListener != null && mImageView.getWidth() > 0 && mImageView.getHeight() > 0) {
            // View taps are given as fractions of the whole view, padding included; e.g. x 150 in
            // a 300 wide view gives 0.5.
            mViewTapListener.onViewTap(mImageView, x / mImageView.getWidth(), y / mImageView.getHeight());
        }
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        if (rect.contains(contentX, contentY)) {
            if (mPhotoTapListener != null) {
                // Fractions of the displayed image; e.g. rect left 100 and width 400 with content
                // x 300 gives 0.5.
                mPhotoTapListener.onPhotoTap(mImageView,
                        (contentX - rect.left) / rect.width(), (contentY - rect.top) / rect.height());
            }
        } else if (mOutsidePhotoTapListener != null) {
            mOutsidePhotoTapListener.onOutsidePhotoTap(mImageView);
        }
    }

    private void onDoubleTapZoom(float x, float y) {
        if (!mZoomEnabled || !Util.hasDrawable(mImageView)) {
            return;
        }
        float scale = getScale();
        float contentX = x - mImageView.getPaddingLeft();
        float contentY = y - mImageView.getPaddingTop();
        // Steps through the levels: with the defaults 1 goes to 1.75, then 3, then back to 1. A
        // scale between steps goes to the next higher step, and one at or above the maximum goes
        // to the minimum; the tap point stays fixed while zooming.
        if (scale < mMidScale) {
            setScale(mMidScale, contentX, contentY, true);
        } else if (scale < mMaxScale) {
            setScale(mMaxScale, contentX, contentY, true);
        } else {
            setScale(mMinScale, contentX, contentY, true);
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags that arrive during a pinch are ignored, so the two do not fight over the
        // translation.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        if (mViewDragListener != null) {
            mViewDragListener.onDrag(dx, dy);
        }
        mSuppMatrix.postTranslate(dx, dy);
        // The bounds check may take back part of the move, e.g. when the drag pushes past an edge.
        checkAndDisplayMatrix();
        // At an edge (or not zoomed in) a parent such as a ViewPager may take the gesture over.
        boolean atHorizontalEdge = mHorizontalEdge == EDGE_BOTH
                || (mHorizontalEdge == EDGE_START && dx >= 1f)
                || (mHorizontalEdge == EDGE_END && dx <= -1f);
        boolean atVerticalEdge = (mVerticalEdge == EDGE_START && dy >= 1f)
                || (mVerticalEdge == EDGE_END && dy <= -1f);
        // Passing true lets the parent intercept the rest of the gesture; e.g. with the image's
        // left edge at the view's left, a drag right with dx 5 hands over, while a drag left keeps
        // panning.
        requestParentIntercept(atHorizontalEdge || atVerticalEdge);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Velocities arrive already negated for the scroller and are truncated to ints; a fling
        // with no room to move is never posted.
        mCurrentFling = new FlingRunnable();
        if (mCurrentFling.start((int) velocityX, (int) velocityY)) {
            mImageView.postOnAnimation(mCurrentFling);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // A pinch may overshoot the limits by OVER_SCALE, e.g. limits 1 and 3 allow 0.8 to 3.75;
        // onTouch springs back on release.
        float newScale = Util.clamp(scale * scaleFactor, mMinScale / OVER_SCALE, mMaxScale * OVER_SCALE);
        // A relative factor keeps the result on the limited scale; e.g. scale 3.6 times 1.1 is
        // 3.96, limited to 3.75, so the factor is about 1.042. At a limit the factor is 1 and
        // nothing changes.
        float factor = newScale / scale;
        if (factor == 1f) {
            return;
        }
        focusX -= mImageView.getPaddingLeft();
        focusY -= mImageView.getPaddingTop();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
        if (mScaleChangeListener != null) {
            // The listener gets the factor actually applied and the focus in content coordinates.
            mScaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in size refits, and that refit also resets the user zoom; a move without
        // resizing keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix(mImageView.getDrawable());
        }
    }

    private void requestParentIntercept(boolean allowParent) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            // allowParent is inverted into the disallow flag the framework takes.
            parent.requestDisallowInterceptTouchEvent(!allowParent);
        }
    }

    // ------------------------------------------------------------------ matrices

    private int contentWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int contentHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        // Base first, then the user matrix, so zoom and pan act in content coordinates on the
        // already fitted image.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the matrix into content coordinates.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void updateBaseMatrix(Drawable drawable) {
        mBaseMatrix.reset();
        float viewWidth = contentWidth();
        float viewHeight = contentHeight();
        // With no drawable, an empty content area or a drawable without intrinsic size, the base
        // stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            float widthRatio = viewWidth / width;
            float heightRatio = viewHeight / height;
            switch (mScaleType) {
                case CENTER:
                    // No scaling, only centering; e.g. a 600 wide image in a 400 wide view moves
                    // left by 100.
                    mBaseMatrix.postTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
                    break;
                case CENTER_CROP:
                    // The larger ratio fills the view; e.g. view 400x400 and image 800x400 give
                    // ratios 0.5 and 1, so scale 1 and a shift left of 200.
                    centerScaled(Math.max(widthRatio, heightRatio), width, height, viewWidth, viewHeight);
                    break;
                case CENTER_INSIDE:
                    // Never enlarges: a 200x100 image in a 400x400 view keeps scale 1 and is
                    // centered.
                    centerScaled(Math.min(1f, Math.min(widthRatio, heightRatio)), width, height, viewWidth, viewHeight);
                    break;
                default:
                    RectF src = new RectF(0, 0, width, height);
                    RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                    // Other types map the image rectangle onto the view through the matching
                    // ScaleToFit.
                    mBaseMatrix.setRectToRect(src, dst, toScaleToFit(mScaleType));
                    break;
            }
        }
        // Any user zoom and pan is dropped whenever the base matrix is rebuilt.
        mSuppMatrix.reset();
        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private void centerScaled(float scale, float width, float height, float viewWidth, float viewHeight) {
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
    }

    /**
     * FIT_START, FIT_END and FIT_XY each have their own mode; every other type, FIT_CENTER
     * included, centers.
     */
    private static Matrix.ScaleToFit toScaleToFit(ImageView.ScaleType scaleType) {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    private void checkAndDisplayMatrix() {
        // Without a drawable the bounds check returns false and nothing is pushed to the view.
        if (checkMatrixBounds()) {
            setImageViewMatrix(getDrawMatrix());
        }
    }

    private void setImageViewMatrix(Matrix matrix) {
        mImageView.setImageMatrix(matrix);
        if (mMatrixChangeListener != null) {
            RectF rect = getDisplayRect(matrix);
            if (rect != null) {
                mMatrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    /**
     * Keeps the image on screen: a side smaller than the view is aligned as the scale type says,
     * a larger side may not leave a gap at either edge. Also records which edges are reached.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float viewWidth = contentWidth();
        float viewHeight = contentHeight();
        float deltaX;
        float deltaY;
        // A side that fits is aligned and reports both edges; e.g. height 600 in an 800 view with
        // top 0 under FIT_CENTER moves down 100.
        if (rect.height() <= viewHeight) {
            deltaY = alignedOffset(rect.top, rect.height(), viewHeight);
            mVerticalEdge = EDGE_BOTH;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
            mVerticalEdge = EDGE_START;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
            mVerticalEdge = EDGE_END;
        } else {
            deltaY = 0;
            // With no gap, an edge counts as reached only when it lies exactly on the view edge;
            // otherwise neither edge is reached.
            mVerticalEdge = rect.top == 0 ? EDGE_START : rect.bottom == viewHeight ? EDGE_END : EDGE_NONE;
        }
        if (rect.width() <= viewWidth) {
            deltaX = alignedOffset(rect.left, rect.width(), viewWidth);
            mHorizontalEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            mHorizontalEdge = EDGE_START;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mHorizontalEdge = EDGE_END;
        } else {
            deltaX = 0;
            mHorizontalEdge = rect.left == 0 ? EDGE_START : rect.right == viewWidth ? EDGE_END : EDGE_NONE;
        }
        // The correction is posted after the user changes, so it shifts the image in content
        // coordinates.
        mSuppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    /**
     * Offset that moves a fitting side to the start, the end or the center, per scale type; e.g.
     * FIT_END with size 600 in 800 starting at 0 gives 200.
     */
    private float alignedOffset(float start, float size, float viewSize) {
        switch (mScaleType) {
            case FIT_START:
                return -start;
            case FIT_END:
                return viewSize - size - start;
            default:
                return (viewSize - size) / 2f - start;
        }
    }

    private void cancelFling() {
        if (mCurrentFling != null) {
            mCurrentFling.cancel();
            mCurrentFling = null;
        }
    }

    // ------------------------------------------------------------------ animations

    /**
     * Eases the user zoom from one scale to another around a fixed point.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float mFromScale;
        private final float mToScale;
        private final float mFocalX;
        private final float mFocalY;
        /**
         * Taken at construction, so any delay before the first run counts toward ZOOM_DURATION.
         */
        private final long mStartTime = System.currentTimeMillis();

        AnimatedZoomRunnable(float fromScale, float toScale, float focalX, float focalY) {
            mFromScale = fromScale;
            mToScale = toScale;
            mFocalX = focalX;
            mFocalY = focalY;
        }

        @Override
        public void run() {
            // t runs from 0 to 1 and is capped at 1, so the last frame lands exactly on mToScale.
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            float scale = mFromScale + (mToScale - mFromScale) * mInterpolator.getInterpolation(t);
            // postScale multiplies, so the step is the ratio to the current scale; e.g. from 1 to
            // 3 at eased 0.5 the wanted scale is 2, and at a current 1.5 the factor is about
            // 1.333.
            float factor = scale / getScale();
            mSuppMatrix.postScale(factor, factor, mFocalX, mFocalY);
            checkAndDisplayMatrix();
            if (mScaleChangeListener != null) {
                mScaleChangeListener.onScaleChange(factor, mFocalX, mFocalY);
            }
            if (t < 1f) {
                // Re-posts itself every frame until the duration has passed.
                mImageView.postOnAnimation(this);
            }
        }
    }

    /**
     * Keeps a zoomed image moving after a fling, within the bounds of the image.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller = new OverScroller(mImageView.getContext());
        private int mCurrentX;
        private int mCurrentY;

        boolean start(int velocityX, int velocityY) {
            // Scroll range per axis: e.g. width 1000 in a 400 view with left at -300 gives start
            // 300 and range 0 to 600. A side that fits gets a range of just its start, so it does
            // not move.
            RectF rect = getDisplayRect();
            if (rect == null) {
                return false;
            }
            int viewWidth = contentWidth();
            int viewHeight = contentHeight();
            // Scroll position = how far the image's top-left lies outside the view.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int maxX = rect.width() > viewWidth ? Math.round(rect.width() - viewWidth) : startX;
            int minX = rect.width() > viewWidth ? 0 : startX;
            int maxY = rect.height() > viewHeight ? Math.round(rect.height() - viewHeight) : startY;
            int minY = rect.height() > viewHeight ? 0 : startY;
            // With no room on either axis there is nothing to fling, and the runnable is not
            // posted.
            if (minX == maxX && minY == maxY) {
                return false;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            return true;
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        @Override
        public void run() {
            // A finished or cancelled scroller ends the loop, because the runnable is then not
            // posted again.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            // A larger scroll position moves the image toward the top left, so the translation is
            // old minus new.
            mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
            checkAndDisplayMatrix();
            mCurrentX = newX;
            mCurrentY = newY;
            mImageView.postOnAnimation(this);
        }
    }
}
