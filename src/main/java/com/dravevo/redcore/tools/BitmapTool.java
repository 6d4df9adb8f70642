/*
 * Saves bitmaps to files and draws circular name avatars. saveBitmap chooses the compression
 * format from the path's extension. generateShortNameDrawable sizes a square bitmap from the
 * screen density, paints a filled circle, and then centers the short form of the name that
 * shortName derives.
 */
package com.dravevo.redcore.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 类描述：图片工具类（保存图片、生成姓名头像）。
 */
public class BitmapTool {

    /**
     * 姓名头像的边长（dp）和底色。
     */
    private static final int SHORT_NAME_SIZE_DP = 64;
    private static final int SHORT_NAME_BACKGROUND = Color.parseColor("#3F8CF4");

    /**
     * 把图片保存到 path，必要时创建父目录；扩展名为 png 时保存为 PNG，否则保存为 JPEG。
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // A recycled bitmap cannot be compressed, so it is rejected along with a null bitmap and
        // an empty path.
        if (TextUtils.isEmpty(path) || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // An existing parent directory is used as is. The save fails only when a missing parent
        // cannot be created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // The check is case-insensitive, so ".PNG" also saves as PNG. Any other extension,
        // including ".webp" or none at all, produces JPEG data.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 matters only for JPEG, since PNG is lossless. The compress result is
            // returned as is, so a failed compression reports false even though no exception was
            // thrown.
            boolean result = bitmap.compress(format, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // Errors while closing are ignored, because the result has already been
                    // decided above.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 生成圆形的姓名头像：取姓名的最后两个字（只有一个字时取这一个字，英文取首字母大写），
     * 白字居中画在彩色圆上。姓名为空时只画圆。
     */
    public static Drawable generateShortNameDrawable(Context context, String name) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel and never below 1. At density 3, 64dp gives 192px.
        int size = Math.max(1, (int) (SHORT_NAME_SIZE_DP * density + 0.5f));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(SHORT_NAME_BACKGROUND);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);

        String shortName = shortName(name);
        if (!TextUtils.isEmpty(shortName)) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Two characters use a smaller size than one. At 192px that is 61.44 against 86.4.
            textPaint.setTextSize(size * (shortName.length() > 1 ? 0.32f : 0.45f));
            Rect bounds = new Rect();
            textPaint.getTextBounds(shortName, 0, shortName.length(), bounds);
            // exactCenterY of the text bounds is negative, since glyphs sit above the baseline.
            // Subtracting it moves the baseline down until the glyphs' vertical center sits at the
            // circle's center.
            canvas.drawText(shortName, size / 2f, size / 2f - bounds.exactCenterY(), textPaint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static String shortName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        char first = trimmed.charAt(0);
        // Any first character below 0x80 produces a single upper-cased character. For example, "
        // alice " gives "A" and "7up" gives "7".
        if (first < 0x80) {
            // 英文名取首字母
            return String.valueOf(Character.toUpperCase(first));
        }
        // Otherwise the last two characters are kept, so a three-character name gives its last
        // two, and a one- or two-character name is returned unchanged. Lengths count UTF-16 chars,
        // so a surrogate pair counts as two.
        return trimmed.length() > 2 ? trimmed.substring(trimmed.length() - 2) : trimmed;
    }
}
