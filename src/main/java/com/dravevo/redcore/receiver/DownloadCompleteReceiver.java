/*
 * Reacts to the system's download-complete broadcast by looking up the finished download in
 * DownloadManager and asking another app to display the file if the download succeeded. onReceive
 * checks the action and the id. The id overload reads status, local URI and MIME type from the
 * query cursor. The Uri overload turns a file URI into a content URI through FileProvider, then
 * starts an ACTION_VIEW activity.
 */
package com.dravevo.redcore.receiver;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) ) {
            // 拿到下载的 id
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // -1 is the default given to getLongExtra, so it marks a broadcast that carries no
            // download id; such broadcasts are ignored.
            if (downloadId != -1) {
                openDownloadedAttachment(context, downloadId);
            }
        }
    }

    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            // Filtering by one id yields at most one row; an empty cursor opens nothing but still
            // reaches the close below.
            if (cursor.moveToFirst()) {
                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                // Only successful downloads that have a local file are opened; failed, paused or
                // pending rows fall through silently.
                if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                    openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
                }
            }
            cursor.close();
        }
    }

    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                // A raw file URI cannot be handed to other apps on newer Android versions, so it
                // is rewrapped as a content URI from the app's FileProvider; getUriForFile throws
                // if the file lies outside the paths that provider shares.
                attachmentUri = FileProvider.getUriForFile(context, "com.dravevo.redcore.provider", file);
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // The read grant lets the receiving app open the content URI, and NEW_TASK is needed
            // because a receiver's Context is not an Activity.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                // When no installed app handles this MIME type, the user sees a long toast instead
                // of the app crashing.
                Toast.makeText(context, "文件无法打开", Toast.LENGTH_LONG).show();
            }
        }

    }
}
