/*
 * Process-wide singleton that runs one picture request at a time for a Fragment. obtainPicture
 * stores the config and listener and starts the camera or gallery app, and the fragment must
 * forward its onActivityResult here. The image is taken from the camera output file, the camera's
 * thumbnail extra or the picked content URI. It is downsampled until neither side exceeds 4096 px,
 * scaled to the target size, optionally re-encoded as JPEG and handed to the listener through
 * finish. finish clears the stored state, so a request is answered at most once, and a new
 * obtainPicture replaces any pending request's listener.
 */
package com.dravevo.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.dravevo.core.model.JSCameraConfigModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网页 getPicture 接口的取图：拍照或从相册选图，按配置缩放、压缩后回调 Bitmap。
 * 取消或失败时回调 null。
 */
public class CameraUtil {

    /**
     * Request codes that onActivityResult uses to tell its own results from the fragment's other
     * results.
     */
    private static final int REQUEST_CAMERA = 0x4301;
    private static final int REQUEST_PHOTO = 0x4302;

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile CameraUtil instance;

    /**
     * The application context, not the fragment's, so this long-lived singleton holds no activity
     * through this field.
     */
    private Context appContext;
    private JSCameraConfigModel config;
    private OnObtainPictureLisenter listener;
    /**
     * File handed to the camera through EXTRA_OUTPUT; it stays null when no output URI could be
     * made.
     */
    private File cameraFile;

    private CameraUtil() {
    }

    public static CameraUtil getInstance() {
        if (instance == null) {
            synchronized (CameraUtil.class) {
                if (instance == null) {
                    instance = new CameraUtil();
                }
            }
        }
        return instance;
    }

