/*
 * Starts either a gallery pick or a camera capture for a result. The camera path first inserts an
 * empty image entry into the media store and keeps its Uri in the static imageUriFromCamera field,
 * so the caller's onActivityResult can read the photo when GET_IMAGE_BY_CAMERA comes back. Both
 * paths share start, which shows a toast when no app can handle the intent.
 */
package com.dravevo.redcore.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 类描述：选择图片的工具类，从相册选取或调用相机拍照，结果通过 Activity.onActivityResult 返回。
 */
public class PhotoTool {

    /**
     * 从相册选取图片的请求码，返回的 Intent.getData() 是所选图片的 Uri。
     */
    public static final int GET_IMAGE_FROM_PHONE = 5001;
    /**
     * 拍照的请求码，照片写入 imageUriFromCamera。
     */
    public static final int GET_IMAGE_BY_CAMERA = 5002;

    /**
     * 最近一次拍照时照片的保存位置（媒体库中的 content:// Uri，不需要 FileProvider）。
     */
    public static Uri imageUriFromCamera;

    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, GET_IMAGE_FROM_PHONE);
    }

    public static void openCameraImage(Activity activity) {
        ContentValues values = new ContentValues();
        // The current time in milliseconds gives each capture a distinct display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        try {
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Assigned even when the insert failed, so a null replaces the previous capture's Uri
        // rather than leaving it in place.
        imageUriFromCamera = uri;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full photo into the media store entry; the
        // grant flags let it write there. Without an output Uri, the camera app only returns a
        // small bitmap in the result extras.
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(activity, intent, GET_IMAGE_BY_CAMERA);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastTool.show(activity, "没有可以使用的应用");
        }
    }
}
