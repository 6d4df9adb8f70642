/*
 * Shows a live camera preview on a SurfaceView and passes each preview frame, rotated on portrait
 * screens, to one OnPreviewFrameListener. handleCamera opens the camera on a background
 * HandlerThread. The Camera API delivers preview callbacks on the looper of the thread that opened
 * the camera, so frames arrive there and not on the UI thread. startPreview does nothing until the
 * camera is open; after that it sets a flag. The real start (parameters, display, buffer,
 * autofocus loop) runs at once if the surface exists, or later from surfaceCreated. Frames share
 * one reusable buffer, so the listener's boolean return decides whether another frame is
 * delivered.
 */
package com.dravevo.redcore.qr.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dravevo.redcore.qr.utils.CameraUtil;
import com.dravevo.redcore.qr.utils.DisplayUtils;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraPreview";

    /**
     * Returning true re-queues the frame buffer so the next frame arrives. Returning false leaves
     * no buffer queued, so delivery stops until startCameraPreview or the wait runnable queues it
     * again.
     */
    public interface OnPreviewFrameListener {
        boolean onPreviewFrame(byte[] data, int width, int height, Camera camera);
    }

    /**
     * Stays -1 until handleCamera runs; setCameraDiaplayOrientation uses it to compute the display
     * orientation.
     */
    private int mCameraId = -1;
    private static final String PREVIEW_THREAD_NAME = "preview_thread";

    /**
     * Volatile because handleCamera assigns it on the preview thread while the main thread reads
     * and clears it.
     */
    private volatile Camera mCamera;
    private HandlerThread mPreviewThread;

    private Camera.Size mPreviewSize;
    /**
     * The one buffer the camera fills; it is handed back after each frame instead of being
     * reallocated.
     */
    private byte[] mFrameBuffer;

    private Handler mAutoFocusHandler;
    /**
     * Together with mAutoFocusCallback this forms a loop: each finished focus schedules the next
     * attempt one second later.
     */
    private Runnable mDoAutoFocus = () -> autoFocus();
    private Camera.AutoFocusCallback mAutoFocusCallback = (success, camera) -> scheduleAutoFocus();

    private Handler mMainHandler;
    private Runnable mWaitRunnable;

    private OnPreviewFrameListener mPreviewFrameListener;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Undoes waitAwhile after its delay by re-attaching this callback and queueing the buffer
        // so that frames flow again.
        mWaitRunnable = new Runnable() {
            @Override
            public void run() {
                mCamera.setPreviewCallbackWithBuffer(CameraPreview.this);
                mCamera.addCallbackBuffer(mFrameBuffer);
            }
        };
        getHolder().addCallback(this);
        // Both handlers use the looper of the thread that constructs the view.
        mAutoFocusHandler = new Handler();
        mMainHandler = new Handler();
    }

    public void turnOnLight() {
        CameraUtil.turnOnLight(mCamera);
    }

    public void turnOffLight() {
        CameraUtil.turnOffLight(mCamera);
    }

    public void setPreviewFrameListener(OnPreviewFrameListener listener) {
        mPreviewFrameListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPreviewThread != null && mPreviewThread.isAlive()) {
            mPreviewThread.quit();
            mPreviewThread = null;
        }
    }

    /**
     * Opens the camera only when none is open; otherwise it reports success straight away without
     * reopening.
     */
    public void handleCamera(int cameraId, OnHandleCameraListener onHandleCameraListener) {
        mCameraId = cameraId;
        if (mPreviewThread == null) {
            mPreviewThread = new HandlerThread(PREVIEW_THREAD_NAME);
            mPreviewThread.start();
        }
        if (mCamera == null) {
            // Opening on this thread binds the camera's callbacks, including onPreviewFrame, to
            // the preview thread.
            new Handler(mPreviewThread.getLooper()).post(() -> {
                mCamera = CameraUtil.openCamera(cameraId);
                if (onHandleCameraListener != null) {
                    // The result is passed to the main thread; ret is false when
                    // CameraUtil.openCamera left mCamera null.
                    mMainHandler.post(() -> {
                        boolean ret = mCamera != null;
                        onHandleCameraListener.onHandle(ret);
                    });
                }
            });
        } else if (onHandleCameraListener != null) {
            // Reported synchronously on the caller's thread, unlike the asynchronous path above.
            onHandleCameraListener.onHandle(true);
        }
    }

    public void releaseCamera() {
        // Removes the pending wait and autofocus runnables first, so neither one touches the
        // camera after release.
        mMainHandler.removeCallbacks(mWaitRunnable);
        mAutoFocusHandler.removeCallbacks(mDoAutoFocus);
        if (mCamera != null) {
            Camera c = mCamera;
            // Cleared before release so that a frame callback racing on the preview thread sees
            // null and does not re-queue the buffer on a released camera.
            mCamera = null;
            c.release();
            // Reset here because stopPreview is not called, so a later startPreview can start
            // again once a camera is reopened.
            isPreviewing = false;
        }
        if (mPreviewThread != null && mPreviewThread.isAlive()) {
            mPreviewThread.quit();
            mPreviewThread = null;
        }
    }

    private boolean isPreviewing;
    private boolean isSurfaceCreated;

    /**
     * Without an open camera the call is ignored and isPreviewing stays false. When the surface is
     * not yet created, only the flag is set, and surfaceCreated starts the camera later.
     */
    public void startPreview() {
        if (mCamera != null && !isPreviewing) {
            isPreviewing = true;
            if (isSurfaceCreated) {
                startCameraPreview();
            }
        }
    }

    private void startCameraPreview() {
        try {
            getHolder().addCallback(this);
            // Order matters. The preview size and buffer are chosen before the display is bound.
            // The orientation call comes after setupCameraParameters, so it replaces that method's
            // fixed 90 degrees. The buffer is queued before startPreview so the first frame has
            // somewhere to go.
            setupCameraParameters();
            mCamera.setPreviewDisplay(getHolder());
            setCameraDiaplayOrientation();
            mCamera.addCallbackBuffer(mFrameBuffer);
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();
            // Starts the one-second autofocus loop, which ends once isPreviewing is false or the
            // camera is gone.
            scheduleAutoFocus();
        } catch (Exception e) {
            Log.e(TAG, "开启预览失败");
        }
    }

    public void stopPreview() {
        // Acts only while previewing; detaching the callback stops frames from reaching the
        // listener.
        if (mCamera != null && isPreviewing) {
            mCamera.stopPreview();
            mCamera.setPreviewCallbackWithBuffer(null);
            isPreviewing = false;
        }
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * Pauses frame delivery for millis milliseconds. Any earlier pending resume is cancelled
     * first, so overlapping calls restart the delay. This needs an open camera.
     */
    public void waitAwhile(int millis) {
        mMainHandler.removeCallbacks(mWaitRunnable);
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.addCallbackBuffer(null);
        mMainHandler.postDelayed(mWaitRunnable, millis);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the camera now only if startPreview was requested while the surface was missing.
        isSurfaceCreated = true;
        if (isPreviewing) {
            startCameraPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stopping and restarting re-runs setupCameraParameters, so the preview size is recomputed
        // from the new view size.
        stopPreview();
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so a later startPreview waits for the next surfaceCreated instead of
        // binding a surface that is gone.
        isSurfaceCreated = false;
        stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // In portrait, the first width*height bytes (the NV21 luminance plane) are rotated 90
        // degrees clockwise and width and height are swapped. For a 4x2 frame, source pixel
        // x=0,y=0 lands at index 0*2+2-0-1=1, the right end of the first row of the new 2x4 image.
        // The rest of the new array is left zeroed.
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        int screenOri = DisplayUtils.getScreenOrientation(getContext());
        if (screenOri == Configuration.ORIENTATION_PORTRAIT) {
            byte[] rotateData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotateData[x * height + height - y - 1] = data[x + y * width];
            }
            data = rotateData;
            int tmp = width;
            width = height;
            height = tmp;
        }
        // A missing listener counts as false, so the buffer is not re-queued and frames stop.
        boolean nextFrame = mPreviewFrameListener != null && mPreviewFrameListener.onPreviewFrame(data, width, height, camera);
        // The null check covers a release that happened while this frame was being handled.
        if (mCamera != null && nextFrame) {
            mCamera.addCallbackBuffer(mFrameBuffer);
        }
    }

    private void setupCameraParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        // Always passes true, so the view's width and height are swapped before they are matched
        // against the camera's sizes.
        mPreviewSize = getCloselyPreSize(true, getWidth(), getHeight(), parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        mCamera.setDisplayOrientation(90);
        parameters.setPreviewFormat(ImageFormat.NV21);
        // Reallocated only when the required length changes, so restarts at the same size reuse
        // the buffer.
        int bufferSize = measureFrameBufferSize(mPreviewSize);
        if (mFrameBuffer == null || mFrameBuffer.length != bufferSize) {
            mFrameBuffer = new byte[bufferSize];
        }
        mCamera.setParameters(parameters);
    }

    /**
     * Picks a preview size for a surface: an exact width/height match wins, and otherwise the size
     * with the closest aspect ratio is chosen. For a portrait 1080x1920 surface the request
     * becomes 1920x1080 (ratio 1.778), so 1280x720 (1.778) beats 640x480 (1.333). Ties keep the
     * earlier list entry, and an empty list yields null.
     */
    public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight, List<Camera.Size> preSizeList) {
        int ReqTmpWidth;
        int ReqTmpHeight;
        if (isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }
        for (Camera.Size size : preSizeList) {
            if (size.width == ReqTmpWidth && size.height == ReqTmpHeight) {
                return size;
            }
        }
        float reqRatio = (float) ReqTmpWidth / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        for (Camera.Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * Computes the NV21 buffer length with rows padded to 16 bytes. It adds the luminance stride
     * times the height to two half-height chroma planes, each with its own 16-aligned stride. For
     * 1000x600: stride 1008, luminance 604800, chroma stride 512, each chroma plane 153600, total
     * 912000.
     */
    private int measureFrameBufferSize(Camera.Size size) {
        int stride = (int) Math.ceil(size.width / 16.0) * 16;
        int y_size = stride * size.height;
        int c_stride = (int) Math.ceil(stride / 2 / 16.0) * 16;
        int c_size = c_stride * size.height / 2;
        return y_size + c_size * 2;
    }

    private void setCameraDiaplayOrientation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Skipped when no window manager is available, which leaves the fixed 90 degrees from
        // setupCameraParameters.
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            mCamera.setDisplayOrientation(CameraUtil.getCameraDisplayOrientation(rotation, mCameraId));
        }
    }

    /**
     * Runs only while previewing. If autoFocus throws, the attempt is retried after the usual
     * one-second delay instead of ending the loop.
     */
    private void autoFocus() {
        if (mCamera != null && isPreviewing) {
            try {
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (RuntimeException re) {
                scheduleAutoFocus();
            }
        }
    }

    private void scheduleAutoFocus() {
        // The same runnable instance is posted each time, which lets releaseCamera cancel it with
        // removeCallbacks.
        mAutoFocusHandler.postDelayed(mDoAutoFocus, 1000);
    }
}