    /**
     * sourceType 为 PHOTO 时打开相册，其余（包括 null）打开相机。结果经 fragment 的
     * onActivityResult 交给 {@link #onActivityResult(int, int, Intent)}
     */
    public void obtainPicture(Fragment fragment, JSCameraConfigModel config, OnObtainPictureLisenter listener) {
        Context context = fragment.getContext();
        // A fragment without a context gets no callback at all, not even null.
        if (context == null) {
            return;
        }
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.listener = listener;
        // Clearing the previous file keeps a stale photo from an earlier request from being read.
        this.cameraFile = null;
        try {
            if (config.getSourceType() == JSCameraConfigModel.ImageSourceType.PHOTO) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                fragment.startActivityForResult(intent, REQUEST_PHOTO);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (config.isCameraDirection()) {
                    // 前置摄像头；各厂商相机认的 extra 不同，都带上
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                }
                // Each request gets a new file under the image cache, named from the current time
                // in milliseconds.
                File file = new File(FileUtils.getEnterImgCachePath(), "camera_" + System.currentTimeMillis() + ".jpg");
                Uri output = outputUri(context, file);
                // With a null URI the intent has no EXTRA_OUTPUT and cameraFile stays null, so
                // onActivityResult falls back to the thumbnail.
                if (output != null) {
                    cameraFile = file;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                    // The grants let the camera app write through the FileProvider content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                fragment.startActivityForResult(intent, REQUEST_CAMERA);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When no camera or gallery app exists, the listener gets null at once.
            finish(null);
        }
    }

    /**
     * 只处理本类发出的请求，其他 requestCode 直接忽略
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PHOTO) {
            return;
        }
        // The listener is null after finish or when no request was started, so a late or duplicate
        // result is dropped.
        if (listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // Cancel, or any result other than OK, gives the listener null.
            finish(null);
            return;
        }
        Bitmap bitmap = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // A non-empty file shows that the camera wrote the full image; a missing or empty
                // one falls through to the thumbnail extra.
                if (cameraFile != null && cameraFile.length() > 0) {
                    bitmap = decode(readBytes(new FileInputStream(cameraFile)));
                    cameraFile.delete();
                } else if (data != null && data.getExtras() != null) {
                    // 没有 EXTRA_OUTPUT 时相机只返回缩略图
                    Bundle extras = data.getExtras();
                    Object thumbnail = extras.get("data");
                    if (thumbnail instanceof Bitmap) {
                        bitmap = (Bitmap) thumbnail;
                    }
                }
                // Only camera photos are saved to the gallery, and the saved copy is the decoded
                // bitmap before scaling and compression.
                if (bitmap != null && config.isSaveToPhotoAlbum()) {
                    MediaStore.Images.Media.insertImage(appContext.getContentResolver(), bitmap,
                            "IMG_" + System.currentTimeMillis(), null);
                }
            } else if (data != null && data.getData() != null) {
                InputStream in = appContext.getContentResolver().openInputStream(data.getData());
                if (in != null) {
                    bitmap = decode(readBytes(in));
                }
            }
        } catch (IOException | RuntimeException e) {
            // Read or decode failures leave bitmap null, which the listener receives.
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap != null) {
            // Scaling comes before compression: a 4000x3000 photo with a target of 800x0 becomes
            // 800x600, then it is re-encoded.
            bitmap = scale(bitmap, config.getTargetWidth(), config.getTargetHeight());
            bitmap = compress(bitmap, config.getQuality());
        }
        finish(bitmap);
    }

    private void finish(Bitmap bitmap) {
        // State is cleared before the callback, so a callback that starts a new request does not
        // have its new state wiped.
        OnObtainPictureLisenter callback = listener;
        listener = null;
        config = null;
        cameraFile = null;
        if (callback != null) {
            callback.obtainPicture(bitmap);
        }
    }

    private static Uri outputUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            // The authority is the package name plus ".FileProvider" and must match a provider
            // declared by the app.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        } catch (IllegalArgumentException e) {
            // 没有可用的 FileProvider：改用相机返回的缩略图
            return null;
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    /**
     * 先按 4096 像素的上限降采样，避免大图占满内存
     */
    private static Bitmap decode(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions into options and allocates no pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        // The sample doubles until both sides fit. For 10000x6000, a sample of 2 leaves 5000 px,
        // still over the limit, while 4 gives 2500x1500, so the sample is 4.
        while (options.outWidth / sample > 4096 || options.outHeight / sample > 4096) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null for bytes that are not an image, and onActivityResult passes that null on.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * 保持宽高比缩小到 targetWidth x targetHeight 以内（为 0 的一边不限制），不放大
     */
    private static Bitmap scale(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = 1f;
        if (targetWidth > 0 && width > targetWidth) {
            // The smaller ratio wins: 2000x1000 with a target of 500x400 gives 0.25 against 0.4,
            // so the result is 500x250.
            ratio = Math.min(ratio, targetWidth / (float) width);
        }
        if (targetHeight > 0 && height > targetHeight) {
            ratio = Math.min(ratio, targetHeight / (float) height);
        }
        if (ratio >= 1f) {
            return bitmap;
        }
        // Math.max(1, ...) keeps each side at least one pixel for extreme ratios.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
        // createScaledBitmap can return the same object, and recycling it then would destroy the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * quality 小于 100 时按该质量做一次 JPEG 压缩再解码
     */
    private static Bitmap compress(Bitmap bitmap, int quality) {
        // Quality outside 1 to 99 returns the bitmap unchanged, so 100 means no re-encoding.
        if (quality <= 0 || quality >= 100) {
            return bitmap;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            return bitmap;
        }
        byte[] bytes = out.toByteArray();
        // Decoding the JPEG bytes gives a new bitmap that carries the compression loss.
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (compressed == null) {
            return bitmap;
        }
        // The input is recycled only once a replacement exists; on every failure path the original
        // is returned intact.
        bitmap.recycle();
        return compressed;
    }

    /**
     * Receives the final bitmap, or null on cancel, failure or missing app; it is called
     * synchronously from obtainPicture or onActivityResult.
     */
    public interface OnObtainPictureLisenter {
        void obtainPicture(Bitmap bitmap);
    }
}
