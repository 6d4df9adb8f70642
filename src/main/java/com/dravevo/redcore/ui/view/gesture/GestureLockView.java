/*
 * Draws a 3x3 grid of points that one finger joins into a pattern, and reports the joined points
 * as a digit string when the finger lifts. Touch events fill the ordered mSelected list and the
 * per-point mPointStates array. onDraw paints from both: rings and dots colored by state, lines
 * between the selected points in order, and a trailing line to the finger while drawing. Centers
 * and radius come from onSizeChanged, so touches only match points after layout. After a report
 * the caller may call showWrong, which turns the drawing red and schedules clear; the next
 * ACTION_DOWN also clears.
 */
package com.dravevo.redcore.ui.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture lock pattern. The points are numbered 0-8 row by row; a finished drawing is handed
 * to the listener as the string of the touched points in order (e.g. "0125"). Each point is drawn
 * in one of the states of {@link Constants}.
 */
public class GestureLockView extends View {

    /**
     * How long a wrong drawing stays red before the view clears itself.
     */
    private static final long WRONG_CLEAR_DELAY = 800;

    /**
     * Ring and dot colors for the normal, selected and wrong point states, picked in colorOf;
     * lines use the selected or the wrong one.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#C8C8C8");
    private static final int COLOR_SELECTED = Color.parseColor("#3F8CF4");
    private static final int COLOR_WRONG = Color.parseColor("#F4523F");

    /**
     * Receives each finished drawing; setOnGestureListener keeps one listener, and a null listener
     * means nothing is reported.
     */
    public interface OnGestureListener {
        /**
         * Called when the finger is lifted after touching at least one point.
         *
         * @param pattern the touched points in order, as digits 0-8
         */
        void onGestureFinished(String pattern);
    }

    /**
     * State of each point by index 0-8. selectPointAt skips any point not in the normal state, so
     * each point joins a pattern at most once.
     */
    private final int[] mPointStates = new int[9];
    /**
     * Point centers and the shared hit and ring radius, in view pixels, filled by onSizeChanged;
     * all zero before the first layout.
     */
    private final float[] mCenterX = new float[9];
    private final float[] mCenterY = new float[9];
    private float mRadius;

    private final List<Integer> mSelected = new ArrayList<>();
    private float mMoveX;
    private float mMoveY;
    private boolean mDrawing;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnGestureListener mListener;

    /**
     * One shared instance, so removeCallbacks can cancel the delayed clear that showWrong posts.
     */
    private final Runnable mClearRunnable = this::clear;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Widths are given in dp and scaled by density, e.g. 3dp is 9px at density 3; onDraw
        // switches the circle paint between stroke and fill for each circle.
        mCirclePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    /**
     * Shows the current drawing as wrong and clears it shortly after.
     */
    public void showWrong() {
        for (int index : mSelected) {
            mPointStates[index] = Constants.POINT_STATE_WRONG;
        }
        invalidate();
        // Drops any pending clear first, so repeated calls leave exactly one clear scheduled,
        // WRONG_CLEAR_DELAY ms after the last call.
        removeCallbacks(mClearRunnable);
        postDelayed(mClearRunnable, WRONG_CLEAR_DELAY);
    }

