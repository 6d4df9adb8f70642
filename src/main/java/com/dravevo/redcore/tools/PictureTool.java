/*
 * Shrinks a camera JPEG to fit a target box and encodes bitmaps back to JPEG bytes.
 * compressFacePhoto first reads only the image bounds, then decodes with the largest power-of-two
 * sample size that still keeps the image at least as large as the box. It finishes with an exact
 * proportional scale.
 */
package com.dravevo.redcore.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 类描述：人脸照片处理工具类（压缩相机照片、转为字节）。
 */
public class PictureTool {

    /**
     * 人脸照片转字节时的 JPEG 质量。
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * 把相机拍到的 JPEG 数据解码并缩小，使其长边、短边分别不超过 max(width, height)、min(width, height)，
     * 保持宽高比（相机照片是横向的，目标尺寸可能是纵向的，所以按长短边比较）。
     *
     * @return 缩小后的图片，数据无法解码时返回 null
     */
    public static Bitmap compressFacePhoto(byte[] jpeg, int width, int height) {
        if (jpeg == null || jpeg.length == 0) {
            return null;
        }
        // Long and short sides are compared instead of width and height, so a landscape photo fits
        // a portrait box. Example: a target of 480x640 gives maxLong 640 and maxShort 480.
        int maxLong = Math.max(width, height);
        int maxShort = Math.min(width, height);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int srcLong = Math.max(options.outWidth, options.outHeight);
        int srcShort = Math.min(options.outWidth, options.outHeight);

        // 先用 2 的幂做采样，解码出的图片仍不小于目标尺寸
        int sampleSize = 1;
        // Example: for a 4000x3000 source, both sides still cover 640x480 at a sample size of 4
        // (1000x750), but not at 8 (500 < 640), so sampleSize stays 4. Unreadable bounds skip the
        // loop.
        if (srcLong > 0 && srcShort > 0) {
            while (srcLong / (sampleSize * 2) >= maxLong && srcShort / (sampleSize * 2) >= maxShort) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (decoded == null) {
            return null;
        }

        // 再按比例精确缩放到目标范围内
        int decodedLong = Math.max(decoded.getWidth(), decoded.getHeight());
        int decodedShort = Math.min(decoded.getWidth(), decoded.getHeight());
        // Continuing the example: min(1, 640/1000, 480/750) = 0.64, which scales 1000x750 to
        // 640x480. The outer min with 1 prevents enlarging an image.
        float scale = Math.min(1f, Math.min((float) maxLong / decodedLong, (float) maxShort / decodedShort));
        if (scale >= 1f) {
            return decoded;
        }
        // The floor of 1 keeps a very thin image from rounding to a zero-sized bitmap.
        int dstWidth = Math.max(1, Math.round(decoded.getWidth() * scale));
        int dstHeight = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, dstWidth, dstHeight, true);
        // createScaledBitmap can return its own input, so the source is recycled only when a new
        // bitmap was made.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * 把图片编码为 JPEG 字节。
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses quality 90; the stream grows as needed, so no size is preset.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
