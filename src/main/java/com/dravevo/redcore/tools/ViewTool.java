/*
 * Screen and view helpers: the window width, the status bar height, a reduced snapshot of the
 * current page, and camera preview size selection delegated to CameraPreview. captureWebView finds
 * the Activity behind a possibly wrapped context, then draws its decor view into a half-size
 * bitmap.
 */
package com.dravevo.redcore.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.View;

import com.dravevo.redcore.qr.view.CameraPreview;

import java.util.List;

/**
 * 类描述：屏幕尺寸、状态栏、截图和相机预览尺寸相关的工具类。
 */
public class ViewTool {

    /**
     * 截图相对页面尺寸的缩放比例（截图只用作页签缩略图）。
     */
    private static final float CAPTURE_SCALE = 0.5f;

    /**
     * 从相机支持的预览尺寸中选出与 surface 最接近的一个；与扫码页的 CameraPreview 共用同一套算法。
     */
    public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight, List<Camera.Size> preSizeList) {
        // Only delegates, so both callers get identical size choices.
        return CameraPreview.getCloselyPreSize(isPortrait, surfaceWidth, surfaceHeight, preSizeList);
    }

    /**
     * 窗口宽度（像素）。
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 系统状态栏高度（像素），取不到时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; an id of 0 means it does
        // not exist, and the result is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 截取 context 所在页面当前显示的内容，按 CAPTURE_SCALE 缩小；页面尚未布局或 context 不属于页面时返回 null。
     */
    public static Bitmap captureWebView(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View view = activity.getWindow().peekDecorView();
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // Example: a 1080x2160 decor view gives a 540x1080 bitmap; the floor of 1 keeps a tiny
        // view from producing a zero size.
        int width = Math.max(1, (int) (view.getWidth() * CAPTURE_SCALE));
        int height = Math.max(1, (int) (view.getHeight() * CAPTURE_SCALE));
        try {
            // RGB_565 uses 2 bytes per pixel and has no alpha, which halves the memory of
            // ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Scaling the canvas lets the full-size view draw itself into the smaller bitmap.
            canvas.scale(CAPTURE_SCALE, CAPTURE_SCALE);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a ContextThemeWrapper, until it reaches an
        // Activity; a non-wrapper base context ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
