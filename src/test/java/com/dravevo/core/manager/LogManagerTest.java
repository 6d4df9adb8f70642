/*
 * Robolectric test of the SDK log pipeline. It opens an app page through TabFragmentTest and makes
 * the page's WebView request a local engine resource, which writes a debug log entry. It then
 * uploads the log with YspLogUtils.uploadLog. The StubServer's SdkRoutes.DEBUG_LOGS records each
 * upload, and the test inspects that record for the company, the user and the resource entry. An
 * upload with nothing logged answers with the no-log message, which the test expects both before
 * logging and after the successful upload.
 */
package com.dravevo.core.manager;

import android.os.Environment;

import com.dravevo.core.common.Callback;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.core.ui.TabFragmentTest;
import com.dravevo.core.ui.view.FaceWebView;
import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.redcore.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import stubserver.SdkRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's log of an adapter page, collected and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest extends AppTestSupport {

    /**
     * Runs the main looper until the callback fires and returns "ok" on success or the error
     * message; the one-element array lets the anonymous callback write the result.
     */
    private static String upload() throws Exception {
        String[] result = new String[1];
        YspLogUtils.uploadLog(RuntimeEnvironment.getApplication(), "zhangwei", new Callback() {
            public void success() { result[0] = "ok"; }
            public void error(String message) { result[0] = message; }
        });
        waitFor("upload answered", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void resourceLogOfAnAdapterPageIsUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TabFragment tab = TabFragmentTest.openApp(TabFragmentTest.APP_URL, TabFragmentTest.PMA_URL, "1.0.2");
        TabFragmentTest.waitForEngine(tab);
        // Clears whatever opening the app logged, so the first upload must find nothing.
        LogManager.getInstance().deleteLog();
        assertEquals("没有日志", upload());

        // the company's profile from the SDK's device login at the app's login collects debug logs: the
        // visible page's local resources are logged as it loads them
        FaceWebView face = TabFragmentTest.faceView(tab.getTopTabItem());
        // Calls the page's WebViewClient directly, as the WebView would when loading this engine
        // script.
        shadowOf(face).getWebViewClient().shouldInterceptRequest(face, "http://bpm.corp.example:8000/engine/2.+/lib/eapi-all.js");
        // Entries before this index come from earlier uploads, so this test's upload is the one
        // stored at index before.
        int before = SdkRoutes.DEBUG_LOGS.size();
        // upload is retried on every poll until one succeeds, so an entry written after the
        // interception returns is still collected.
        waitFor("log written", () -> "ok".equals(upload()));
        Map<String, String> log = SdkRoutes.DEBUG_LOGS.get(before);
        // companyId must match the profile's company, and userName must match the name passed to
        // upload.
        assertEquals("C100", log.get("companyId"));
        assertEquals("zhangwei", log.get("userName"));
        assertTrue(log.get("file"), log.get("file").contains("\"resourceType\":\"localResource\"")
                && log.get("file").contains("eapi-all.js") && log.get("file").contains("\"OS\":\"Android\""));
        // the uploaded log is gone
        assertEquals("没有日志", upload());
    }
}
