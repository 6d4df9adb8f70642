package com.dravevo.redcore.qr.utils;

import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.List;

/**
 * Opening the camera, the torch and the preview display orientation for the scanner.
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";

    /**
     * Returns null when the camera does not exist, is in use or permission is missing.
     */
    public static Camera openCamera(int cameraId) {
        // Camera.open throws a RuntimeException when the camera is busy or unavailable, so that
        // case also gives null.
        try {
            return Camera.open(cameraId);
        } catch (Exception e) {
            Log.e(TAG, "打开相机失败: " + cameraId, e);
            return null;
        }
    }

    public static void turnOnLight(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void turnOffLight(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Does nothing without a camera or when the camera does not support the mode.
     */
    private static void setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // setParameters is skipped when the mode is unsupported or already set.
            if (modes == null || !modes.contains(mode) || mode.equals(parameters.getFlashMode())) {
                return;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "设置闪光灯失败: " + mode, e);
        }
    }

    /**
     * Degrees to pass to Camera.setDisplayOrientation so the preview is upright for the given
     * Display rotation (Surface.ROTATION_*). Front cameras are mirrored, so their result is
     * compensated. E.g. a back camera mounted at 90 degrees on a display at ROTATION_0 gives 90.
     */
    public static int getCameraDisplayOrientation(int displayRotation, int cameraId) {
        int degrees;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            // An unknown rotation value counts as 0.
            default:
                degrees = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            Log.e(TAG, "读取相机信息失败: " + cameraId, e);
            // Without camera info, a back camera mounted at 90 degrees is assumed. For example,
            // ROTATION_90 gives (90-90+360)%360 = 0.
            return (90 - degrees + 360) % 360;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera mounted at 270 on ROTATION_0: (270+0)%360 = 270, and mirroring below
            // turns it into 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the value non-negative before %. A mount of 90 on ROTATION_270
            // gives (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
