/*
 * Draws the scan window: a thin white outline, an L-shaped accent in each corner, and a tinted
 * line image that sweeps from top to bottom every three seconds while scanning. A repeating
 * ValueAnimator supplies the line's vertical fraction and redraws only the line's area on each
 * step. Decoding is delegated to an IDecoder, QrcodeDecoder unless another is set, and the outcome
 * is wrapped in a ScanResult.
 */
package com.dravevo.redcore.qr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.Result;
import com.dravevo.redcore.qr.code.R;
import com.dravevo.redcore.qr.codec.IDecoder;
import com.dravevo.redcore.qr.codec.QrcodeDecoder;
import com.dravevo.redcore.qr.codec.ScanResult;
import com.dravevo.redcore.qr.utils.DisplayUtils;

public class QrcodeFinderView extends View implements IFinderView {
    private IDecoder mDecoder;

    /**
     * Sizes in pixels, converted from 5, 16 and 4 dp. mCornerHeight is both the thickness of each
     * corner bar and the inset of the scanner line's area.
     */
    private int mScannerLineHeight;
    private int mCornerWidht;
    private int mCornerHeight;
    private int mConnerColor;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mCornerRect = new Rect();
    private Rect mScannerLineDrawRange = new Rect();

    private boolean isDrawScannerLine = true;
    private ValueAnimator mScannerLineAnim;
    private Drawable mScannerLineDrawable;
    /**
     * Fraction from 0 to 1 of the line's travel down its area, updated by the animator.
     */
    private float mScannerLineTopScale;

    public QrcodeFinderView(Context context) {
        this(context, null);
    }

    public QrcodeFinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScannerLineHeight = DisplayUtils.dp2px(context, 5);
        mCornerWidht = DisplayUtils.dp2px(context, 16);
        mCornerHeight = DisplayUtils.dp2px(context, 4);
        mConnerColor = Color.parseColor("#527efb");
        mScannerLineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_scanner_line);
        if (mScannerLineDrawable != null) {
            Drawable wrap = DrawableCompat.wrap(mScannerLineDrawable);
            DrawableCompat.setTintList(wrap, ColorStateList.valueOf(mConnerColor));
        }
        // Runs from 0 to 1 over 3000 ms and repeats forever. Each update stores the fraction and
        // redraws only the rectangle that drawScannerLine sets on every draw.
        mScannerLineAnim = ValueAnimator.ofFloat(0, 1);
        mScannerLineAnim.setDuration(3000);
        mScannerLineAnim.setRepeatCount(ValueAnimator.INFINITE);
        mScannerLineAnim.addUpdateListener(animation -> {
            mScannerLineTopScale = ((float) animation.getAnimatedValue());
            invalidate(mScannerLineDrawRange);
        });

        mDecoder = new QrcodeDecoder();
    }

    @Override
    public void setDecoder(IDecoder decoder) {
        // A null decoder is ignored and the current one is kept.
        if (decoder != null) {
            mDecoder = decoder;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in this order so the corners cover the outline and the line is painted last.
        drawOutline(canvas);
        drawCorners(canvas);
        if (isDrawScannerLine) {
            drawScannerLine(canvas);
        }
    }

    private void drawOutline(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        // Each group of four numbers is one segment: the top, bottom, left and right edges, one
        // pixel inside the view bounds.
        canvas.drawLines(new float[]{1, 1, getMeasuredWidth() - 1, 1,
                1, getMeasuredHeight() - 1, getMeasuredWidth() - 1, getMeasuredHeight() - 1,
                1, 2, 1, getMeasuredHeight() - 2,
                getMeasuredWidth() - 1, 2, getMeasuredWidth() - 1, getMeasuredHeight() - 2,
        }, mPaint);
    }

    private void drawCorners(Canvas canvas) {
        mPaint.setColor(mConnerColor);
        mPaint.setStyle(Paint.Style.FILL);
        // Each corner is the horizontal bar mCornerRect drawn twice: once as is, and once rotated
        // 90 degrees about the center of the square where the two bars overlap. For the top-left
        // corner, rotating about (h/2, h/2) turns the bar spanning 0..w by 0..h into a vertical
        // bar spanning 0..h by 0..w.
        mCornerRect.set(0, 0, mCornerWidht, mCornerHeight);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.save();
        canvas.rotate(90, mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();

        canvas.save();
        // The other corners first translate the bar to their corner. They then pivot about the end
        // square touching the view corner, with the rotation sign chosen so the second bar points
        // into the view.
        canvas.translate(getMeasuredWidth() - mCornerWidht, 0);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.rotate(-90, mCornerWidht - mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(0, getMeasuredHeight() - mCornerHeight);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.rotate(-90, mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(getMeasuredWidth() - mCornerWidht, getMeasuredHeight() - mCornerHeight);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.rotate(90, mCornerWidht - mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();
    }

    private void drawScannerLine(Canvas canvas) {
        // The line's area is the view inset by the corner thickness on every side.
        mScannerLineDrawRange.set(mCornerHeight, mCornerHeight, getMeasuredWidth() - mCornerHeight, getMeasuredHeight() - mCornerHeight);
        canvas.save();
        canvas.clipRect(mScannerLineDrawRange);
        // The drawable's bounds start at the origin, so the translation alone places the line. In
        // an area 500 px tall with a fraction of 0.4, it moves 200 px down, and the clip trims
        // whatever falls outside the area.
        canvas.translate(0, (int) (mScannerLineDrawRange.height() * mScannerLineTopScale));
        mScannerLineDrawable.setBounds(0, 0, mScannerLineDrawRange.width(), mScannerLineHeight);
        mScannerLineDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void startSacn() {
        isDrawScannerLine = true;
        mScannerLineAnim.start();
    }

    @Override
    public void stopScan() {
        isDrawScannerLine = false;
        mScannerLineAnim.cancel();
        // Redrawing the area removes the line, since onDraw now skips it.
        invalidate(mScannerLineDrawRange);
    }

    @Override
    public ScanResult decode(byte[] data, int width, int height, Rect rect) {
        // Any exception from the decoder becomes a failed result with empty content. A null Result
        // still counts as success, with empty content.
        try {
            Result result = mDecoder.decode(data, width, height, rect);
            return new ScanResult(true, result == null ? "" : result.getText());
        } catch (Exception e) {
            return new ScanResult(false, "");
        }
    }
}
