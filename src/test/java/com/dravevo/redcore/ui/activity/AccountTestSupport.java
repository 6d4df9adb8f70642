package com.dravevo.redcore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the account and security tests share: a user logged in through the login screen, the screens of
 * 账号管理 opened as from the Mine tab, results handed back as the framework would, and touches.
 */
public abstract class AccountTestSupport extends AppTestSupport {

    /** Logs in through the login screen and waits for the main screen. */
    public static void login(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        tap(login.findViewById(R.id.btn_login));
        waitForStarted(MainActivity.class);
    }

    /**
     * Opens 账号管理 as the Mine tab does (no extras), taps its row (0 password, 1 security, 2 devices,
     * 3 feedback) once the stored profile is loaded, and starts the screen it opens.
     */
    public static <T extends Activity> T openFromAccountManager(int row, Class<T> cls) throws Exception {
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        // Rows are tagged with their integer position.
        View item = ((ViewGroup) manager.findViewById(R.id.ll_account_items)).findViewWithTag(row);
        // A tap opens nothing until the profile is loaded, so the tap is repeated until one starts
        // an activity.
        waitFor("profile loaded", () -> {
            tap(item);
            return shadowOf(manager).peekNextStartedActivity() != null;
        });
        return start(cls, waitForStarted(cls));
    }

    /**
     * A tap; the main looper then runs what it posted, among it ButterKnife's re-enabling of clicks
     * (until then every bound click in the process is ignored).
     */
    public static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void runWhatIsPosted() {
        // Runs what a test left posted, among it ButterKnife's re-enabling of clicks. Without
        // this, bound clicks stay ignored in the next test.
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the result the finished child set back to the caller, as the framework does. */
    public static void returnResult(Activity caller, Intent started, Activity child) {
        // The code and intent the child passed to setResult.
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A finger going down on x, y, through the following points, and up on the last one. */
    public static void swipe(View view, float... xy) {
        // All events share the down time t. Event times t+i keep increasing, ending with the up
        // event.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // xy holds x, y pairs and must hold at least one pair. An odd length fails on xy[i +
            // 1].
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Draws a pattern on a 3x3 gesture view: the points 0-8, row by row. */
    public static void draw(View gestureView, int... points) {
        // The grid is a square of side min(width, height), centred in the view, with each point at
        // its cell's centre. For example, in a 300x400 view each cell is 100, so point 4 is at
        // (150, 200).
        float cell = Math.min(gestureView.getWidth(), gestureView.getHeight()) / 3f;
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = (gestureView.getWidth() - cell * 3) / 2 + cell * (points[i] % 3) + cell / 2;
            xy[2 * i + 1] = (gestureView.getHeight() - cell * 3) / 2 + cell * (points[i] / 3) + cell / 2;
        }
        swipe(gestureView, xy);
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
