/*
 * Exercises the lock settings of a signed-in account: the gesture lock, the fingerprint lock, the
 * refusal of a second lock while one is on, and the separate app gesture behind the gesture
 * settings screen. A @Before step signs in the test account and keeps the default shared
 * preferences, whose SP_GESTURE_LOCK_SET and SP_FINGERPRINT_LOCK_SET flags the tests read and, for
 * the no-sensor case, write directly. setGesture is the shared path that turns the gesture lock
 * on: it opens the security settings, taps the switch, draws the same pattern twice on the started
 * drawing screen and hands the result back to settings. Later starts go through the splash screen,
 * which must route to the matching unlock screen before the main one.
 */
package com.dravevo.redcore.ui.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.redcore.R;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.lock.pattern.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One lock at a time in the security settings, the gesture lock, fingerprint unlock. */
@RunWith(RobolectricTestRunner.class)
public class SecurityLockTest extends AccountTestSupport {

    /**
     * Shared pattern for every set, verify and clear step; each wrong drawing below differs from
     * it in at least one point.
     */
    private static final int[] GESTURE = {0, 1, 2, 5, 8};

    private SharedPreferences prefs;
    /**
     * Set by setGesture or by the test itself before lockSwitch reads from it; lockSwitch uses
     * whichever settings screen was opened last.
     */
    private SecuritySettingsActivity settings;

