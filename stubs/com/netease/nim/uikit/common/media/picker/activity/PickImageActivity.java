/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.nim.uikit.common.media.picker.PickImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks the system picker for a picture, copies it into the app's cache (cut and scaled when crop is asked)
 * and returns RESULT_OK with the copy's path under "file_path". Has no view of its own.
 */
public class PickImageActivity extends Activity {

    public static final String RESULT_FILE_PATH = "file_path";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_WIDTH = "width";
    private static final String EXTRA_HEIGHT = "height";
    private static final int REQUEST_PICK = 1;

    public static void start(Activity activity, int requestCode, PickImageHelper.PickImageOption option) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_TITLE, option.titleResId);
        intent.putExtra(EXTRA_CROP, option.crop);
        intent.putExtra(EXTRA_WIDTH, option.cropOutputImageWidth);
        intent.putExtra(EXTRA_HEIGHT, option.cropOutputImageHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker asked for before is still open
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        int titleId = getIntent().getIntExtra(EXTRA_TITLE, 0);
        CharSequence title = titleId != 0 ? getText(titleId) : "选择图片";
        try {
            startActivityForResult(Intent.createChooser(pick, title), REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        final Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final boolean crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        final int width = getIntent().getIntExtra(EXTRA_WIDTH, 720);
        final int height = getIntent().getIntExtra(EXTRA_HEIGHT, 720);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    path = copy(uri, crop, width, height).getPath();
                } catch (IOException | RuntimeException e) {
                    path = null;
                }
                final String result = path;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(PickImageActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, result));
                        }
                        finish();
                    }
                });
            }
        }, "pick-image").start();
    }

    private File copy(Uri uri, boolean crop, int width, int height) throws IOException {
        File dir = new File(getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File target = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
        if (!crop) {
            try (InputStream in = open(uri); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return target;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        while (side / (options.inSampleSize * 2) >= Math.max(width, height)) {
            options.inSampleSize *= 2;
        }
        Bitmap source;
        try (InputStream in = open(uri)) {
            source = BitmapFactory.decodeStream(in, null, options);
        }
        if (source == null) {
            throw new IOException("cannot decode " + uri);
        }
        // Centre part with the asked aspect ratio, scaled to the asked size.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cutWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cutHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cutWidth) / 2,
                (source.getHeight() - cutHeight) / 2, cutWidth, cutHeight, matrix, true);
        try (OutputStream out = new FileOutputStream(target)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            if (cropped != source) {
                cropped.recycle();
            }
            source.recycle();
        }
        return target;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
