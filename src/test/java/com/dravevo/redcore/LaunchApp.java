/*
 * Launches the app in Robolectric the way a launcher would and records what appears. It starts the
 * StubServer, points SP_SERVER_URL at it and builds the manifest's launcher activity. It then
 * follows any chain of screens that finish and start the next one, and signs in when the
 * launch.login property is given. Finally it prints the view tree and saves a PNG of the last
 * screen. Native graphics mode is set so the decor view really draws into the bitmap.
 */
package com.dravevo.redcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as a user would: resolves the launcher activity of the manifest, starts it,
 * prints the view tree and writes a PNG. It starts the stand-in server first and points the app's server
 * address setting at it. Run with: mvn -B -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Started before any activity, so the first request already reaches it.
        StubServer server = StubServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // the app's own server address setting points at the stand-in server
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("SP_SERVER_URL", server.url()).commit();
        System.out.println("stand-in server: " + server.url());
        // Null when the manifest declares no launcher activity, which the assert below reports.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Assert.assertNotNull("the manifest declares no launcher activity yet", intent);
        System.out.println("launch intent: " + intent);
        // The launch intent only names the class, so the class is loaded by name to build the
        // activity.
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = follow(Robolectric.buildActivity(cls, intent).setup().get());
        // Expected as user:password, and without a ':' no sign-in happens. The split is at the
        // first ':', so "zhangwei:a:b" signs in as zhangwei with password a:b.
        String login = System.getProperty("launch.login", "");
        if (login.contains(":")) {
            // sign in as a user would: type the account into the login screen and tap the button
            type(activity, "et_user_name", login.substring(0, login.indexOf(':')));
            type(activity, "et_password", login.substring(login.indexOf(':') + 1));
            // The button, like the fields, is found through id(), by resource name.
            activity.findViewById(id(activity, "btn_login")).performClick();
            // Allows up to 500 rounds of 20 ms, about ten seconds, for the login screen to finish
            // itself.
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            activity = follow(activity);
        }
        // Read again because follow may have moved on to a different screen.
        cls = activity.getClass();

        View root = activity.getWindow().getDecorView();
        System.out.println("=== view tree of " + cls.getName() + " ===");
        dump(root, 0);

        // Sized from the laid-out decor view, so drawing into it renders the whole window.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // launch.out overrides the path; the parent directories are created first so the write can
        // succeed.
        File out = new File(System.getProperty("launch.out", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot written: " + out);
    }

    /** While the screen has closed itself and opened another, goes on to that one. */
    private static Activity follow(Activity activity) throws Exception {
        // Lets a screen that finishes from posted work do so before the check.
        ShadowLooper.idleMainLooper();
        Intent next;
        // Stops at the first screen that stays open, or when a finishing screen started nothing.
        while (activity.isFinishing() && (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("-> " + next);
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Gives the new screen about one second of looper time for its posted and background
            // work.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        }
        return activity;
    }

    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 when no id of that name exists, and findViewById then finds
        // nothing.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void type(Activity activity, String field, String text) {
        ((TextView) activity.findViewById(id(activity, field))).setText(text);
    }

    /**
     * Prints one line per view, indented two spaces per level, depth first in child order.
     */
    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id without a resource entry makes this lookup throw, and the id is then
                // printed in hex instead.
                sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        if (v instanceof TextView) {
            sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