    @Before
    public void signIn() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        login("zhangwei", "Redcore2024");
    }

    private SwitchCompat lockSwitch(int id) {
        return settings.findViewById(id);
    }

    /** The gesture switch opens the drawing screen; drawn twice, the gesture turns the lock on. */
    private void setGesture() throws Exception {
        settings = openFromAccountManager(1, SecuritySettingsActivity.class);
        tap(lockSwitch(R.id.sc_gesture_lock));
        Intent started = waitForStarted(SetGestureLockActivity.class);
        // The first drawing records the pattern and the second must match it for the screen to
        // finish.
        SetGestureLockActivity set = start(SetGestureLockActivity.class, started);
        draw(set.findViewById(R.id.glv_gesture), GESTURE);
        draw(set.findViewById(R.id.glv_gesture), GESTURE);
        assertTrue(set.isFinishing());
        // Hands the finished screen's result back to settings; without it the switch would not
        // reflect the new lock.
        returnResult(settings, started, set);
    }

    @Test
    public void onlyOneLockIsOnAtATime() throws Exception {
        setGesture();
        tap(lockSwitch(R.id.sc_face_detection));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.please_close_other_lock), dialog.getContentView().getText().toString());
        assertFalse(lockSwitch(R.id.sc_face_detection).isChecked());
        assertTrue(lockSwitch(R.id.sc_gesture_lock).isChecked());
        // No started activity proves the face detection screen was not opened while the gesture
        // lock is on.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void gestureIsSetThenAskedAtStartThenCleared() throws Exception {
        setGesture();
        assertTrue(lockSwitch(R.id.sc_gesture_lock).isChecked());
        assertTrue(prefs.getBoolean("SP_GESTURE_LOCK_SET", false));

        Robolectric.buildActivity(SplashActivity.class).setup();
        GestureVerifyActivity unlock = start(GestureVerifyActivity.class, waitForStarted(GestureVerifyActivity.class));
        // The same first four points with a different last one is a miss, and the hint is
        // formatted with the attempts left, 4 after the first.
        draw(unlock.findViewById(R.id.glv_gesture), 0, 1, 2, 5, 4);
        assertEquals(unlock.getString(R.string.gesture_verify_wrong, 4),
                ((TextView) unlock.findViewById(R.id.tv_gesture_hint)).getText().toString());
        draw(unlock.findViewById(R.id.glv_gesture), GESTURE);
        waitForStarted(MainActivity.class);
        // The settings screen from setGesture is still the one whose switch is tapped, now to
        // clear the lock.
        tap(lockSwitch(R.id.sc_gesture_lock));
        Intent started = waitForStarted(ClearGestureLockActivity.class);
        ClearGestureLockActivity clear = start(ClearGestureLockActivity.class, started);
        draw(clear.findViewById(R.id.glv_gesture), GESTURE);
        returnResult(settings, started, clear);
        assertFalse(lockSwitch(R.id.sc_gesture_lock).isChecked());
        assertFalse(prefs.getBoolean("SP_GESTURE_LOCK_SET", true));
        // Clearing must drop both the preference flag and the stored gesture.
        assertFalse(Utils.isGesturePasswordSet(app()));
    }

    @Test
    public void gestureTooShortOrNotRepeatedIsNotSetAndLeavingKeepsTheLockOff() throws Exception {
        settings = openFromAccountManager(1, SecuritySettingsActivity.class);
        tap(lockSwitch(R.id.sc_gesture_lock));
        Intent started = waitForStarted(SetGestureLockActivity.class);
        SetGestureLockActivity set = start(SetGestureLockActivity.class, started);
        TextView hint = set.findViewById(R.id.tv_gesture_hint);
        draw(set.findViewById(R.id.glv_gesture), 0, 1, 2);
        // A three-point drawing is refused before a repeat is asked for, with the hint formatted
        // from MIN_POINT_COUNT.
        assertEquals(set.getString(R.string.gesture_too_short, Utils.MIN_POINT_COUNT), hint.getText().toString());
        draw(set.findViewById(R.id.glv_gesture), GESTURE);
        // The five-point drawing becomes the first try; the four-point second one differs, so it
        // is refused as not matching and the screen stays open.
        draw(set.findViewById(R.id.glv_gesture), 0, 1, 2, 5);
        assertEquals(set.getString(R.string.gesture_not_match), hint.getText().toString());
        assertFalse(set.isFinishing());
        // back: the screen is not its task's root, so back finishes it
        set.finish();
        // The result of a screen that finished without a match must leave both the switch and the
        // flag off.
        returnResult(settings, started, set);
        assertFalse(lockSwitch(R.id.sc_gesture_lock).isChecked());
        assertFalse(prefs.getBoolean("SP_GESTURE_LOCK_SET", false));
    }

    @Test
    public void fiveWrongGesturesAtStartSendTheUserBackToTheLogin() throws Exception {
        setGesture();
        Robolectric.buildActivity(SplashActivity.class).setup();
        GestureVerifyActivity unlock = start(GestureVerifyActivity.class, waitForStarted(GestureVerifyActivity.class));
        // Five wrong drawings use up the attempts the hint counts down, after which the gesture
        // view is disabled and a dialog is shown.
        for (int i = 0; i < 5; i++) {
            draw(unlock.findViewById(R.id.glv_gesture), 8, 7, 6, 3);
        }
        assertFalse(unlock.findViewById(R.id.glv_gesture).isEnabled());
        // Confirming the dialog signs the account out: the user box is emptied and the gesture
        // flag cleared.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitForStarted(LoginActivity.class);
        assertTrue(RStorage.getInstance().getBoxStore().boxFor(User.class).getAll().isEmpty());
        assertFalse(prefs.getBoolean("SP_GESTURE_LOCK_SET", false));
    }

    /** The apps' own gesture (手势管理): made after the login password, remade after the old gesture. */
    @Test
    public void appGestureIsMadeAfterTheLoginPasswordAndRemadeAfterTheOldOne() throws Exception {
        SettingGestureActivity setting = start(SettingGestureActivity.class, new Intent(app(), SettingGestureActivity.class));
        tap(setting.findViewById(R.id.frag_setting_gesture));
        PassWordGestureActivity password = start(PassWordGestureActivity.class, waitForStarted(PassWordGestureActivity.class));
        ((EditText) password.findViewById(R.id.et_login_password)).setText("Redcore2023");
        // A wrong login password only shows a toast; the correct one is what starts the gesture
        // editor.
        tap(password.findViewById(R.id.btn_confirm));
        assertEquals(password.getString(R.string.password_gesture_wrong), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.et_login_password)).setText("Redcore2024");
        tap(password.findViewById(R.id.btn_confirm));
        GestureEditActivity edit = start(GestureEditActivity.class, waitForStarted(GestureEditActivity.class));
        draw(edit.findViewById(R.id.glv_gesture), GESTURE);
        draw(edit.findViewById(R.id.glv_gesture), GESTURE);
        assertTrue(edit.isFinishing());

        // Once an app gesture exists, isNeedSetGesture reports false, though the switch still
        // opens the editor.
        tap(setting.findViewById(R.id.gesture_switch));
        waitForStarted(GestureEditActivity.class);
        assertFalse(GestureVerifyActivity.isNeedSetGesture(app()));
        // Remaking the gesture asks for the old one first: the verify screen must pass and finish
        // before the editor opens again.
        tap(setting.findViewById(R.id.frag_setting_gesture));
        GestureVerifyActivity verify = start(GestureVerifyActivity.class, waitForStarted(GestureVerifyActivity.class));
        draw(verify.findViewById(R.id.glv_gesture), GESTURE);
        waitForStarted(GestureEditActivity.class);
        assertTrue(verify.isFinishing());
    }

    /** Robolectric's fingerprint device, with one enrolled finger behind a secure lock screen. */
    private ShadowFingerprintManager fingerprintDevice() {
        // Fingerprint setup needs all four: the system feature, detected hardware, one enrolled
        // fingerprint and a secure keyguard; a later test turns off only the keyguard to check
        // that need alone.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return sensor;
    }

    @Test
    public void fingerprintIsTurnedOnThenUnlocksAfterAWrongFinger() throws Exception {
        ShadowFingerprintManager sensor = fingerprintDevice();
        settings = openFromAccountManager(1, SecuritySettingsActivity.class);
        tap(lockSwitch(R.id.sc_fingerprint_lock));
        // authenticationSucceeds drives the callback the settings screen registered, so the flag
        // is written without a real finger.
        sensor.authenticationSucceeds();
        assertTrue(prefs.getBoolean("SP_FINGERPRINT_LOCK_SET", false));
        // Advancing the main looper 500 ms lets the delayed dismissal of the prompt dialog run
        // before its state is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Robolectric.buildActivity(SplashActivity.class).setup();
        FingerprintAuthActivity unlock = start(FingerprintAuthActivity.class, waitForStarted(FingerprintAuthActivity.class));
        // A failed read shows the retry message and keeps the unlock screen open; the next success
        // routes to main and finishes it.
        sensor.authenticationFails();
        assertEquals(unlock.getString(R.string.verify_failed_try_again),
                ((TextView) unlock.findViewById(R.id.actv_message)).getText().toString());
        sensor.authenticationSucceeds();
        waitForStarted(MainActivity.class);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void fingerprintIsNotTurnedOnWithoutASecureLockScreen() throws Exception {
        fingerprintDevice();
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        settings = openFromAccountManager(1, SecuritySettingsActivity.class);
        tap(lockSwitch(R.id.sc_fingerprint_lock));
        assertFalse(lockSwitch(R.id.sc_fingerprint_lock).isChecked());
        assertEquals(settings.getString(R.string.set_finger_print), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("SP_FINGERPRINT_LOCK_SET", false));
    }

    @Test
    public void fingerprintLockWithoutASensorFallsBackToTheLogin() throws Exception {
        // The flag is set with no fingerprint device prepared, so the unlock screen finds no
        // sensor and must clear the flag and go to login.
        prefs.edit().putBoolean("SP_FINGERPRINT_LOCK_SET", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        start(FingerprintAuthActivity.class, waitForStarted(FingerprintAuthActivity.class));
        waitForStarted(LoginActivity.class);
        assertFalse(prefs.getBoolean("SP_FINGERPRINT_LOCK_SET", true));
    }
}
