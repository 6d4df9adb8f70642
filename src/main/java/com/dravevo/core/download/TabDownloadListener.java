/*
 * Receives WebView download events, picks a file name, and passes an XDownloadModel carrying the
 * WebView cookies for the URL to a callback, but only for http and https links when a callback is
 * set. The name comes from the "_ysp_attachment_fileName" query parameter when it is present.
 * Otherwise it comes from the Content-Disposition filename, and failing that from URLUtil's guess.
 */
package com.dravevo.core.download;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.utils.YspLogUtils;

public class TabDownloadListener implements DownloadListener{

    private CookieManager cookieManager;
    private XWalkDownloadListenerCallback xWalkDownloadListenerCallback;

    public TabDownloadListener(XWalkDownloadListenerCallback xWalkDownloadListenerCallback) {
        // Cookies are read from this shared store on each download, so the model carries whatever
        // the WebView holds for that URL at that moment.
        this.cookieManager = CookieManager.getInstance();
        this.xWalkDownloadListenerCallback = xWalkDownloadListenerCallback;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String
            mimeType, long contentLength) {
        String fileName = guessFileName(url, contentDisposition,  mimeType);
        Uri urlUri = Uri.parse(url);
        // Only web links are forwarded; for example, a data: or blob: link returns without any
        // callback or log.
        if (urlUri != null && (urlUri.getScheme().equals("http") || urlUri.getScheme().equals
                ("https")) && xWalkDownloadListenerCallback != null) {
            String paramsFileName = urlUri.getQueryParameter("_ysp_attachment_fileName");
            // The query parameter wins over the header-derived name; for example,
            // ?_ysp_attachment_fileName=report.pdf is used even when Content-Disposition names
            // another file.
            if (TextUtils.isEmpty(paramsFileName)) {
                paramsFileName = fileName;
            }
            String log = paramsFileName + "\n" + url + "\n" + userAgent + "\n" +
                    contentDisposition + "\n" + mimeType + "\n" + contentLength;
            Log.d("_download", log);
            YspLogUtils.d(log);
            XDownloadModel xDownloadModel = new XDownloadModel(url, contentDisposition, cookieManager
                    .getCookie(url), contentLength, paramsFileName, userAgent);
            Log.d("_download_model", "process:" + android.os.Process.myPid() + "\n" + xDownloadModel
                    .toString());
            YspLogUtils.d("process:" + android.os.Process.myPid() + "\n" + xDownloadModel.toString());

            xWalkDownloadListenerCallback.yspDownload(url, xDownloadModel);
        }
    }

    /**
     * Takes the first semicolon-separated part that contains "filename=" and keeps what follows
     * its first '='. It then strips every double quote and URL-decodes the result, so attachment;
     * filename="a%20b.txt" yields "a b.txt". When the header is empty or yields nothing, it falls
     * back to URLUtil.guessFileName.
     */
    private String guessFileName(String url, String contentDisposition, String mimeType) {
        if (!TextUtils.isEmpty(contentDisposition)) {
            String[] contentDispositionParams = contentDisposition.split(";");
            String result = "";
            for (String contentDispositionParam : contentDispositionParams) {
                String params = contentDispositionParam.trim();
                if (params.contains("filename=")) {
                    result = params;
                    break;
                }
            }
            if (!TextUtils.isEmpty(result)) {
                result = result.substring(result.indexOf("=") + 1, result.length());
            }
            if (!TextUtils.isEmpty(result)) {
                result = result.replaceAll("\"", "");
                result = Uri.decode(result);
                return result;
            }
        }
        return URLUtil.guessFileName(url, contentDisposition,  mimeType);
    }

    /**
     * Implemented by whoever starts the real download; the URL arrives as the operation argument.
     */
    public interface XWalkDownloadListenerCallback {
        void yspDownload(String operation, XDownloadModel downloadModel);
    }
}
