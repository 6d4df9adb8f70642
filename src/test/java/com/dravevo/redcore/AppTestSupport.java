package com.dravevo.redcore;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.Company;
import com.dravevo.redcore.entity.DataAware;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.SSO;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.entity.Strategy;
import com.dravevo.redcore.entity.Token;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.ui.activity.GestureVerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import io.objectbox.BoxStore;
import io.reactivex.processors.PublishProcessor;
import stubserver.Routes;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server the app's server setting points at, an empty
 * store, and waiting for the app's background work while the main looper runs.
 */
public abstract class AppTestSupport {

    protected StubServer server;

    @Before
    public void startServerAndClearStore() throws Exception {
        server = StubServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SP_SERVER_URL", server.url()).commit();
        // the store and the server's known devices live as long as the process, the preferences only as long as one test
        Routes.DEVICES.clear();
        // so do a gesture verified in an earlier test and the app's bus, while the activities of earlier tests are
        // never destroyed: they hear none of this test's events
        GestureVerifyActivity.clearGestureStatus();
        ReflectionHelpers.setField(RxBus.getDefault(), "mBus", PublishProcessor.create().toSerialized());
        BoxStore store = RStorage.getInstance().getBoxStore();
        for (Class<?> c : new Class<?>[]{LoginInfo.class, User.class, Company.class, Token.class, Strategy.class, SSO.class,
                DataAware.class, SWAData.class}) {
            store.boxFor(c).removeAll();
        }
    }

    /** ButterKnife takes no click until the main looper runs after the last one: leave none pending. */
    @After
    public void runPendingMainWork() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app starts an activity of this class, and returns its intent; later starts come first, and those before the match are passed over. */
    public static Intent waitForStarted(Class<? extends Activity> cls) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i;
            while (found[0] == null && (i = app.getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