    /**
     * Removes the drawing; every point goes back to the normal state.
     */
    public void clear() {
        // Cancels a pending delayed clear, so a clear scheduled by showWrong cannot wipe a drawing
        // started later by ACTION_DOWN.
        removeCallbacks(mClearRunnable);
        mSelected.clear();
        mDrawing = false;
        for (int i = 0; i < mPointStates.length; i++) {
            mPointStates[i] = Constants.POINT_STATE_NORMAL;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square, on the shorter side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // A zero side would make the view vanish, so the larger side is used instead; e.g. 600 by
        // 0 becomes 600 by 600.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is the largest centered square; e.g. 300x400 gives cell 100, top 50, radius 25,
        // and point 4 at (150, 200).
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        mRadius = cell / 4;
        for (int i = 0; i < 9; i++) {
            mCenterX[i] = left + cell * (i % 3) + cell / 2;
            mCenterY[i] = top + cell * (i / 3) + cell / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean wrong = false;
        for (int i = 0; i < 9; i++) {
            int state = mPointStates[i];
            wrong |= state == Constants.POINT_STATE_WRONG;
            int color = colorOf(state);
            mCirclePaint.setColor(color);
            mCirclePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mCirclePaint);
            mCirclePaint.setStyle(Paint.Style.FILL);
            // Inner dot: a fifth of the radius for normal points, a third for selected or wrong
            // ones.
            canvas.drawCircle(mCenterX[i], mCenterY[i],
                    state == Constants.POINT_STATE_NORMAL ? mRadius / 5 : mRadius / 3, mCirclePaint);
        }
        if (mSelected.isEmpty()) {
            return;
        }
        mLinePaint.setColor(wrong ? COLOR_WRONG : COLOR_SELECTED);
        for (int i = 1; i < mSelected.size(); i++) {
            int from = mSelected.get(i - 1);
            int to = mSelected.get(i);
            canvas.drawLine(mCenterX[from], mCenterY[from], mCenterX[to], mCenterY[to], mLinePaint);
        }
        // The trailing line shows only while the finger is down; after ACTION_UP the finished
        // pattern stays on screen without it.
        if (mDrawing) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(mCenterX[last], mCenterY[last], mMoveX, mMoveY, mLinePaint);
        }
    }

    private static int colorOf(int state) {
        switch (state) {
            case Constants.POINT_STATE_SELECTED:
                return COLOR_SELECTED;
            case Constants.POINT_STATE_WRONG:
                return COLOR_WRONG;
            default:
                return COLOR_NORMAL;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mMoveX = event.getX();
        mMoveY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drawing starts over any wrong one still shown.
                clear();
                mDrawing = true;
                selectPointAt(mMoveX, mMoveY);
                // Keeps parents from intercepting the moves that follow, so a scrolling container
                // does not take the drawing away.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    selectPointAt(mMoveX, mMoveY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    // The selection stays on screen after lifting, until showWrong's delayed
                    // clear, an explicit clear or the next touch down. A gesture that hit no point
                    // reports nothing.
                    mDrawing = false;
                    if (!mSelected.isEmpty() && mListener != null) {
                        mListener.onGestureFinished(getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void selectPointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (mPointStates[i] != Constants.POINT_STATE_NORMAL) {
                continue;
            }
            float dx = x - mCenterX[i];
            float dy = y - mCenterY[i];
            // Squared distances avoid a square root; e.g. radius 25 accepts a touch 15 and 20 away
            // on the two axes (225 + 400 = 625).
            if (dx * dx + dy * dy <= mRadius * mRadius) {
                if (!mSelected.isEmpty()) {
                    // A point lying exactly between the last one and this one is passed through,
                    // so it is taken too (e.g. 0 -> 2 takes 1).
                    int last = mSelected.get(mSelected.size() - 1);
                    // An odd index sum has no whole middle index, so only even sums are checked;
                    // e.g. 0 and 8, 2 and 6, or 3 and 5 all give 4.
                    if ((last + i) % 2 == 0) {
                        int middle = (last + i) / 2;
                        // isBetween rejects an index midpoint that is not the grid midpoint, e.g.
                        // 0 and 4 give index 2, which does not lie between them. A middle point
                        // already selected is not taken again.
                        if (isBetween(last, middle, i)
                                && mPointStates[middle] == Constants.POINT_STATE_NORMAL) {
                            select(middle);
                        }
                    }
                }
                select(i);
                return;
            }
        }
    }

    /**
     * True when middle sits at the mean column and the mean row of from and to; e.g. 1 and 7 with
     * middle 4: columns 1 + 1 = 2 * 1, rows 0 + 2 = 2 * 1.
     */
    private static boolean isBetween(int from, int middle, int to) {
        return (from % 3 + to % 3) == 2 * (middle % 3) && (from / 3 + to / 3) == 2 * (middle / 3);
    }

    private void select(int index) {
        mPointStates[index] = Constants.POINT_STATE_SELECTED;
        mSelected.add(index);
    }

    /**
     * Each index is a single digit, so the string has one character per point, e.g. [6, 4, 2]
     * gives "642".
     */
    private String getPattern() {
        StringBuilder builder = new StringBuilder();
        for (int index : mSelected) {
            builder.append(index);
        }
        return builder.toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending delayed clear so it does not run after the view leaves the window.
        removeCallbacks(mClearRunnable);
        super.onDetachedFromWindow();
    }
}
