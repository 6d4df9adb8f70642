/*
 * Combines a full-size CameraPreview with a finder view taken from the inflated layout (id
 * finder_view) and turns camera frames into scan results. Each frame arrives off the main thread.
 * The finder's on-screen bounds are mapped into frame pixels, the finder decodes that region, and
 * a success is posted to the OnScanListener on the main thread. In single-shot mode a success
 * stops scanning. Continuous mode keeps going but skips frames for mContinueSpace ms after each
 * success. dispatchDraw then darkens the area around the finder after the children are drawn.
 */
package com.dravevo.redcore.qr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravevo.redcore.qr.code.R;
import com.dravevo.redcore.qr.codec.ScanResult;

public class ScannerView extends RelativeLayout implements CameraPreview.OnPreviewFrameListener {
    private static final String TAG = "ScannerView";
    /**
     * Set only in onFinishInflate, so a ScannerView built in code without inflated children keeps
     * it null and decodes nothing.
     */
    private IFinderView mFinderView;

    private static final boolean debug = false;

    /**
     * Translucent color painted around the finder in dispatchDraw.
     */
    private int mMaskColor = Color.parseColor("#66000000");

    private Paint mMaskPaint = new Paint();

    private Rect mMaskRect = new Rect();

    private CameraPreview mPreview;

    /**
     * Created on the constructing thread; used to bring results and stopScan back from the preview
     * thread.
     */
    private Handler mMainHandler;

    public interface OnScanListener {
        void onScanResult(String result);
    }

    private OnScanListener mScanListener;

    public ScannerView(@NonNull Context context) {
        this(context, null);
    }

    public ScannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPreview = new CameraPreview(getContext());
        mPreview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 keeps the preview beneath every other child, including the finder view.
        addView(mPreview, 0);
        View debug = new View(context);
        addView(debug, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMainHandler = new Handler();
        mPreview.setPreviewFrameListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View finderView = findViewById(R.id.finder_view);
        if (finderView != null && finderView instanceof IFinderView) {
            mFinderView = (IFinderView) finderView;
        }
    }

    public void turnOnLight() {
        mPreview.turnOnLight();
    }

    public void turnOffLight() {
        mPreview.turnOffLight();
    }

    /**
     * Continuous-mode state. mContinueSpace is the minimum gap in milliseconds after a success
     * before decoding resumes. mLastDecodeRealTime is the elapsedRealtime of that success.
     */
    private boolean isContinuous = false;
    private int mContinueSpace = 2000;
    private long mLastDecodeRealTime;

    public void setContinuous(boolean continuous) {
        isContinuous = continuous;
        // Clearing the last success time measures the gap from zero, so a success from before the
        // switch no longer holds frames back.
        mLastDecodeRealTime = 0;
    }

    public void setContinuousSpace(int continuousSpace) {
        mContinueSpace = continuousSpace;
    }

    public boolean isContinuous() {
        return isContinuous;
    }

    public void setOnScanResultListener(OnScanListener listener) {
        mScanListener = listener;
    }

    public void handleCamera(int cameraId, OnHandleCameraListener onHandleCameraListener) {
        mPreview.handleCamera(cameraId, onHandleCameraListener);
    }

    public void releaseCamera() {
        mPreview.releaseCamera();
    }

    public void startScan() {
        // The preview is ignored until handleCamera has opened the camera, though the finder
        // animation starts anyway.
        mPreview.startPreview();
        if (mFinderView != null) {
            mFinderView.startSacn();
        }
    }

    public void stopScan() {
        mPreview.stopPreview();
        if (mFinderView != null) {
            mFinderView.stopScan();
        }
    }


    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height, Camera camera) {
        Rect rect = getFinderBound(width, height);
        // Returning false leaves no frame buffer queued, so without a finder the camera stops
        // delivering frames.
        if (mFinderView == null) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        // With the default 2000 ms, a success at 10000 and a frame at 11500 give 1500 < 2000. That
        // frame is skipped, but returning true keeps frames coming.
        if (isContinuous && now - mLastDecodeRealTime < mContinueSpace) {
            return true;
        }
        ScanResult result = mFinderView.decode(data, width, height, rect);
        if (result != null && result.isSucceed) {
            if (mScanListener != null) {
                // The listener always runs on the main thread.
                mMainHandler.post(() -> mScanListener.onScanResult(result.content));
            }
            if (isContinuous) {
                // Records the success time for the throttle and keeps frames flowing.
                mLastDecodeRealTime = now;
                return true;
            } else {
                // In single-shot mode, returning false stops frames at once. stopScan is posted
                // because it also updates the finder view, which belongs to the main thread.
                mMainHandler.post(this::stopScan);
                return false;
            }
        } else {
            // A failed or null result asks for the next frame.
            return true;
        }
    }

    private Rect mCameraRect = new Rect();
    private Rect mFinderRect = new Rect();

    /**
     * Scales the finder's bounds from view pixels to frame pixels. With a 720x1280 frame in a
     * 1080x1920 view both ratios are 2/3, so a finder at 240,480,840,1080 maps to 160,320,560,720.
     * getLeft and the other bounds are relative to the finder's parent.
     */
    private Rect getFinderBound(int width, int height) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Rect rect;
        if (mFinderView != null && viewWidth != 0 && viewHeight != 0) {
            float ratio_x = (float) width / viewWidth;
            float ratio_y = (float) height / viewHeight;
            int left = (int) (((View) mFinderView).getLeft() * ratio_x);
            int top = (int) (((View) mFinderView).getTop() * ratio_y);
            int right = (int) (((View) mFinderView).getRight() * ratio_x);
            int bottom = (int) (((View) mFinderView).getBottom() * ratio_y);
            rect = new Rect(left, top, right, bottom);
        } else {
            // Before layout, when the view has no size yet, the whole frame is decoded.
            rect = new Rect(0, 0, width, height);
        }
        return rect;
    }

    /**
     * 遮罩蒙层
     * 首先dispatch给child，再绘制取景框四周的遮罩
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFinderView != null) {
            int left = ((View) mFinderView).getLeft();
            int top = ((View) mFinderView).getTop();
            int right = ((View) mFinderView).getRight();
            int bottom = ((View) mFinderView).getBottom();
            mMaskPaint.setStyle(Paint.Style.FILL);
            mMaskPaint.setColor(mMaskColor);
            // DST_OVER paints the mask only beneath what the children already drew, so it shows
            // where they left the canvas transparent.
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            // Four rectangles cover the strips above, below, left and right of the finder without
            // overlapping.
            mMaskRect.set(0, 0, getWidth(), top);
            canvas.drawRect(mMaskRect, mMaskPaint);
            mMaskRect.set(0, bottom, getWidth(), getHeight());
            canvas.drawRect(mMaskRect, mMaskPaint);
            mMaskRect.set(0, top, left, bottom);
            canvas.drawRect(mMaskRect, mMaskPaint);
            mMaskRect.set(right, top, getWidth(), bottom);
            canvas.drawRect(mMaskRect, mMaskPaint);
            // Reset so the shared paint carries no transfer mode into later draws.
            mMaskPaint.setXfermode(null);
        }
    }

}
