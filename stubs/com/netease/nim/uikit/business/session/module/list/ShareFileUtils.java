/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Hands a local file to the system share sheet. The file goes out as a content:// uri of the app's
 * FileProvider (authority: package name + ".FileProvider", which must cover the file's folder); without
 * such a provider it goes out as a file:// uri.
 */
public final class ShareFileUtils {

    private ShareFileUtils() {
    }

    public static void shareFile(Activity activity, String path) {
        if (activity == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeTypeOf(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, "分享"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // A file:// uri is refused on newer systems when no FileProvider covers the file.
            Toast.makeText(activity, "文件分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
