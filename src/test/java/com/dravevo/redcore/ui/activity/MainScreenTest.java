/*
 * Drives the main screen end to end under Robolectric. A user signs in through LoginActivity, the
 * recorded MainActivity intent is built into a live activity, and the tests tap home tiles, "+"
 * menu entries and the VCRM tab, then check which fragments are visible and what pages, requests
 * or results follow. Robolectric only records started activities, so each started screen is built
 * from its intent here and its result is handed back with receiveResult. The static helpers
 * (homeController, home, tile, both find methods, fragment, menu, page, tapVcrmTab) are imported
 * by other test classes, so changes to how they search reach those tests too. The stub routes
 * HomeRoutes.VISIBLE and CrmRoutes.SESSIONS are static state shared across tests.
 */
package com.dravevo.redcore.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.Event;
import com.valtaren.pt.PTUtils;
import com.valtaren.pt.crm.view.CRMLoginDialog;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.entity.SWAData_;
import com.dravevo.redcore.qr.view.ScannerView;
import com.dravevo.redcore.tools.VCRMApp;
import com.dravevo.redcore.ui.fragment.CRMwebFragment;
import com.dravevo.redcore.ui.fragment.FtVcrmFragment;
import com.dravevo.redcore.ui.fragment.SWAFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dravevo.redcore.ui.fragment.AdapterViewFragment;
import com.dravevo.redcore.ui.fragment.HomeFragment;
import com.dravevo.redcore.ui.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.CrmRoutes;
import stubserver.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and what it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class MainScreenTest extends AppTestSupport {

    /** Signs in as zhangwei and waits until the home tab shows its app groups. */
    public static MainActivity home() throws Exception {
        // Keeps only the activity and drops the controller; a test that needs recreate() calls
        // homeController instead.
        return homeController().get();
    }

    public static ActivityController<MainActivity> homeController() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and can be clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.et_password)).setText("Redcore2024");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen only records a start request; building MainActivity from that recorded
        // intent gives it the extras the login put there.
        Intent main = waitForStarted(MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The news tile turning up is the sign that the app groups are bound into the list, and
        // every helper and test here starts from that point.
        waitFor("home rows", () -> tile(controller.get(), "公司新闻") != null);
        return controller;
    }

    /** The home tile showing this app name, or null. */
    public static View tile(MainActivity activity, String name) {
        // Searches only inside the app list RecyclerView, so the same text elsewhere on the screen
        // does not count as a tile.
        return find(activity.findViewById(R.id.rcv_app_list), name);
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals the given text, and
     * returns that TextView's parent, which is the row or tile holding it. For a tile labelled
     * "公司新闻" the result is the tile layout, and a click on it lands there. It returns null when
     * nothing matches.
     */
    public static View find(View view, String text) {
        // isShown is false for a view under a hidden ancestor, so copies of the text inside hidden
        // fragments are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            // The cast assumes the matching TextView's parent is a View, which holds for a
            // TextView inside a layout.
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the VCRM tab once the VCRM app is known: the tab refuses a tap until then. */
    public static void tapVcrmTab(MainActivity activity) throws Exception {
        waitFor("VCRM app info", () -> VCRMApp.getInstance().getAppInfo() != null);
        // The wait above must come first; a tap made earlier is ignored and the tab would not
        // switch.
        activity.findViewById(R.id.linear02).performClick();
    }

    /**
     * Looks only at the activity's top-level fragment manager and returns the first fragment that
     * is an instance of cls, subclasses included, or null. Nested fragments such as the
     * AdapterViewFragment inside WebFragment have to be reached through getChildFragmentManager.
     */
    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheAppGroupsAndATileOpensItsAppUntilBack() throws Exception {
        MainActivity activity = home();
        // The group header "常用应用" is found with the general find, because tile takes a name and
        // the header is a row of the list.
        assertNotNull(find(activity.findViewById(R.id.rcv_app_list), "常用应用"));
        assertNotNull(tile(activity, "企业文库"));

        tile(activity, "公司新闻").performClick();
        WebFragment web = fragment(activity, WebFragment.class);
        assertTrue(web.isVisible());
        // The adapted app is added to WebFragment's child manager asynchronously, so this waits
        // for exactly one child instead of reading it at once.
        waitFor("adapted app", () -> web.getChildFragmentManager().getFragments().size() == 1);
        AdapterViewFragment app = (AdapterViewFragment) web.getChildFragmentManager().getFragments().get(0);
        assertEquals("公司新闻", app.getTabUrl());
        // The AdapterViewFragment then adds its own single child fragment for the page, again
        // after a delay.
        waitFor("page loaded", () -> app.getChildFragmentManager().getFragments().size() == 1);

        // Back hides the web fragment and does not remove it, so the reference taken earlier is
        // still valid and isHidden can be checked on it.
        activity.onBackPressed();
        waitFor("back home", () -> web.isHidden());
        assertTrue(fragment(activity, HomeFragment.class).isVisible());
    }

    @Test
    public void aRecreatedMainScreenHoldsEachPageOnce() throws Exception {
        ActivityController<MainActivity> controller = homeController();
        // recreate() destroys the activity and builds a new one from its saved state, and the
        // fragment manager restores the fragments it held.
        controller.recreate();
        MainActivity activity = controller.get();
        // The recreated activity has a fresh view tree, so the rows are awaited again.
        waitFor("home rows", () -> tile(activity, "公司新闻") != null);
        // A count of 2 here would mean the restored HomeFragment and a newly added one are both
        // present.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count());
    }

    @Test
    public void aFirstGroupLeftWithoutAppsGivesWayToTheNext() throws Exception {
        // liuyang's clock is off: the first group (考勤) has no app left to show
        MainActivity activity = MainScreen.signIn("liuyang", "Liuyang2024", false);
        RecyclerView list = activity.findViewById(R.id.rcv_app_list);
        // getChildAt(0) is the first bound row, so the news tile must sit in the very first row;
        // that shows the empty first group produced no row of its own.
        waitFor("home rows", () -> list.getChildCount() > 0 && find(list.getChildAt(0), "公司新闻") != null);
    }

    /** Waits for the user's app groups and SWA apps, then picks an entry of the home tab's "+" menu. */
    public static void menu(MainActivity activity, int item) throws Exception {
        // the VCRM app is preloaded with the first user data
        waitFor("user data", () -> fragment(activity, CRMwebFragment.class) != null);
        // The "+" button opens a popup window and not a dialog, so the entry is found through the
        // application shadow's latest popup.
        activity.findViewById(R.id.actv_home_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The web page a CoreWebView of the web container shows. */
    public static String page(MainActivity activity) throws Exception {
        WebFragment web = fragment(activity, WebFragment.class);
        waitFor("web page", () -> web.isVisible() && find(web.getView(), WebView.class) != null);
        return shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Depth-first search, the view itself included, for the first view of the given class, or null
     * when there is none. For a view that is not a ViewGroup the loop condition is false at once,
     * so it runs zero times.
     */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchFindsAnAppAndOpensIt() throws Exception {
        MainActivity activity = home();
        menu(activity, R.id.actv_search_app);
        Intent intent = waitForStarted(AppCenterSearchActivity.class);
        // The search screen is built from the intent MainActivity tried to start, so it gets the
        // same extras.
        AppCenterSearchActivity search = Robolectric.buildActivity(AppCenterSearchActivity.class, intent).setup().get();
        EditText key = search.findViewById(R.id.et_search_key);
        key.setText("会议");
        // The IME search action starts the search, and idling the main looper runs the work it
        // posts before the list is read.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        // find returns the parent of the name text, and the open button sits in that row's parent,
        // hence the extra getParent below.
        View row = find(search.findViewById(R.id.rcv_search_result), "会议室预订");
        ((View) row.getParent()).findViewById(R.id.tv_open_app).performClick();
        // Opening an app sets a result and finishes the search screen, and that result is handed
        // back below.
        assertTrue(search.isFinishing());

        // The result is delivered against the original request intent so MainActivity's
        // onActivityResult matches it and opens the app's page.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("http://room.corp.example/index.html", page(activity));
    }

    @Test
    public void manageAddsAndRemovesAnApp() throws Exception {
        MainActivity activity = home();
        // The first pass adds the app, so its state shows "−"; the second pass removes it again,
        // so it shows "+".
        for (boolean added : new boolean[]{true, false}) {
            menu(activity, R.id.actv_app_manage);
            Intent intent = waitForStarted(AppManageActivity.class);
            AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class, intent).setup().get();
            waitFor("apps listed", () -> find(manage.findViewById(R.id.recycler_view_app_manage), "差旅报销") != null);
            find(manage.findViewById(R.id.recycler_view_app_manage), "差旅报销").performClick();
            waitFor("tile flipped", () -> ((TextView) find(manage.findViewById(R.id.recycler_view_app_manage), "差旅报销")
                    .findViewById(R.id.tv_app_manage_state)).getText().toString().equals(added ? "−" : "+"));
            // HomeRoutes.VISIBLE records, per user ID and then app ID, the visibility the server
            // was last told.
            assertEquals(added, HomeRoutes.VISIBLE.get("10001").get("M102"));
            manage.finish();
            // Finishing the manage screen must leave the "extra.app.group.changed" flag in its
            // result, because that flag is what makes the home tab reload.
            assertTrue(shadowOf(manage).getResultIntent().getBooleanExtra("extra.app.group.changed", false));
            // The last request object is kept so the wait below can compare by identity; any new
            // request counts, even one with the same content.
            Object fetched = server.lastRequest("/client/v3/strategy/application/S1");
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
            // the home tab reloads: the strategy's version changed, so its app groups come again
            waitFor("groups reloaded", () -> server.lastRequest("/client/v3/strategy/application/S1") != fetched);
        }
        // The static map is cleared so later tests start from the server's default visibility.
        HomeRoutes.VISIBLE.clear();
    }

    @Test
    public void aScannedCodeOpensItsPage() throws Exception {
        MainActivity activity = home();
        // Camera permission is granted before the scan screen starts, because the scanner is
        // created during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(activity, R.id.actv_scan_code);
        Intent intent = waitForStarted(ScanActivity.class);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // a camera frame (NV21) showing the code in the middle of the finder
        ScannerView scanner = scan.findViewById(R.id.scanner_view);
        // The scanner view may have no size in this layout, so each side is raised to at least 400
        // pixels, enough to hold the 200-pixel code.
        int w = Math.max(scanner.getWidth(), 400), h = Math.max(scanner.getHeight(), 400);
        BitMatrix code = new QRCodeWriter().encode("http://manual.corp.example/index.html", BarcodeFormat.QR_CODE, 200, 200);
        // An NV21 frame holds w*h luminance bytes followed by w*h/2 chroma bytes; for 400x400 that
        // is 160000 + 80000 = 240000 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The code is centred: row h/2-100+y and column w/2-100+x, so for 400x400 module
                // (0,0) lands at index 100*400+100 = 40100. Dark modules become 0 and light ones
                // stay 255.
                frame[(h / 2 - 100 + y) * w + w / 2 - 100 + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        scanner.onPreviewFrame(frame, w, h, null);
        // A decoded code sets the scan result and finishes the screen, so finishing is the sign
        // that decoding worked.
        waitFor("scan result", scan::isFinishing);

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("http://manual.corp.example/index.html", page(activity));
    }

    @Test
    public void swaCredentialsAreSavedForTheApp() throws Exception {
        MainActivity activity = home();
        menu(activity, R.id.actv_password_manage);
        // The password-manage entry shows SWAFragment inside MainActivity and does not start a new
        // activity.
        SWAFragment swa = fragment(activity, SWAFragment.class);
        waitFor("swa apps", () -> find(swa.getView(), "企业邮箱") != null);
        find(swa.getView(), "企业邮箱").performClick();
        Intent intent = waitForStarted(SWAPwdManageActivity.class);
        SWAPwdManageActivity edit = Robolectric.buildActivity(SWAPwdManageActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.input_account)).setText("zw.mail");
        ((EditText) edit.findViewById(R.id.input_password)).setText("Mail#123");
        // btn_green saves the account and password and finishes the edit screen.
        edit.findViewById(R.id.btn_green).performClick();
        waitFor("saved", edit::isFinishing);

        // findUnique expects at most one stored row for the app's URL, so a duplicate save would
        // fail this query.
        SWAData saved = RStorage.getInstance().getBoxStore().boxFor(SWAData.class).query()
                .equal(SWAData_.url, "http://mail.corp.example/login.html").build().findUnique();
        assertEquals("zw.mail", saved.userName);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The "已配置" label appears only once MainActivity has the result and the looper has run the
        // refresh it posts.
        assertNotNull(find(swa.getView(), "已配置"));
        activity.onBackPressed();
        // Back hides the SWA fragment and returns to the previous page.
        assertTrue(swa.isHidden());
    }

    @Test
    public void vcrmTabLogsInAndOpensVcrm() throws Exception {
        MainActivity activity = home();
        tapVcrmTab(activity);
        // Idling the main looper for 250 ms of clock time runs work the tab switch posts with a
        // delay.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        FtVcrmFragment vcrm = fragment(activity, FtVcrmFragment.class);
        assertTrue(vcrm.isVisible());
        waitFor("vcrm opened", () -> fragment(activity, CRMwebFragment.class) != null && fragment(activity, CRMwebFragment.class).isVisible());
        // SESSIONS holds the stub CRM's sessions, with user IDs as values, so this shows a login
        // for employee 10001.
        assertTrue(CrmRoutes.SESSIONS.containsValue("10001"));

        // the VCRM page asks for a new login
        int sessions = CrmRoutes.SESSIONS.size();
        Event.VCRMReLogin relogin = new Event.VCRMReLogin();
        relogin.setReLogin(true);
        RxBus.getDefault().post(relogin);
        // A relogin needs both a new session on the stub and no login dialog left showing.
        waitFor("logged in again", () -> CrmRoutes.SESSIONS.size() > sessions && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vcrmLoginRefusedAndCancelledReturnsToTheLastTab() throws Exception {
        MainActivity activity = home();
        // Saving a different stored password makes the automatic CRM login fail, which brings up
        // the login dialog.
        PTUtils.setIHRPassWord(activity.getApplication(), "changed-elsewhere");
        tapVcrmTab(activity);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        waitFor("login dialog", () -> ShadowDialog.getLatestDialog() instanceof CRMLoginDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.vpn_dialog_btn_cancle).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling the login switches back to the tab shown before, here the home tab, and
        // leaves the VCRM fragment hidden.
        assertTrue(fragment(activity, HomeFragment.class).isVisible());
        assertTrue(fragment(activity, FtVcrmFragment.class).isHidden());
    }
}
