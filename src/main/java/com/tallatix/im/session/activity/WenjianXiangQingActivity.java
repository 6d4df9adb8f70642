/*
 * Shows one collected file's icon, name and sender from the bean in the intent, and maps it to a
 * path under the app's files folder. The download button either fetches the file on a background
 * thread or, once a non-empty copy is on disk, opens it with an ACTION_VIEW intent. showState
 * reads the disk each time to decide which. The worker thread and the main thread share
 * mDownloading and mDestroyed, and progress and results are posted back through mHandler so the
 * views are changed on the main thread.
 */
package com.tallatix.im.session.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.business.session.module.list.ShareFileUtils;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.R;
import com.tallatix.im.file.FileIcons;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;
import com.tallatix.im.utils.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Details of a collected file that has no online preview (extra "ShouCangBean", a
 * ShouCangBean.ObjBean): its icon, name and sender. The file can be downloaded (to the app's
 * files folder "putianli") and then opened with another app or shared.
 */
public class WenjianXiangQingActivity extends UI implements View.OnClickListener {

    /**
     * Static, so every instance of this screen reuses one client with its connection pool and
     * threads.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Main-looper handler that the download thread uses to hand progress and the final result back
     * to the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ProgressBar mProgressBar;
    private Button mDownloadButton;
    private Button mShareButton;
    private TextView mStateView;

    private String mUrl;
    /**
     * Target of the download. A regular file here with non-zero length is what marks the file as
     * downloaded, both in showState and in onClick.
     */
    private File mFile;
    /**
     * Set before the thread starts and cleared in the posted completion runnable, so both writes
     * happen on the main thread. While it is set, a second download is refused and the button is
     * disabled.
     */
    private volatile boolean mDownloading = false;
    /**
     * Set in onDestroy. The worker checks it between buffer writes to stop early, and the
     * completion runnable checks it to skip the toast and view updates once the screen is gone.
     */
    private volatile boolean mDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjian_xiangqing);
        findViewById(R.id.layout_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.layout_tv_center)).setText(R.string.imclasses_file_detail_title);
        ImageView iconView = (ImageView) findViewById(R.id.wenjian_xq_icon);
        TextView nameView = (TextView) findViewById(R.id.wenjian_xq_name);
        TextView infoView = (TextView) findViewById(R.id.wenjian_xq_info);
        mStateView = (TextView) findViewById(R.id.wenjian_xq_state);
        mProgressBar = (ProgressBar) findViewById(R.id.wenjian_xq_progress);
        mDownloadButton = (Button) findViewById(R.id.wenjian_xq_download);
        mShareButton = (Button) findViewById(R.id.wenjian_xq_share);
        mDownloadButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);

        // A missing extra closes the screen at once; mUrl and mFile then stay null.
        ShouCangBean.ObjBean bean = (ShouCangBean.ObjBean) getIntent().getSerializableExtra("ShouCangBean");
        if (bean == null) {
            MyToast.show(this, getString(R.string.imclasses_detail_missing));
            finish();
            return;
        }
        mUrl = bean.getTlDocurl();
        String fileName = fileName(bean);
        // FileIcons.bigIcon gets a name built from a fixed prefix and the extension field, e.g. an
        // extension of "pdf" gives "2018.pdf"; the display name is not used here.
        iconView.setImageResource(FileIcons.bigIcon("2018." + bean.getTlExtra2()));
        nameView.setText(fileName);
        String sender = MyUserInfo.getUserName(bean.getTlUsername(), this);
        // Falls back to the raw username when no display name is found, and appends getTlExtra
        // after two spaces only when it is non-empty.
        infoView.setText((TextUtils.isEmpty(sender) ? bean.getTlUsername() : sender)
                + (TextUtils.isEmpty(bean.getTlExtra()) ? "" : "  " + bean.getTlExtra()));
        // Uses the external app files folder when there is one, otherwise the internal one; save
        // creates the "putianli" subfolder on demand.
        File folder = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "putianli");
        // Built from the display name, so two collected files with the same name map to one path
        // and the second already shows as downloaded.
        mFile = new File(folder, fileName);
        showState();
    }

    /**
     * The display name, given the file type's extension when the name has none.
     */
    private static String fileName(ShouCangBean.ObjBean bean) {
        String name = bean.getTlMark();
        if (TextUtils.isEmpty(name)) {
            String url = bean.getTlDocurl() == null ? "" : bean.getTlDocurl();
            // With no mark, the last path segment of the URL is used, e.g. "a/b/report.docx" gives
            // "report.docx". A URL without '/' is used whole, because lastIndexOf returns -1 and
            // substring starts at 0.
            name = url.substring(url.lastIndexOf('/') + 1);
        }
        // Covers a URL that ends in '/' as well as a missing URL.
        if (TextUtils.isEmpty(name)) {
            name = "file";
        }
        String ext = bean.getTlExtra2();
        // The extension is added only when the name has no dot at all: "notes" with "txt" becomes
        // "notes.txt", while "v1.2 notes" stays as it is.
        if (!TextUtils.isEmpty(ext) && !name.contains(".")) {
            name = name + "." + ext;
        }
        // A slash would turn the name into a subpath of the folder, so each one becomes '_'.
        return name.replace('/', '_');
    }

    private void showState() {
        // Reads the disk on every call, so the state survives leaving and reopening the screen; an
        // empty file counts as not downloaded.
        boolean downloaded = mFile.isFile() && mFile.length() > 0;
        mDownloadButton.setText(downloaded ? R.string.imclasses_file_open : R.string.imclasses_file_download);
        mDownloadButton.setEnabled(!mDownloading);
        mShareButton.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        mStateView.setText(downloaded ? getString(R.string.imclasses_file_saved, mFile.getAbsolutePath()) : "");
        mProgressBar.setVisibility(mDownloading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.wenjian_xq_download) {
            // Same test as showState, so a tap does what the button label said.
            if (mFile.isFile() && mFile.length() > 0) {
                openFile();
            } else {
                download();
            }
        } else if (id == R.id.wenjian_xq_share) {
            ShareFileUtils.shareFile(this, mFile.getAbsolutePath());
        }
    }

    private void download() {
        // A second tap during a running download is ignored.
        if (mDownloading) {
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            MyToast.show(this, getString(R.string.imclasses_file_no_url));
            return;
        }
        mDownloading = true;
        mProgressBar.setProgress(0);
        showState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = save();
                // mDownloading is cleared before the destroyed check, so the flag is reset even
                // when the screen is already gone.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloading = false;
                        if (mDestroyed) {
                            return;
                        }
                        MyToast.show(WenjianXiangQingActivity.this, getString(ok
                                ? R.string.imclasses_file_download_done : R.string.imclasses_file_download_failed));
                        showState();
                    }
                });
            }
        }, "wenjian-download").start();
    }

    /**
     * Downloads the file into a part file and renames it when complete; false on any failure.
     */
    private boolean save() {
        File folder = mFile.getParentFile();
        // Creates the folder when it is missing; a failed mkdirs ends the download with false.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        // Bytes go to "<name>.part" first, so a half-written download never passes the non-empty
        // check on mFile.
        File part = new File(mFile.getPath() + ".part");
        Request request;
        try {
            // OkHttp rejects a URL it cannot parse with IllegalArgumentException, which is
            // reported as a failed download.
            request = new Request.Builder().url(mUrl).build();
        } catch (IllegalArgumentException e) {
            return false;
        }
        try (Response response = HTTP.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            // contentLength is -1 when the server sends no length. No progress is posted then, and
            // the bar stays at 0.
            long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (mDestroyed) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Multiplying before dividing keeps precision: 524288 of 2097152 bytes
                        // gives 524288*100/2097152 = 25.
                        final int progress = (int) (done * 100 / total);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setProgress(progress);
                            }
                        });
                    }
                }
            }
            // On success the part file is renamed onto mFile, so the finally block finds no part
            // file. After any earlier return or exception, the finally block deletes the leftover
            // part file.
            return part.renameTo(mFile);
        } catch (IOException e) {
            return false;
        } finally {
            if (part.exists()) {
                part.delete();
            }
        }
    }

    private void openFile() {
        Uri uri;
        try {
            // The authority is the package name plus ".FileProvider". getUriForFile throws
            // IllegalArgumentException when no configured path covers the file, and a plain file
            // uri is used instead.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", mFile);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(mFile);
        }
        String name = mFile.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets the receiving app read a content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyToast.show(this, getString(R.string.imclasses_file_no_app));
        } catch (RuntimeException e) {
            // A file:// uri is refused on newer systems when no FileProvider covers the file.
            MyToast.show(this, getString(R.string.imclasses_file_no_app));
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the download loop and any pending completion runnable see
        // it.
        mDestroyed = true;
        super.onDestroy();
    }
}
