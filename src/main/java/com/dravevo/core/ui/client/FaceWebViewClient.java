package com.dravevo.core.ui.client;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.core.model.AdapterTarget;
import com.dravevo.core.model.InterceptModel;
import com.dravevo.core.model.OverrideRegexModel;
import com.dravevo.core.utils.MimeTypeUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class FaceWebViewClient extends WebViewClient {
    private static final String ENCODING = "UTF-8";
    private AdapterTarget mAdapterTarget;

    public FaceWebViewClient(AdapterTarget adapterTarget) {
        mAdapterTarget = adapterTarget;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads each navigation in this same WebView; returning true stops the system from handing
        // the URL to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if(uri == null) return null;
        // The encoded path drives both MIME lookup and the engine-path checks, so a URL without a
        // path is never intercepted.
        String encoderlePath = uri.getEncodedPath();
        if(TextUtils.isEmpty(encoderlePath)) return null;
        WebResourceResponse response = null;
        // Derived once from the path and reused as the response type by every branch below.
        String mimeType = MimeTypeUtils.getMimeType(view.getContext(),encoderlePath);

        /**
         * 兼容Enterplorer
         */
        if (url.startsWith("enterplorer://")) {
            startLocalLog(url);
            StringBuilder sb = new StringBuilder();
            sb.append(view.getContext().getFilesDir().getPath());
            sb.append(File.separator + "web");
            sb.append(File.separator + "xcloud2json");
            sb.append(File.separator + uri.getHost()+uri.getEncodedPath());
            try {
                InputStream in = openInside(view.getContext().getFilesDir().getPath()
                        + File.separator + "web" + File.separator + "xcloud2json", sb.toString());
                endLocalLog(url);
                response = new WebResourceResponse(mimeType,
                        ENCODING,
                        in);
                return response;
            } catch (FileNotFoundException e) {

            }
        }


        if (mAdapterTarget != null) {
            //处理overrideModel
            String targetUrl = getOverrideTargetUrl(url);
            if (!TextUtils.isEmpty(targetUrl)) {
                startLocalLog(url);
                StringBuilder sb = new StringBuilder();
                sb.append(view.getContext().getFilesDir().getPath());
                sb.append(File.separator + "web");
                sb.append(File.separator + "xcloud2json");
                sb.append(File.separator + targetUrl);
                try {
                    InputStream in = new FileInputStream(sb.toString());
                    endLocalLog(url);
                    response = new WebResourceResponse(mimeType,
                            ENCODING,
                            in);
                    return response;
                } catch (Exception e) {

                }
            }

            // For manifest version ^2.3.1 this gives engine/2.+, so the check below looks for
            // paths starting with /engine/2.+/xcloud2json.
            String runtimeVersion = getRuntimeVersion();
            if (encoderlePath.startsWith(File.separator + runtimeVersion +
                    File.separator + "xcloud2json")) {
                startLocalLog(url);
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append(view.getContext().getFilesDir().getPath())
                            .append(File.separator + "web")
                            .append(File.separator + "xcloud2json")
                            .append(File.separator + encoderlePath.substring(encoderlePath.indexOf("xcloud2json/") + "xcloud2json".length() + 1));
                    InputStream in = openInside(view.getContext().getFilesDir().getPath()
                            + File.separator + "web" + File.separator + "xcloud2json", sb.toString());
                    endLocalLog(url);
                    response = new WebResourceResponse(mimeType,
                            ENCODING,
                            in);
                    return response;
                } catch (Exception e) {
                    //一般说是文件没有找到，不做处理，继续走web请求
                }
            }

            // Remaining engine paths resolve straight against filesDir, so /engine/2.+/x.js opens
            // <filesDir>/engine/2.+/x.js.
            if(encoderlePath.startsWith(File.separator + runtimeVersion)){
                try {
                    startLocalLog(url);
                    StringBuilder sb = new StringBuilder();
                    sb.append(view.getContext().getFilesDir().getPath())
                            .append(encoderlePath);
                    InputStream in = openInside(view.getContext().getFilesDir().getPath(), sb.toString());
                    endLocalLog(url);
                    response = new WebResourceResponse(mimeType,
                            ENCODING,
                            in);
                    return response;
                } catch (Exception e) {

                }
            }

            //配置过滤，命中的资源返回空内容
            if(!TextUtils.isEmpty(mimeType)){
                // Reached only when no local file was served; a filtered resource is answered with
                // the bundled empty asset under its own MIME type.
                if(shouldFilterResource(url, mimeType)) {
                    try {
                        startLocalLog(url);
                        InputStream in = view.getContext().getAssets().open("empty");
                        endLocalLog(url);
                        response = new WebResourceResponse(mimeType,
                                ENCODING,
                                in);
                        return response;
                    } catch (Exception e1) {
                        // response is still null here, so a missing asset leaves the request to
                        // the network.
                        return response;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Opens path only if its canonical form lies strictly inside baseDir; with base
     * /f/web/xcloud2json, the path /f/web/xcloud2json/../x canonicalises to /f/web/x and is
     * refused. Resolution errors and escapes both surface as FileNotFoundException, which callers
     * treat as a miss.
     */
    private static InputStream openInside(String baseDir, String path) throws FileNotFoundException {
        File base;
        File file;
        try {
            base = new File(baseDir).getCanonicalFile();
            file = new File(path).getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException(path);
        }
        // Appending the separator makes a sibling such as xcloud2json2 fail the prefix test and
        // also rejects the base directory itself.
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new FileNotFoundException(path);
        }
        return new FileInputStream(file);
    }

    /**
     * Both log helpers do nothing without an adapter target and pass the manifest scope and
     * runtime version alongside the URL.
     */
    private void startLocalLog(String url) {
        if (mAdapterTarget != null) {
            YspLogUtils.localResStart(url, mAdapterTarget.xCloudManifest.scope
                    , mAdapterTarget.xCloudManifest.runtimVersion);
        }
    }

    private void endLocalLog(String url) {
        if (mAdapterTarget != null) {
            YspLogUtils.localResEnd(url, mAdapterTarget.xCloudManifest.scope
                    , mAdapterTarget.xCloudManifest.runtimVersion, "0");
        }
    }

    /**
     * Ignore patterns win over types: a URL matching any ignore regex is never filtered, even when
     * its MIME type matches. Otherwise the resource is filtered when its MIME type contains any
     * configured type as a substring. A pattern that throws while matching is logged and skipped.
     */
    private boolean shouldFilterResource(String url, String mimeType) {
        if(mAdapterTarget.xCloudManifest.options == null) return false;
        InterceptModel interceptModel = mAdapterTarget.xCloudManifest.options.interceptModel;
        if(interceptModel == null) return false;
        List<String> ignoreResMathcerList = interceptModel.ignoreResMatcherList;
        if(ignoreResMathcerList != null){
            for(String ignorePattern:ignoreResMathcerList){
                try{
                    if(url.matches(ignorePattern)) return false;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        List<String> types = interceptModel.types;
        if(types != null){
            for(String type:types){
                if(mimeType.contains(type)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the engine directory prefix: a caret range keeps only the major part, so ^2.3.1
     * becomes engine/2.+, while 2.3.1 stays engine/2.3.1 and an empty version gives engine/.
     */
    private String getRuntimeVersion() {
        String runtimeVersion = mAdapterTarget.xCloudManifest.runtimVersion;
        if (!TextUtils.isEmpty(runtimeVersion)) {
            if (runtimeVersion.startsWith("^")) {
                runtimeVersion = runtimeVersion.replace("^", "");
                String[] split = runtimeVersion.split("\\.");
                runtimeVersion = split[0] + "." + "+";
            }

        } else {
            runtimeVersion = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("engine")
                .append(File.separator +runtimeVersion);
        return sb.toString();
    }

    /**
     *
     * @param url
     * @return targetUrl
     * 匹配到的本地目标路径，没有匹配时返回空字符串
     */
    private String getOverrideTargetUrl(String url) {
        // Patterns are tried in list order across all models, and the first match decides; a
        // pattern that throws is logged and skipped.
        String targetUrl = "";
        List<OverrideRegexModel> overrideRegexModels = mAdapterTarget.xCloudManifest.overrideRegexModels;
        if(overrideRegexModels != null){
            for(OverrideRegexModel overrideRegexModel:overrideRegexModels){
                List<String> matcherList = overrideRegexModel.matcherList;
                if(matcherList!= null){
                    for(String str:matcherList){
                        try{
                            if(url.matches(str)){
                                targetUrl = mAdapterTarget.xCloudManifest.scope
                                        + File.separator + overrideRegexModel.targetURL;
                                return targetUrl;
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return targetUrl;
    }
}
