/*
 * Exercises the "yspCheckIn" JavaScript bridge that an adapted app's page uses. openPage signs in,
 * opens the company-news tile and takes the WebView and the interface object registered on it, and
 * call invokes bridge methods by name through reflection. Answers come back either as return
 * values or as "javascript:" URLs the bridge loads into the page, which lastScript reads from the
 * WebView shadow. openPage must run first, since call and lastScript both use the fields it sets.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.valtaren.pt.PTUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import io.reactivex.subscribers.TestSubscriber;
import stubserver.Routes;

import static com.dravevo.redcore.ui.activity.MainScreenTest.find;
import static com.dravevo.redcore.ui.activity.MainScreenTest.fragment;
import static com.dravevo.redcore.ui.activity.MainScreenTest.home;
import static com.dravevo.redcore.ui.activity.MainScreenTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "yspCheckIn" bridge an adapted app's page calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class AdapterViewFragmentTest extends AppTestSupport {

    /**
     * Set by openPage; call and lastScript use these fields before it runs and fail with a null
     * reference.
     */
    private MainActivity mActivity;
    private WebView mPage;
    private Object mBridge;

    /** Opens the company news (an adapted app) and takes the page's yspCheckIn object. */
    private void openPage() throws Exception {
        mActivity = home();
        tile(mActivity, "公司新闻").performClick();
        WebFragment web = fragment(mActivity, WebFragment.class);
        // Assigning inside the condition keeps the WebView found on the last check, so mPage is
        // set once the wait ends.
        waitFor("page", () -> (mPage = find(web.getView(), WebView.class)) != null
                && shadowOf(mPage).getJavascriptInterface("yspCheckIn") != null);
        mBridge = shadowOf(mPage).getJavascriptInterface("yspCheckIn");
    }

    /** Calls a bridge method as the page does: only @JavascriptInterface methods are reachable. */
    private Object call(String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included; the first with a matching name
        // and argument count is invoked, so overloads with equal counts are not told apart.
        for (Method m : mBridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Fails the test for a method the page could not call because it lacks
                // @JavascriptInterface.
                assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
                m.setAccessible(true);
                return m.invoke(mBridge, args);
            }
        }
        // Reached when no public method has that name and argument count.
        throw new NoSuchMethodException(name);
    }

    private String lastScript() {
        // The bridge answers the page by loading "javascript:" URLs, so the last loaded URL is the
        // last script sent.
        return shadowOf(mPage).getLastLoadedUrl();
    }

    @Test
    public void pageKeepsDataInTheCacheAndReadsCookiesAndItsInfo() throws Exception {
        openPage();
        String row = "{\"user\":\"10001\",\"stock\":\"S01\",\"psiType\":\"in\",\"data\":[{\"sku\":\"A\",\"qty\":3}]}";
        // The last argument is true on insert, and the insert shows the "插入成功" toast checked next.
        assertEquals(true, call("insertData", row, true));
        assertEquals("插入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new JSONObject((String) call("queryData", "10001", "S01", "in")).getJSONArray("data").getJSONObject(0).getInt("qty"));
        // replace swaps every "3" in the row; only the qty value contains one, so qty changes from
        // 3 to 7 and user "10001" and stock "S01" stay as they are.
        assertEquals(true, call("updateData", row.replace("3", "7"), false));
        assertEquals(7, new JSONObject((String) call("queryData", "10001", "S01", "in")).getJSONArray("data").getJSONObject(0).getInt("qty"));
        assertEquals(true, call("deleteData", "10001", "S01", "in"));
        // After the delete, a query for the same user, stock and type still returns an object,
        // with an empty data array.
        assertEquals(0, new JSONObject((String) call("queryData", "10001", "S01", "in")).getJSONArray("data").length());

        call("setCookie", "http://news.corp.example/", "NEWS=42");
        // The cookie write is finished on the main looper before it is read back.
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(call("getCurrentCookie", "http://news.corp.example/")).contains("NEWS=42"));

        assertEquals("http://news.corp.example", call("checkInServerAddress"));
        assertEquals("公司新闻", call("showBPMIsPending"));
        JSONObject user = new JSONObject((String) call("getLocationUserInfo"));
        assertEquals("001", user.getString("num"));
        // The userId field comes back DES-encrypted; decrypting it yields the employee ID 10001.
        assertEquals("10001", PTUtils.DESDecrypt(user.getString("userId"), "YOUR_DES_KEY"));
        // getTime and isRefresh are only called here, to show they can be reached and do not
        // throw.
        call("getTime", System.currentTimeMillis());
        call("isRefresh", true);
    }

    @Test
    public void pageLogsInToCrmLocatesPicksAPictureLogsAndAsksForRelogin() throws Exception {
        openPage();
        // Credentials are saved first so crmLogin has a user and password to pass into the page.
        PTUtils.saveCrmUserInfo(mActivity.getApplication(), "10001", "Redcore2024");
        call("crmLogin");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:AndroidLoginIn('10001','Redcore2024');", lastScript());
        // a page of another site, reached by a link in the tab, is not given the login
        mPage.loadUrl("http://other.example/");
        call("crmLogin");
        ShadowLooper.idleMainLooper();
        // After the page moves to another site, crmLogin sends no script, so the last loaded URL
        // is still that address.
        assertEquals("http://other.example/", lastScript());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // A simulated GPS fix gives locationBegin a location to report to the page.
        shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        call("locationBegin");
        waitFor("location", () -> lastScript().startsWith("javascript: setLocation(") && lastScript().contains("121.47"));

        call("openCamera");
        ShadowLooper.idleMainLooper();
        // openCamera starts a pick-for-result intent, and its result is handed back below.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        // The picked file URI reaches the page as its plain file path inside setImageData.
        assertEquals("javascript: setImageData('/sdcard/DCIM/a.jpg');", lastScript());

        // The log count is taken first so the wait below sees a new entry, and the entry must
        // carry the reason sent.
        int logs = Routes.LOGS.size();
        call("sendLog", "{\"type\":\"页面异常\",\"failedReason\":\"白屏\",\"occurTime\":1,\"model\":\"VCRM\"}");
        waitFor("log sent", () -> Routes.LOGS.size() > logs && Routes.LOGS.get(Routes.LOGS.size() - 1).toString().contains("白屏"));

        // Subscribing before ReLogin is called makes the test subscriber receive the event it
        // posts.
        TestSubscriber<Event.VCRMReLogin> relogin = RxBus.getDefault().toFlowable(Event.VCRMReLogin.class).test();
        call("ReLogin");
        assertTrue(relogin.values().get(0).getReLogin());

        call("backMarking", "");
        // The first back press only shows the "再按一次退出程序" toast; the second one, right after,
        // finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        call("backMarking", "");
        assertTrue(mActivity.isFinishing());
    }
}
