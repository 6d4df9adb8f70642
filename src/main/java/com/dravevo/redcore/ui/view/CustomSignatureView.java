package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature canvas: every finger stroke is added to one path, drawn in black over the view's
 * background; toolClearCanvas wipes it.
 */
public class CustomSignatureView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mLastX;
    private float mLastY;

    public CustomSignatureView(Context context) {
        this(context, null);
    }

    public CustomSignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 3 dp converted to pixels. At a density of 2, that is 6 px.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keeps a parent scroller from taking the stroke
                getParent().requestDisallowInterceptTouchEvent(true);
                mPath.moveTo(x, y);
                // a tap leaves a dot
                mPath.lineTo(x + 0.1f, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
                // smooths the stroke through the midpoints of the touch samples
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Curves end at midpoints, so this final line closes the stroke at the real
                // lift-off point.
                mPath.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel or extra pointers, are not consumed and do not
                // move mLastX or mLastY.
                return super.onTouchEvent(event);
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    /**
     * Removes everything drawn so far.
     */
    public void toolClearCanvas() {
        // All strokes share one path, so clearing is all-or-nothing. There is no way to remove a
        // single stroke.
        mPath.reset();
        invalidate();
    }
}
