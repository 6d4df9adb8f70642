package com.dravevo.core.ui.client;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AdapterTarget;
import com.dravevo.core.model.InterceptModel;
import com.dravevo.core.model.NewManifest;
import com.dravevo.core.model.OverrideRegexModel;
import com.dravevo.core.model.RegexModel;
import com.dravevo.core.model.XCloudManifest;
import com.dravevo.core.ui.view.EnterWebView;
import com.dravevo.core.utils.MimeTypeUtils;
import com.dravevo.core.utils.WebviewScriptReplace;
import com.dravevo.core.utils.YspLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 适配器webviewclient
 */
public final class AdapterEnterWebViewClient extends EnterWebViewClient {
    /**
     * Manifest of the adapted app. Null means no adapter: the override regexes, resource filtering
     * and script replacement in shouldInterceptRequest are skipped, and the listener's
     * matchOverrideUrl may remap navigations.
     */
    private AdapterTarget              mAdapterTarget;
    private String                     mHomeURL      = "";
    private boolean                    isLoadUrl     = false;
    /**
     * Builds the responses for the engine HTML pages and for URLs that need script replacement.
     */
    private WebviewScriptReplace       webviewScriptReplace = new WebviewScriptReplace();
    /**
     * Passed with each URL that WebviewScriptReplace fetches.
     */
    private String                     appGroupName;

    /**
     * Reached only through the public constructor, which also sets the home URL, target and group
     * name.
     */
    private AdapterEnterWebViewClient(EnterWebView webView, OnEnterWebViewClientInteractionListener listener) {
        super(webView, listener);
    }

    public AdapterEnterWebViewClient(EnterWebView webView, String url, String appGroupName, AdapterTarget target, OnEnterWebViewClientInteractionListener listener) {
        this(webView, listener);
        mHomeURL = url;
        mAdapterTarget = target;
        this.appGroupName = appGroupName;
    }


