/*
 * Static file helpers built around one shared copy loop. They write streams to files, read whole
 * files and assets as UTF-8 text, and extract zips while rejecting entries that resolve outside
 * the target directory. Deletes go through FileTool, and files are opened through an ACTION_VIEW
 * intent that uses a FileProvider URI on Android 7.0 and later. The read helpers return "" and the
 * write helpers false on IOException rather than throwing, and writeToFile and unZipStream close
 * the stream they are given.
 */
package com.dravevo.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dravevo.redcore.tools.FileTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件读写、解压、删除和打开
 */
public class FileUtils {

    /**
     * Computed once when the class loads; getEnterImgCachePath creates the directory when asked.
     */
    private static final String ENTER_IMG_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "dravevo" + File.separator + "image";

    private FileUtils() {
    }

    /**
     * 把输入流写到 dir/fileName（目录不存在时创建），写完关闭输入流
     */
    public static boolean writeToFile(String dir, String fileName, InputStream in) {
        OutputStream out = null;
        try {
            File directory = new File(dir);
            // exists() is checked first because mkdirs returns false for a directory that is
            // already there.
            if (!directory.exists() && !directory.mkdirs()) {
                return false;
            }
            // An existing file of that name is overwritten.
            out = new FileOutputStream(new File(directory, fileName));
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 读取文件全部内容（UTF-8），文件不存在或读取失败时返回 ""
     */
    public static String readFile(String absPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(absPath);
            // A missing file raises FileNotFoundException, an IOException, so it also yields "".
            return readString(in);
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 读取 assets 中的文本，失败时返回 ""
     */
    public static String readAssertResource(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return readString(in);
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 把 zip 流解压到 destDir；条目路径跳出 destDir 时视为失败
     */
    public static boolean unZipStream(InputStream in, String destDir) {
        ZipInputStream zip = null;
        try {
            // The canonical form resolves ".." and symlinks so the prefix check below compares
            // real paths.
            File dest = new File(destDir).getCanonicalFile();
            if (!dest.exists() && !dest.mkdirs()) {
                return false;
            }
            zip = new ZipInputStream(in);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dest, entry.getName()).getCanonicalFile();
                // Example: with dest /data/x, the entry "../y" resolves to /data/y and aborts the
                // extraction, and the trailing separator stops /data/xy from passing; files
                // extracted before the abort stay on disk.
                if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // The parent is created because a zip may list files without entries for their
                    // directories.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // copy reads the ZipInputStream only up to the end of the current entry.
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the ZipInputStream also closes the stream it wraps; if it was never created,
            // the raw stream is closed instead.
            closeQuietly(zip != null ? zip : in);
        }
    }

    /**
     * 删除文件或目录（连同目录本身）
     */
    public static void deletePathReal(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileTool.deleteFile(new File(path));
        }
    }

    /**
     * 清空目录中的内容，保留目录本身
     */
    public static void deleteFileHoldPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // listFiles is null for a missing path or a regular file, which leaves nothing to delete.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                FileTool.deleteFile(child);
            }
        }
    }

    public static void deleteFile(File file) {
        FileTool.deleteFile(file);
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing dst is overwritten; its parent directory is not created here.
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 用能处理该类型的应用打开文件
     */
    public static void openFile(Context context, String path) {
        Intent intent = getFileIntent(context, path);
        // NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // When no app takes the intent directly, the same intent is offered through a system
            // chooser.
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 打开文件的 Intent（ACTION_VIEW 加 MIME 类型）
     */
    public static Intent getFileIntent(String path) {
        return getFileIntent(currentApplication(), path);
    }

    /**
     * 拍照、选图时图片的缓存目录
     */
    public static String getEnterImgCachePath() {
        File dir = new File(ENTER_IMG_CACHE_PATH);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; the path is returned either way.
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * 相册选图返回的图片路径，取不到时返回 null
     */
    public static String getSelectStrImg(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return PathUtils.getPath(context, data.getData());
        }
        Uri uri = data.getData();
        return "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
    }

    /**
     * Android 7.0 起用 &lt;包名&gt;.FileProvider 给出的 content Uri，之前（或取不到时）用 file Uri
     */
    private static Intent getFileIntent(Context context, String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
            } catch (IllegalArgumentException e) {
                // 没有声明 FileProvider，或文件不在它配置的目录中
                e.printStackTrace();
            }
        }
        String type = MimeTypeUtils.getMimeType(context, file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(type) ? "*/*" : type);
        // The read grant lets the viewer open a content URI from the FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * getFileIntent(String) 没有 Context 参数，从 ActivityThread 取当前的 Application
     */
    private static Context currentApplication() {
        try {
            // Reflective call to the static currentApplication; any failure returns null.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The bytes are decoded only after all of them are read, so a multibyte character split
        // across buffers stays whole.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The flush pushes any bytes a buffered output stream still holds before the caller closes
        // it.
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are ignored because the caller's result is already decided.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
