/*
 * Robolectric tests that log in, open an adapter web app inside a CoreTab, and check what the SDK
 * does with it against the StubServer that AppTestSupport starts. openApp drives the setup in
 * order: login through LoginActivity, the app id list, a CoreTab whose AdapterViewFragment hosts a
 * TabFragment, then loadUrl, and finally a wait until that TabFragment has a top item. The tests
 * then check the installed runtime and package, manifest matching, the yspUser and EnterBridge
 * bridges, location and scan replies, and document preview. Every wait goes through waitFor, which
 * runs the main looper, so work the app posts to the main thread is processed during each wait.
 */
package com.dravevo.core.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.core.R;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.JavascriptInterfaceModel;
import com.dravevo.core.ui.view.EnterWebView;
import com.dravevo.core.ui.view.FaceWebView;
import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;
import com.dravevo.redcore.entity.CoreTabCfg;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.activity.ScanActivity;
import com.dravevo.redcore.ui.fragment.AdapterViewFragment;
import com.dravevo.redcore.ui.view.CoreTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import io.objectbox.Box;

import stubserver.SdkRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An adapter app opened in a tab, its runtime and package, its JavaScript bridges, a document preview. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest extends AppTestSupport {

    /**
     * The app address most tests use. Its host appears in the engine page's model path and in the
     * installed config path checked below.
     */
    public static final String APP_URL = "http://bpm.corp.example:8000/portal/index.jsp";
    /**
     * The last path segment carries the same id A900 that openApp puts in the app id list. A path
     * with A404 and another version is used for the failing download.
     */
    public static final String PMA_URL = "http://manager.example/pma/A900.pma";

    /** Logs in as a user does: the app's login also gives the SDK its login profile. */
    public static void login() throws Exception {
        // setup() runs create, start and resume, so the login layout's views exist before the
        // fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.dravevo.redcore.R.id.et_user_name)).setText("zhangwei");
        ((EditText) login.findViewById(com.dravevo.redcore.R.id.et_password)).setText("Redcore2024");
        // The click starts the app's login against the server. waitForStarted then returns only
        // once MainActivity is launched.
        login.findViewById(com.dravevo.redcore.R.id.btn_login).performClick();
        waitForStarted(MainActivity.class);
    }

    /**
     * After a login, opens a web app in a CoreTab as the home screen's web tab does, the hidden package's app
     * id set as the home list sets it, and returns the tab's TabFragment once its first page item exists.
     */
    public static TabFragment openApp(String url, String pmaUrl, String version) throws Exception {
        // Each call logs in again, so a test that calls openApp several times runs the full login
        // each time.
        login();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both calls happen before the CoreTab is built. The id matches the WebApp below and the
        // manifest request body asserted in the first test.
        XCloudSDKManager.getInstance().setAppIdList(Collections.singletonList("A900"));
        XCloudSDKManager.getInstance().shouldReAuthRequest();
        // An adapter-type WebApp with an empty string array. The CoreTabAction callbacks are left
        // empty because the tests read the tab's views and web views instead.
        CoreTab tab = new CoreTab(activity, new CoreTabCfg(new String[0],
                new WebApp(WebApp.TYPE_ADAPTER, url, "", "A900", pmaUrl, version, "BPM")), new CoreTab.CoreTabAction() {
            public void exitRpaLogin() { }
            public void canNotBack() { }
            public void canNotForward() { }
            public void onReceivedTitle(String title) { }
            public void setAddressBarUrl(String u, int appType) { }
            public void updateProgressBar(int progress, int appType) { }
        }, activity.getSupportFragmentManager());
        activity.setContentView(tab);
        // The fragment manager commits the AdapterViewFragment on a later main-looper turn, so
        // loadUrl is called only once the fragment can be found by its class-name tag.
        waitFor("tab added", () -> activity.getSupportFragmentManager().findFragmentByTag(AdapterViewFragment.class.getName()) != null);
        tab.loadUrl(url);
        AdapterViewFragment host = (AdapterViewFragment) activity.getSupportFragmentManager().findFragmentByTag(AdapterViewFragment.class.getName());
        // The TabFragment is a child of AdapterViewFragment. The wait also requires a top tab
        // item, because callers use getTopTabItem at once.
        waitFor("TabFragment", () -> host.getChildFragmentManager().findFragmentByTag(TabFragment.class.getName()) != null
                && ((TabFragment) host.getChildFragmentManager().findFragmentByTag(TabFragment.class.getName())).getTopTabItem() != null);
        return (TabFragment) host.getChildFragmentManager().findFragmentByTag(TabFragment.class.getName());
    }

    /** Waits until the tab's top page loads its runtime engine page, and returns that address. */
    public static String waitForEngine(TabFragment tab) throws Exception {
        EnterWebView web = tab.getTopTabItem().getEnterWebView();
        // String.valueOf keeps the condition from throwing while nothing has loaded and
        // getLastLoadedUrl is still null.
        waitFor("engine page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("runtimeEngineWithApp.html"));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The visible page of a two-web-view adapter item. */
    public static FaceWebView faceView(TabItem item) {
        // The place holder can hold several views. The first FaceWebView found is returned, and
        // views of other types are skipped.
        ViewGroup holder = item.getTabContentView().findViewById(R.id.fl_web_view_place_holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof FaceWebView) {
                return (FaceWebView) holder.getChildAt(i);
            }
        }
        throw new AssertionError("no face view");
    }

    /**
     * A main-frame GET request with no headers, for calling the shouldInterceptRequest overload
     * that takes a WebResourceRequest.
     */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // With a 4096-byte buffer, read returns at least one byte or -1, so the loop ends only at
        // the end of the stream.
        for (int n = in.read(b); n > 0; n = in.read(b)) {
            out.write(b, 0, n);
        }
        // The bytes are decoded as UTF-8 only after all of them are collected, so a multi-byte
        // character split across two reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private int packageDownloads() {
        // The server object is locked while its request list is streamed. Each request whose path
        // starts with /pma/ counts as one package download.
        synchronized (server) {
            return (int) server.requests.stream().filter(r -> r.path.startsWith("/pma/")).count();
        }
    }

    @Test
    public void adapterAppRunsInItsEngineWithTheRuntimeAndPackageInstalled() throws Exception {
        TabFragment tab = openApp(APP_URL, PMA_URL, "1.0.2");
        String engine = waitForEngine(tab);
        // The engine address uses the app's own host. In startsWith, the runtime directory 2.+ is
        // matched as literal characters.
        assertTrue(engine, engine.startsWith("http://bpm.corp.example:8000/engine/2.+/runtimeEngineWithApp.html?"));
        assertTrue(engine.contains("modelURL=xcloud2json/bpm.corp.example/main.json") && engine.contains("is2WebView=1"));
        // The manifest request body must be exactly the JSON array of the app id list that openApp
        // set.
        assertEquals("[\"A900\"]", server.lastRequest("/api/client/application/manifest").bodyText());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The runtime and the package are unpacked into the app's files directory: the engine
        // under engine/2.+ and the package config under web/xcloud2json/<host>.
        assertTrue(new File(files, "engine/2.+/package.json").isFile());
        assertTrue(new File(files, "web/xcloud2json/bpm.corp.example/config.json").isFile());
        // The new TabFragment must be the last one registered with TabManager.
        assertSame(tab, TabManager.getInstance().getFragment(TabManager.getInstance().getSize() - 1));

        // the pages are served from what was installed: the engine page with the SDK's scripts put in,
        // the visible page and the package's files
        TabItem item = tab.getTopTabItem();
        WebView back = item.getEnterWebView();
        // Calling the back view's client directly shows what the SDK serves for the engine page
        // without a network load.
        WebResourceResponse page = shadowOf(back).getWebViewClient().shouldInterceptRequest(back, request(engine));
        String html = read(page.getData());
        assertTrue(html, html.contains("./ysp_head_init.js") && html.contains("./ysp_body_init.js"));
        FaceWebView face = faceView(item);
        assertTrue(shadowOf(face).getLastLoadedUrl().startsWith("http://bpm.corp.example:8000/engine/2.+/app.html?"));
        WebViewClient faceClient = shadowOf(face).getWebViewClient();
        // The face view's client serves the package's main.json under the engine path, and its
        // text must contain a pages key.
        assertTrue(read(faceClient.shouldInterceptRequest(face, "http://bpm.corp.example:8000/engine/2.+/xcloud2json/bpm.corp.example/main.json").getData()).contains("\"pages\""));
    }

    @Test
    public void packageIsDownloadedOnceForAVersionAndAMissingOneShowsTheError() throws Exception {
        waitForEngine(openApp(APP_URL, PMA_URL, "1.0.2"));
        // Counts /pma/ requests after the first open. Opening the same version again must not add
        // any.
        int downloads = packageDownloads();
        waitForEngine(openApp(APP_URL, PMA_URL, "1.0.2"));
        assertEquals(downloads, packageDownloads());

        // This package download fails, and the tab must show its error container with the status
        // code in the message.
        TabItem item = openApp(APP_URL, "http://manager.example/pma/A404.pma", "2.0.0").getTopTabItem();
        View error = item.getTabContentView().findViewById(R.id.rv_page_load_error_container);
        waitFor("error shown", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) item.getTabContentView().findViewById(R.id.tv_error_msg)).getText().toString().contains("404"));
    }

    @Test
    public void aPageNoManifestMatchesOpensAsItIs() throws Exception {
        // An address with no manifest match loads unchanged, and the top item is not an adapter.
        TabFragment tab = openApp("http://intranet.example/news.html", PMA_URL, "1.0.2");
        EnterWebView web = tab.getTopTabItem().getEnterWebView();
        waitFor("plain page", () -> "http://intranet.example/news.html".equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(!tab.isTopWebViewAdapter());
    }

    @Test
    public void yspUserBridgeAnswersThePage() throws Exception {
        TabFragment tab = openApp(APP_URL, PMA_URL, "1.0.2");
        waitForEngine(tab);
        TabItem item = tab.getTopTabItem();
        // The back EnterWebView and the visible FaceWebView carry the same yspUser object, so
        // state set through one is seen through the other.
        JavascriptInterfaceModel ysp = (JavascriptInterfaceModel) shadowOf(item.getEnterWebView()).getJavascriptInterface("yspUser");
        FaceWebView face = faceView(item);
        assertSame(ysp, shadowOf(face).getJavascriptInterface("yspUser"));

        assertTrue(ysp.getAdapterInfo().contains("\"scope\":\"bpm.corp.example\""));
        assertEquals("xcloud2json/bpm.corp.example/main.json", new JSONObject(ysp.getModel()).getString("modelURL"));
        // the menu of the installed package's config.json
        assertTrue(ysp.getMenu(), ysp.getMenu().contains("\"title\":\"待办\""));
        assertTrue(ysp.use2WebView());
        assertEquals("4.0.0", ysp.getEnterplorerVersions());
        assertTrue(ysp.putPX() > 0);
        // no stored login for the page: nothing to fill in
        assertEquals("null", ysp.getSubmitElementXPath(APP_URL));
        // With no stored SWAData, the XPath answer is the string null and the username and
        // password are empty. An argument that is not a URL also gets an empty password.
        assertEquals("", ysp.getUsername(APP_URL));
        assertEquals("", ysp.getPassword("not a url"));
        // a stored login goes to the app's own page, not to the page asking for another site's
        String deviceId = DeviceTool.getDevicesID(RuntimeEnvironment.getApplication());
        Box<SWAData> logins = RStorage.getInstance().getBoxStore().boxFor(SWAData.class);
        // Passwords are stored encrypted by EncTool with this device's id, and getPassword must
        // return the plain text.
        logins.put(new SWAData(APP_URL, 1, 2, "//u", "//p", "//b", "lina", EncTool.encrypt(deviceId, "Bpm2024")));
        logins.put(new SWAData("http://mail.corp.example/login.html", 1, 2, "//u", "//p", "//b", "lina", EncTool.encrypt(deviceId, "Mail2024")));
        // a second login under the page's address (another query) leaves the first one in use
        logins.put(new SWAData(APP_URL + "?from=sso", 1, 2, "//u", "//p", "//b", "lina", EncTool.encrypt(deviceId, "Sso2024")));
        assertEquals("Bpm2024", ysp.getPassword(APP_URL));
        // The mail address has a stored login, but it is not the app's page, so both its username
        // and its password come back empty.
        assertEquals("", ysp.getPassword("http://mail.corp.example/login.html"));
        assertEquals("", ysp.getUsername("http://mail.corp.example/login.html"));

        ysp.showLoading("正在处理");
        waitFor("loading", () -> item.getTabContentView().findViewById(R.id.fl_adapter_loading).getVisibility() == View.VISIBLE);
        assertEquals("正在处理", ((TextView) item.getTabContentView().findViewById(R.id.waiting_tv)).getText().toString());
        ysp.hideLoading();
        waitFor("loaded", () -> item.getTabContentView().findViewById(R.id.fl_adapter_loading).getVisibility() != View.VISIBLE);

        // messages from the back page wait until the visible page says it is ready
        ysp.postMessage("0", "42");
        // The message posted before loadFinished is held. loadFinished makes the face view load
        // the model, and only pageReadyForWebView releases the held message as
        // yspUser.onMessage(1, 42).
        ysp.loadFinished();
        waitFor("model loaded", () -> shadowOf(face).getLastLoadedUrl().startsWith("javascript:yspApp.notice('loadModel',{modelURL:'xcloud2json/bpm.corp.example/main.json'"));
        ysp.pageReadyForWebView("1");
        waitFor("message", () -> shadowOf(face).getLastLoadedUrl().equals("javascript: yspUser.onMessage(1, 42)"));

        // collectAdapterLog answers success both for valid JSON and for text that does not parse.
        assertEquals("success", ysp.collectAdapterLog("{\"url\":\"" + APP_URL + "\",\"eventResult\":0}"));
        assertEquals("success", ysp.collectAdapterLog("not json"));

        // a page opened in PC mode is pushed over the app, and closing it goes back
        ysp.openWindow(APP_URL + "?_ysp_forcepc=1");
        // The pushed item loads the address with the _ysp_forcepc=1 parameter kept.
        waitFor("pushed", () -> tab.getTopTabItem() != item);
        assertEquals(APP_URL + "?_ysp_forcepc=1", shadowOf(tab.getTopTabItem().getEnterWebView()).getLastLoadedUrl());
        JavascriptInterfaceModel pushed = (JavascriptInterfaceModel) shadowOf(tab.getTopTabItem().getEnterWebView()).getJavascriptInterface("yspUser");
        // a link with a bare percent sign is followed as it stands
        EnterWebView pc = tab.getTopTabItem().getEnterWebView();
        // The malformed escape must not make the client throw. Nothing is asserted about the
        // result.
        shadowOf(pc).getWebViewClient().shouldOverrideUrlLoading(pc, "http://intranet.example/search?q=100%");
        // closeWindow is called on the pushed item's own yspUser, which pops that item and brings
        // the original item back to the top.
        pushed.closeWindow();
        waitFor("closed", () -> tab.getTopTabItem() == item);
        // an address no manifest matches still opens, since the host does not take it
        ysp.openWindow("http://intranet.example/other.html");
        waitFor("pushed", () -> tab.getTopTabItem() != item);
    }

    /** Runs one EnterBridge call as the page's EnterBridge script does, and returns the native reply's JSON. */
    private static JSONObject callBridge(EnterWebView web, String handler, Object params, String id) throws Exception {
        sendToBridge(web, handler, params, id);
        return bridgeReply(web, id);
    }

    /** Hands one call to the native side as the page's EnterBridge script does. */
    private static void sendToBridge(EnterWebView web, String handler, Object params, String id) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", id);
        if (params != null) {
            message.put("params", params);
        }
        // This first URL only signals that messages are queued. The native side answers by loading
        // the fetch-queue call, which the next assertion checks.
        client.shouldOverrideUrlLoading(web, "enterbridge://__QUEUE_MESSAGE__/");
        assertEquals("javascript:EnterBridge._fetchQueue();", shadowOf(web).getLastLoadedUrl());
        // The queue comes back URI-encoded, as a JSON array holding one message, in the path after
        // return/_fetchQueue/.
        client.shouldOverrideUrlLoading(web, "enterbridge://return/_fetchQueue/" + Uri.encode(new JSONArray().put(message).toString()));
    }

    /** Waits for the native reply to a call, and returns its JSON. */
    private static JSONObject bridgeReply(EnterWebView web, String id) throws Exception {
        String prefix = "javascript:EnterBridge._handleMessageFromNative('";
        waitFor("bridge reply", () -> shadowOf(web).getLastLoadedUrl().startsWith(prefix));
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.endsWith("');"));
        // the single-quoted JavaScript string, read as the page reads it
        String literal = js.substring(prefix.length(), js.length() - 3);
        // The reply arrives as a single-quoted JavaScript string. Undoing \' and then \\ recovers
        // the JSON text; for example, it\'s becomes it's.
        JSONObject reply = new JSONObject(literal.replace("\\'", "'").replace("\\\\", "\\"));
        // The responseId must equal the callbackId that was sent, which ties each reply to its
        // call.
        assertEquals(id, reply.getString("responseId"));
        return reply;
    }

    @Test
    public void enterBridgeHandlersAnswerThePage() throws Exception {
        TabFragment tab = openApp(APP_URL, PMA_URL, "1.0.2");
        String engine = waitForEngine(tab);
        EnterWebView web = tab.getTopTabItem().getEnterWebView();
        // The engine page's finish is reported to the client by hand before any bridge call, as a
        // loaded page would report it.
        shadowOf(web).getWebViewClient().onPageFinished(web, engine);

        // The value holds an apostrophe, double quotes, a backslash and a newline, to check that
        // it survives storage and the string escaping undone in bridgeReply unchanged.
        String value = "it's \"quoted\" \\ and\nsplit";
        JSONObject stored = new JSONObject().put("key", "token").put("scope", "bpm").put("value", value);
        assertEquals("succeed", callBridge(web, "setLocalStorage", stored, "c1").getString("responseData"));
        JSONObject got = callBridge(web, "getLocalStorage", new JSONObject().put("key", "token").put("scope", "bpm"), "c2")
                .getJSONObject("responseData");
        assertEquals("succeed", got.getString("status"));
        assertEquals(value, got.getString("value"));
        assertEquals("succeed", callBridge(web, "removeLocalStorage", new JSONObject().put("key", "token").put("scope", "bpm"), "c3").getString("responseData"));
        assertEquals("undefined", callBridge(web, "getLocalStorage", new JSONObject().put("key", "token").put("scope", "bpm"), "c4")
                .getJSONObject("responseData").getString("status"));
        // setLocalStorage without params answers failed, and a removed key reads back with the
        // status undefined.
        assertEquals("failed", callBridge(web, "setLocalStorage", null, "c5").getString("responseData"));

        assertTrue(callBridge(web, "getNetworkType", null, "c6").has("responseData"));
        assertTrue(callBridge(web, "submitFromWeb", "x", "c7").getString("responseData").startsWith("我已经成功的接到你的请求"));
        // A handler name that matches nothing still gets a reply, with an error that names the
        // method.
        assertTrue(callBridge(web, "noSuchMethod", null, "c8").getString("responseData").contains("未找到 noSuchMethod方法"));
    }

    @Test
    public void pageLocationAndScanAreAnsweredByTheApp() throws Exception {
        // A simulated GPS fix and a granted camera permission are in place before the tab opens.
        // The location reply's point must carry the same longitude.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TabFragment tab = openApp(APP_URL, PMA_URL, "1.0.2");
        String engine = waitForEngine(tab);
        EnterWebView web = tab.getTopTabItem().getEnterWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, engine);

        JSONObject where = new JSONObject(callBridge(web, "getLocation", null, "l1").getString("responseData"));
        assertEquals(121.47, where.getJSONObject("point").getDouble("lng"), 1e-6);

        // the scanner screen of the home tab reads the code
        sendToBridge(web, "scan", null, "s1");
        // scan gets no immediate reply. The reply comes only after ScanActivity's result is
        // delivered to the tab's activity, which is why sendToBridge and bridgeReply are called
        // separately here.
        Intent scan = waitForStarted(ScanActivity.class);
        shadowOf(tab.getActivity()).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(ScanActivity.EXTRA_SCAN_RESULT, "http://manual.corp.example/index.html"));
        assertEquals("http://manual.corp.example/index.html", bridgeReply(web, "s1").getString("responseData"));
    }

    @Test
    public void documentsOfThePageArePreviewedThroughTheConversionServer() throws Exception {
        // Storage permissions are granted before the tab opens, for the file download that
        // follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabFragment tab = openApp(APP_URL, PMA_URL, "1.0.2");
        waitForEngine(tab);
        TabItem app = tab.getTopTabItem();

        // a file the page links to: downloaded, sent to the conversion server, its view page opened over the app
        shadowOf(app.getEnterWebView()).getDownloadListener().onDownloadStart("http://files.example/files/policy.pdf",
                "Mozilla/5.0", "attachment; filename=\"policy.pdf\"", "application/pdf", 94);
        // The listener received the file's URL, content disposition and MIME type. The preview
        // item appears only on a later main-looper turn, hence the wait.
        waitFor("preview opened", () -> tab.getTopTabItem() != app);
        String view = shadowOf(tab.getTopTabItem().getEnterWebView()).getLastLoadedUrl();
        assertTrue(view, view.startsWith("http://docs.example:8080/composite/view/") && view.endsWith("?_ysp_forcepc=1"));
        // CONVERTED is keyed by the last path segment of the view address. Entry 0 is the uploaded
        // file name, and entry 3 holds bytes that must equal the file the server serves.
        Object[] doc = SdkRoutes.CONVERTED.get(Uri.parse(view).getLastPathSegment());
        assertEquals("policy.pdf", doc[0]);
        assertEquals("14", doc[1]);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/policy.pdf").toPath()), (byte[]) doc[3]);

        // a document the page asks for through the bridge: named by the page's type
        tab.onCloseWindow(tab.getTopTabItem());
        // Closing the preview returns to the app item, whose yspUser is used next.
        JavascriptInterfaceModel ysp = (JavascriptInterfaceModel) shadowOf(app.getEnterWebView()).getJavascriptInterface("yspUser");
        ysp.openDocument(new JSONObject().put("downloadUrl", "http://files.example/files/handbook.txt").put("docType", ".txt").toString());
        waitFor("document opened", () -> tab.getTopTabItem() != app);
        Object[] handbook = SdkRoutes.CONVERTED.get(Uri.parse(shadowOf(tab.getTopTabItem().getEnterWebView()).getLastLoadedUrl()).getLastPathSegment());
        // For a document requested through openDocument, entry 2 is a fixed name with the page's
        // docType as its extension.
        assertEquals("文档预览.txt", handbook[2]);
        assertEquals("0", handbook[1]);

        // a file that is not there: the download's status is told, nothing is opened
        TabItem top = tab.getTopTabItem();
        // A missing file only produces a toast with the status code, and the top item stays the
        // same.
        ysp.openDocument(new JSONObject().put("downloadUrl", "http://files.example/files/missing.pdf").put("docType", ".pdf").toString());
        waitFor("error told", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("404"));
        assertSame(top, tab.getTopTabItem());
    }
}
