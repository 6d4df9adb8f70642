/* Stand-in for Luban (top.zibin.luban, not served by any registry): only the members this app calls. Compression is done by BitmapFactory and Bitmap.compress. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image compression: each loaded image is decoded scaled down (longer side at most
 * MAX_SIDE pixels) and written as JPEG into the cache directory. Files of at most ignoreBy KB,
 * and files the filter rejects, are handed back unchanged. Work runs on a background thread; the
 * listener is called on the main thread.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final String CACHE_DIR = "luban_disk_cache";

    private final Context mContext;
    private final List<String> mPaths = new ArrayList<>();
    private int mIgnoreKb = 100;
    private CompressionPredicate mFilter;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        mPaths.add(path);
        return this;
    }

    public Luban ignoreBy(int sizeKb) {
        mIgnoreKb = sizeKb;
        return this;
    }

    public Luban filter(CompressionPredicate filter) {
        mFilter = filter;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final File cacheDir = new File(mContext.getCacheDir(), CACHE_DIR);
        final List<String> paths = new ArrayList<>(mPaths);
        final OnCompressListener listener = mListener;
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    File result = null;
                    Throwable error = null;
                    try {
                        result = compress(path, cacheDir);
                    } catch (Throwable t) {
                        error = t;
                    }
                    if (listener == null) continue;
                    final File file = result;
                    final Throwable e = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e == null) {
                                listener.onSuccess(file);
                            } else {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        }, "Luban").start();
    }

    private File compress(String path, File cacheDir) throws IOException {
        if (path == null) throw new IOException("no image path");
        File source = new File(path);
        if (!source.isFile()) throw new IOException("no such file: " + path);
        if (mFilter != null && !mFilter.apply(path)) return source;
        if (source.length() <= mIgnoreKb * 1024L) return source;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits within MAX_SIDE, so a 4000 px side
        // gives 4 and decodes to 1000 px. Luban itself picks its sample size from the image's
        // aspect ratio with its own thresholds, so its output sizes differ from this stub's.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // The bitmap is written as decoded, with no EXIF rotation; Luban turns JPEGs upright by
        // their EXIF orientation before compressing.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("cannot decode: " + path);

        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        File target = new File(cacheDir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot compress: " + path);
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
