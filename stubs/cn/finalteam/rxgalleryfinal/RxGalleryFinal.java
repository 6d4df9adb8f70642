/* Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal, not served by any registry): only the members this app calls. */
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IMultiImageCheckedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture picking through the system picker (ACTION_GET_CONTENT, else ACTION_PICK), opened from a
 * headless fragment in the activity. Picked pictures are copied into the cache directory so that
 * each MediaBean has a real file path; the result is the preselected pictures followed by the
 * newly picked ones, at most maxSize in all, and goes to the subscriber on the main thread.
 */
public class RxGalleryFinal {

    private static final String TAG = "RxGalleryFinal";
    private static final String CACHE_DIR = "rxgalleryfinal";

    private final Context mContext;
    private boolean mMultiple;
    private int mMaxSize;
    private ImageLoaderType mImageLoaderType;
    private final List<MediaBean> mSelected = new ArrayList<>();
    private RxBusResultSubscriber<ImageMultipleResultEvent> mSubscriber;

    private RxGalleryFinal(Context context) {
        mContext = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** Pictures only (the only kind this stand-in picks). */
    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal multiple() {
        mMultiple = true;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        mMaxSize = maxSize;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        // The loader type is kept but never read, since the system picker draws its own
        // thumbnails; the library uses it to load pictures in its own grid.
        mImageLoaderType = imageLoaderType;
        return this;
    }

    /** Pictures already chosen; they are kept at the head of the result. */
    public RxGalleryFinal selected(List<MediaBean> selected) {
        mSelected.clear();
        if (selected != null) mSelected.addAll(selected);
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultSubscriber<ImageMultipleResultEvent> subscriber) {
        mSubscriber = subscriber;
        return this;
    }

    public void openGallery() {
        if (!(mContext instanceof Activity)) {
            Log.w(TAG, "openGallery needs an Activity context; nothing opened");
            return;
        }
        // Unlike the library, which opens its own picture grid screen, this hands off to the
        // system picker through a headless fragment.
        RxGalleryFinalFragment.pick((Activity) mContext, this);
    }

    boolean isMultiple() {
        return mMultiple;
    }

    /** Called on the main thread with the picked Uris, or null when the picker was cancelled. */
    void onPicked(final List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            if (mSubscriber != null) mSubscriber.onCompleted();
            return;
        }
        final ContentResolver resolver = mContext.getContentResolver();
        // Picks that are not file Uris are copied here so that each result has a real file path;
        // the library's grid returns paths of stored media instead.
        final File cacheDir = new File(mContext.getCacheDir(), CACHE_DIR);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaBean> picked = new ArrayList<>();
                for (Uri uri : uris) {
                    try {
                        picked.add(toMediaBean(resolver, uri, cacheDir));
                    } catch (IOException | RuntimeException e) {
                        Log.w(TAG, "cannot read " + uri, e);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(picked);
                    }
                });
            }
        }, TAG).start();
    }

    private void deliver(List<MediaBean> picked) {
        IMultiImageCheckedListener listener = RxGalleryListener.getInstance().getMultiImageCheckedListener();
        int max = mMaxSize > 0 ? mMaxSize : (mMultiple ? Integer.MAX_VALUE : 1);
        List<MediaBean> result = new ArrayList<>(mSelected);
        for (MediaBean bean : picked) {
            if (contains(result, bean.getOriginalPath())) continue;
            if (result.size() >= max) {
                if (listener != null) listener.selectedImgMax(bean, false, max);
                break;
            }
            result.add(bean);
            if (listener != null) listener.selectedImg(bean, true);
        }
        if (mSubscriber != null) {
            mSubscriber.onNext(new ImageMultipleResultEvent(result));
            mSubscriber.onCompleted();
        }
    }

    private static boolean contains(List<MediaBean> beans, String path) {
        for (MediaBean bean : beans) {
            if (path != null && path.equals(bean.getOriginalPath())) return true;
        }
        return false;
    }

    /** A file:// Uri is used in place; other Uris are copied into the cache directory. */
    private static MediaBean toMediaBean(ContentResolver resolver, Uri uri, File cacheDir) throws IOException {
        String name = null;
        File file;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            file = new File(uri.getPath());
            name = file.getName();
        } else {
            Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) name = cursor.getString(0);
                } finally {
                    cursor.close();
                }
            }
            if (name == null) name = uri.getLastPathSegment();
            if (name == null) name = "image";
            name = name.replace('/', '_');
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                throw new IOException("cannot create " + cacheDir);
            }
            file = new File(cacheDir, System.currentTimeMillis() + "_" + name);
            InputStream in = resolver.openInputStream(uri);
            if (in == null) throw new IOException("cannot open " + uri);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
        MediaBean bean = new MediaBean();
        bean.setTitle(name);
        bean.setOriginalPath(file.getAbsolutePath());
        bean.setThumbnailBigPath(file.getAbsolutePath());
        bean.setLength(file.length());
        return bean;
    }
}
