/*
 * Handles WebView download requests by first trying an online document preview and otherwise
 * asking the user to confirm a download. onDownloadStart works out the filename and cookie once,
 * then hands both to isFilePreview. When the company config enables preview for the file's
 * extension, the file is converted through the configured server and the resulting URL is loaded
 * into the web view. If not, a confirm dialog builds an XDownloadModel and starts the download.
 * mDisposable holds the preview subscription so the preview dialog's cancel action can stop it.
 */
package com.dravevo.redcore.browser;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.core.download.YspDownload;
import com.dravevo.core.download.preview.FilePreview;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.ui.dialog.DocPreviewDialog;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.entity.CompanyConfig;
import com.dravevo.redcore.tools.BrowserTool;
import com.dravevo.redcore.tools.FileTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.view.CoreWebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CoreWebViewDownloadListener implements DownloadListener {

    private Context mContext;
    private CoreWebView mWebView;
    private Disposable mDisposable;

    public CoreWebViewDownloadListener(Context context, CoreWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimeType, long contentLength) {
        String filename = FileTool.guessFileName(url, contentDisposition, mimeType);
        String cookie = BrowserTool.getCookie(mContext, url);
        // Preview wins over download: when isFilePreview returns true it has already started the
        // preview, so no confirm dialog is shown.
        if (isFilePreview(url, contentDisposition, cookie, contentLength, filename, userAgent)) {
            return;
        }
        MaterialDialog confirmDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.download)
                .content(filename)
                .positiveText(R.string.green)
                .negativeText(R.string.cancel)
                .onPositive((dialog1, which) -> {
                    // The download model is built only once the user confirms, and it reuses the
                    // filename and cookie captured before the dialog opened.
                    XDownloadModel downloadModel = new XDownloadModel(url, contentDisposition, cookie, contentLength, filename, userAgent);
                    YspDownload.startDownload(mContext, downloadModel, "", 0, null);

                }).onNegative((dialog12, which) -> {
                    dialog12.dismiss();
                }).show();
    }


    /**
     * Returns true only when the config exists, preview is enabled, docSetting is set, the server
     * url is non-empty and the extension is in the formats list. In that case it also starts the
     * preview as a side effect.
     */
    private boolean isFilePreview(String url, String contentDisposition, String cookie, long contentLength, String filename, String userAgent) {
        XDownloadModel model = new XDownloadModel(url, contentDisposition, cookie, contentLength, filename, userAgent);
        CompanyConfig config = ConfigManager.getInstance().getCompanyConfig();

        if (config != null && config.docOnlinePreview != null && config.docOnlinePreview.enable && config.docOnlinePreview.docSetting != null) {
            CompanyConfig.DocOnlinePreview.DocSetting docSetting = config.docOnlinePreview.docSetting;
            String docConvertServer = docSetting.url;
            if (!TextUtils.isEmpty(docConvertServer)) {
                // Null formats become an empty list, so contains never matches and the method
                // falls through to false.
                List<String> formats = docSetting.formats == null ? new ArrayList<>() : docSetting.formats;
                ArrayList<String> stringArrayList = new ArrayList<>(formats);
                // preview online only when the file extension is one of the configured formats
                String suffix = filename.substring(filename.lastIndexOf(".") + 1);
                // For example "report.pdf" gives suffix "pdf". A name with no dot gives
                // lastIndexOf -1, so substring(0) is the whole name, e.g. "README". A name ending
                // in "." gives an empty suffix and is rejected. contains uses equals, so "PDF"
                // does not match a configured "pdf".
                if (!TextUtils.isEmpty(suffix) && stringArrayList.contains(suffix)) {
                    FilePreviewConfig previewConfig = new FilePreviewConfig.Builder()
                            .setExternalPreview(false)
                            .setDocConvertServer(docConvertServer)
                            .setType(0)
                            .setDocTypes(stringArrayList)
                            .build();
                    FilePreview filePreview = new FilePreview(model, previewConfig, "", 0, null);
                    filePreview(filePreview);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The dialog is shown before subscribing. The conversion runs on the io scheduler and results
     * arrive on the main thread, where dismissing the dialog and loading the URL touch the UI.
     * Each call stores its new subscription in mDisposable.
     */
    private void filePreview(FilePreview filePreview) {
        DocPreviewDialog previewDialog = new DocPreviewDialog(mContext);
        previewDialog.setOnCancelPreviewListener(view -> {
            previewDialog.dismiss();
            // Cancelling disposes the running conversion, so neither the success nor the error
            // handler runs afterwards.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            mDisposable = null;
        });
        previewDialog.show();
        mDisposable = filePreview.start(mContext.getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    previewDialog.dismiss();
                    mWebView.loadAppUrl(url);
                }, throwable -> {
                    // On failure the dialog is closed and the throwable's message is shown as a
                    // toast. No download fallback is attempted.
                    previewDialog.dismiss();
                    ToastTool.show(mContext, throwable.getMessage());
                });
    }
}