    /**
     * Returning true means the navigation is handled here, and a URL the listener loads itself
     * stops at that point. matchOverrideUrl is asked only when no adapter target is set, so an
     * adapter page never has its navigations remapped. Non-bridge URLs are loaded explicitly with
     * loadUrl and false is returned.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mEnterWebViewClientInteractionListener != null) {
            if (mEnterWebViewClientInteractionListener.shouldLoadUrlSelf(view, url)) {
                return true;
            }
            // The listener hears every URL change that it did not load itself, before any
            // remapping.
            mEnterWebViewClientInteractionListener.onWebViewUrlChanged(url);
            Uri uri;
            uri = Uri.parse(url);
            if (uri == null) {
                view.loadUrl(url);
                return false;
            }
            //跳转匹配逻辑
            if (mAdapterTarget == null && mEnterWebViewClientInteractionListener.matchOverrideUrl(url)) {
                return true;
            }
        }
        // Bridge URLs go to EnterWebViewClient, which URL-decodes them and then either hands back
        // return data or flushes the message queue.
        if (url.startsWith("enterbridge://")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            view.loadUrl(url);
            return false;
        }
    }

    /**
     * A step that fails to open its file falls through silently to the next step, and a null
     * result lets the web view load the request itself. The MIME type is derived from the encoded
     * path alone, and each response built directly here is declared UTF-8.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String urlOri = request.getUrl().toString();
        Log.d("shouldInterceptRequest",urlOri);
        Uri uri = Uri.parse(urlOri);
        if (uri == null) {
            return null;
        }
        String path = uri.getEncodedPath();
        // A URL with no path, such as a bare host, is never intercepted.
        if(TextUtils.isEmpty(path))return null;
        String type = MimeTypeUtils.getMimeType(view.getContext(),path);
        String  runtimeVersion = getRuntimeVersion();
        if (urlOri.startsWith("enterplorer://")) {//xcloud2json打开
            try {
                String relativePath = uri.getHost()+path;
                String baseDir = view.getContext().getFilesDir().getPath() + File.separator + "web" + File.separator + "xcloud2json";
                String asset = baseDir + File.separator + relativePath;
                // Canonical paths resolve ".." and links. A host or path that escapes the
                // xcloud2json directory is rejected with FileNotFoundException, which the catch
                // swallows, so the request falls through to the later steps.
                String basePath = new File(baseDir).getCanonicalPath() + File.separator;
                if (!new File(asset).getCanonicalPath().startsWith(basePath)) {
                    throw new FileNotFoundException(asset);
                }
                FileInputStream inputStream = new FileInputStream(asset);
                return new WebResourceResponse(type, "UTF-8", inputStream);
            } catch (IOException e) {
            }
        }
        // With a target, a ysp_init.js outside the runtime version directory is answered with the
        // bundled _init.js asset. Otherwise, when there is no target or the request already points
        // inside engine/<version>/, the branch below serves _init.js from that version directory
        // in the files dir.
        if (mAdapterTarget != null && !path.endsWith(runtimeVersion + File.separator + "ysp_init.js") && path.endsWith("ysp_init.js")) {
            try {
                InputStream asset = view.getContext().getAssets().open("_init.js");
                return new WebResourceResponse(type, "UTF-8", asset);
            } catch (Exception e) {
            }
        } else if (path.endsWith("ysp_init.js")) {//拦截ysp_init.js
            try {
                final String initJsPath = view.getContext().getFilesDir().getPath() + File.separator + runtimeVersion + File.separator + "_init.js";
                FileInputStream inputStream = new FileInputStream(initJsPath);
                return new WebResourceResponse(type, "UTF-8", inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The head and body init scripts always come from bundled assets; the body one is stored
        // as body_init.js, without the ysp_ prefix.
        if (path.endsWith("ysp_head_init.js")) {//ysp_head_init.js
            try {
                InputStream asset = view.getContext().getAssets().open("ysp_head_init.js");
                return new WebResourceResponse(type, "UTF-8", asset);
            } catch (Exception e) {
            }
        }
        if(path.endsWith("ysp_body_init.js")) {//ysp_body_init.js
            try {
                InputStream asset = view.getContext().getAssets().open("body_init.js");
                return new WebResourceResponse(type, "UTF-8", asset);
            } catch (Exception e) {
            }
        }

        // The remaining steps run only for adapted apps, in priority order: manifest override
        // targets, xcloud2json paths under the runtime version, other runtime files, filtered
        // resource types, then script replacement.
        if (mAdapterTarget != null) {
            // An override match yields "scope/targetURL", which is read from
            // files/web/xcloud2json; if that file is missing the request continues to the next
            // step.
            String overrideTargetPath = getOverrideTargetUrl(urlOri);
            if (!TextUtils.isEmpty(overrideTargetPath)) {
                String asset = view.getContext().getFilesDir().getPath() + File.separator + "web" + File.separator + "xcloud2json" + File.separator + overrideTargetPath;
                try {
                    FileInputStream inputStream = new FileInputStream(asset);
                    return new WebResourceResponse(type, "UTF-8", inputStream);
                } catch (Exception e) {
                }
            }
            if (path.startsWith(File.separator + runtimeVersion + File.separator + "xcloud2json")) {
                try {
                    // 12 is the length of "xcloud2json/". For "/engine/2.+/xcloud2json/a/b.js" the
                    // substring is "a/b.js", which is read from files/web/xcloud2json/a/b.js.
                    String substring = path.substring(path.indexOf("xcloud2json/") + 12);
                    String local = view.getContext().getFilesDir().getPath() + File.separator + "web" + File.separator + "xcloud2json" + File.separator + substring;
                    FileInputStream inputStream = new FileInputStream(local);
                    return new WebResourceResponse(type, "UTF-8", inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (path.startsWith(File.separator + runtimeVersion)) {
                try {
                    // Both engine HTML pages are generated by WebviewScriptReplace, which is given
                    // the EnterWebView field rather than the view argument.
                    if (path.endsWith("runtimeEngineWithApp.html")) {
                        return webviewScriptReplace.getHtmlUrlresponse(webView, "runtimeEngineWithApp.html");
                    } else if (path.endsWith("app.html")) {
                        return webviewScriptReplace.getHtmlUrlresponse(webView, "app.html");
                    } else {//正常本地读取
                        // The path begins with a separator, so appending it gives
                        // files/engine/<version>/... directly.
                        String localPath = view.getContext().getFilesDir().getPath() + path;
                        Log.e("AdapterEnterWebView", localPath);
                        FileInputStream inputStream = new FileInputStream(localPath);
                        return new WebResourceResponse(type, "UTF-8", inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A resource whose MIME type matches an intercepted type is answered with the bundled
            // "empty" asset instead of being fetched; an unknown (empty) type is never filtered.
            if (!TextUtils.isEmpty(type) && shouldFilterResource(urlOri, type)) {
                try {
                    InputStream asset = view.getContext().getAssets().open("empty");
                    return new WebResourceResponse(type, "UTF-8", asset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any manifest registered with XCloudSDKManager can claim the URL, not only the
            // current target's manifest.
            String string = matchTarget(urlOri);
            if (!TextUtils.isEmpty(string)) {
                return webviewScriptReplace.getHttpUrlresponse(view, string, appGroupName);
            }
            // These URL fragments are routed through script replacement even when no manifest
            // regex matches them.
            if (urlOri.contains("dispatchTaskExecute.jsp") || urlOri.contains("forwardByWorkItem.jsp") ||
                    urlOri.contains("queryPersonList.jsp") || urlOri.contains("customerDetailCommon.html") ||
                    urlOri.contains("storeDetailCommon.html") ||urlOri.contains("orderList.html") ||
                    urlOri.contains("invAllocation/queryInvAllocation") || urlOri.contains("ptDataShow/customerview") ||
                    urlOri.contains("salesData/index.html") || urlOri.contains("reportNew/reportsByPidAndEncoder")) {
                return webviewScriptReplace.getHttpUrlresponse(view, urlOri, appGroupName);
            }
        }
        return null;
    }

    /**
     * Returns the first match in manifest order across all override models. Each pattern must
     * match the whole URL, as String.matches requires, and a malformed pattern is logged and
     * skipped. Returns an empty string when nothing matches or no target is set.
     */
    private String getOverrideTargetUrl(String url) {
        if (mAdapterTarget != null) {
            List<OverrideRegexModel> overrideRegexModels = mAdapterTarget.xCloudManifest.overrideRegexModels;
            if (overrideRegexModels != null && overrideRegexModels.size() > 0) {
                for (OverrideRegexModel overrideRegexModel : overrideRegexModels) {
                    List<String> matcherList = overrideRegexModel.matcherList;
                    if (matcherList != null) {
                        for (String matcherUrl : matcherList) {
                            try {
                                if (url.matches(matcherUrl)) {
                                    return mAdapterTarget.xCloudManifest.scope + File.separator + overrideRegexModel.targetURL;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Called only with a non-null target. An ignore pattern that matches the whole URL exempts it
     * before any type is checked. The type check is a substring test, so an intercept type "image"
     * catches "image/png". Nothing is filtered when the ignore list is null, even if types are
     * set.
     */
    private boolean shouldFilterResource(String url, String type) {
        if (mAdapterTarget.xCloudManifest.options != null && mAdapterTarget.xCloudManifest.options.interceptModel != null) {
            InterceptModel interceptModel = mAdapterTarget.xCloudManifest.options.interceptModel;
            List<String> ignoreResMatcherList = interceptModel.ignoreResMatcherList;
            if (ignoreResMatcherList != null) {
                for (String matcherUrl : ignoreResMatcherList) {
                    try {
                        if (url.matches(matcherUrl)) {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (String interceptType : interceptModel.types) {
                    if (type.contains(interceptType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the engine directory relative to the files dir. A caret version keeps only its major
     * number plus ".+", so "^2.3.1" becomes "engine/2.+". A plain "2.3.1" stays "engine/2.3.1",
     * and a null target or empty version gives "engine/".
     */
    private String getRuntimeVersion() {
        String runtimVersion = "";
        if (mAdapterTarget != null) {
            String manifestVersion = mAdapterTarget.xCloudManifest.runtimVersion;
            if (!TextUtils.isEmpty(manifestVersion)) {
                runtimVersion = manifestVersion;
                if (runtimVersion.startsWith("^")) {
                    // The dot is escaped because split takes a regex; only the first element is
                    // kept, so "^2" alone also yields "2.+".
                    List<String> split = Arrays.asList(runtimVersion.replace("^", "").split("\\."));
                    runtimVersion = split.get(0) + ".+";
                }
            }
        }
        return "engine" + File.separator + runtimVersion;
    }

    @Override public void onLoadResource(WebView view, String url) {
        Log.e("hao", "WebView3:" + view.getUrl() + "\\n   URL3:" + url);
        super.onLoadResource(view, url);
    }


    /**
     * Scans the manifest list held by XCloudSDKManager, skipping entries without a manifest.
     * Returns the URL itself on the first whole-URL match, or null when none match; malformed
     * patterns are ignored. The caller only tests the result for emptiness and passes it on
     * unchanged.
     */
    private String matchTarget(String url) {
        List<NewManifest.BodyBean> list = XCloudSDKManager.getInstance().getManifestList();
        ArrayList<XCloudManifest> manifests = new ArrayList<>();
        for (NewManifest.BodyBean item : list) {
            XCloudManifest manifest = item.getManifest();
            if (manifest != null) manifests.add(manifest);
        }
        for (XCloudManifest xCloudManifest : manifests) {
            List<RegexModel> regexModels = xCloudManifest.regexModels;
            if (regexModels != null && regexModels.size() > 0) {
                for (RegexModel regexModel : regexModels) {
                    List<String> matcherList = regexModel.matcherList;
                    if (matcherList != null && matcherList.size() > 0) {
                        for (String matcherUrl : matcherList) {
                            try {
                                Log.d("matcherUrl", matcherUrl);
                                if (url.matches(matcherUrl)) {
                                    return url;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * These logging helpers pass the raw manifest runtime version, not the engine path from
     * getRuntimeVersion, and do nothing without a target.
     */
    private void startLocalResLog(String url) {
        if (mAdapterTarget != null) {
            YspLogUtils.localResStart(url, mAdapterTarget.xCloudManifest.scope, mAdapterTarget.xCloudManifest.runtimVersion);
        }
    }

    private void endLocalResLog(String url, String errorMsg) {
        if (mAdapterTarget != null) {
            YspLogUtils.localResEnd(url, mAdapterTarget.xCloudManifest.scope, mAdapterTarget.xCloudManifest.runtimVersion, errorMsg);
        }
    }

    private void startNetResLog(String url) {
        if (mAdapterTarget != null) {
            YspLogUtils.netResStart(url, mAdapterTarget.xCloudManifest.scope, mAdapterTarget.xCloudManifest.runtimVersion);
        }
    }

    private void endNetResLog(String url, String errorMsg) {
        if (mAdapterTarget != null) {
            YspLogUtils.netResEnd(url, mAdapterTarget.xCloudManifest.scope, mAdapterTarget.xCloudManifest.runtimVersion, errorMsg);
        }
    }

    /**
     * super runs first, so EnterWebViewClient dispatches pending startup bridge messages before
     * the log line.
     */
    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.e("onPageFinished", "--------------" + url);
    }
}
