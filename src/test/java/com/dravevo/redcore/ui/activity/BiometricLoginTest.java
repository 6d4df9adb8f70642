/*
 * Enrols face login and then voiceprint from the security settings, each time unlocking a fresh
 * start through the biometric splash, then turns each off again. It also covers a refused other
 * face and a voice reading with no sound. Robolectric runs no camera or microphone and no child
 * results, so the tests open each started screen themselves, feed it events and a picture, and
 * pass each finished child's result back to its caller by hand. The @Before method leaves a
 * logged-in user with camera and audio granted and the security settings open, which every test
 * starts from.
 */
package com.dravevo.redcore.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dravevo.redcore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face login and voiceprint, each turned on in the security settings, then unlocking the
 * next start from the biometric splash, which closes itself, then turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricLoginTest extends AccountTestSupport {

    /**
     * Set afresh before each test to the security settings screen opened from row 1.
     */
    private SecuritySettingsActivity settings;

    @Before
    public void loginAndGrant() throws Exception {
        // The camera and audio permissions are granted before the settings open, so the biometric
        // screens do not stop to ask for them.
        login("zhangwei", "Redcore2024");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        settings = openFromAccountManager(1, SecuritySettingsActivity.class);
    }

    /**
     * Reads a flag from the default shared preferences, giving false when it was never written.
     */
    private boolean flag(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(key, false);
    }

    /** The launcher opens the biometric splash; its button opens the verifying screen. */
    private AuthSplashActivity unlockSplash() throws Exception {
        // With a lock set, starting the launcher screen leads to the biometric splash, whose
        // started intent is then opened.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AuthSplashActivity splash = start(AuthSplashActivity.class, waitForStarted(AuthSplashActivity.class));
        // The tap is repeated on each poll until the splash has started an activity.
        waitFor("verifying screen opened", () -> {
            tap(splash.findViewById(R.id.btn_verify));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return splash;
    }

    /**
     * The camera of the face screen: its surface is laid out, the front camera opens and listens for
     * faces, and it hands over the picture it takes (another face: another picture).
     */
    private static void showFace(FaceDetectionActivity face, int width) throws Exception {
        // The verifier adds a single surface view to this container; it is waited for before use.
        ViewGroup container = face.findViewById(R.id.camera_surface_view_container);
        waitFor("verifier ready", () -> container.getChildCount() == 1);
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so every callback the holder registered is told the
        // surface changed, which lets the screen open its camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
        }
        waitFor("camera previewing", () -> {
            Camera camera = ReflectionHelpers.getField(face, "mCamera");
            return camera != null && shadowOf(camera).isPreviewing();
        });
        // A short sleep lets work from other threads post to the main looper before it is run.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        // faces are looked for on the main thread, half a second after the preview starts
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The camera must be reporting faces to this screen before the picture is handed over.
        assertSame(face, ReflectionHelpers.getField(ReflectionHelpers.getField(face, "mCamera"), "mFaceListener"));
        // A uniformly coloured JPEG whose width is the only thing that varies: 640 wide at
        // enrolment and for the unlock, 600 wide for another face.
        Bitmap picture = Bitmap.createBitmap(width, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFC8A082);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The shadow camera takes no picture, so the picture callback is called directly with the
        // bytes.
        face.onPictureTaken(jpeg.toByteArray(), ReflectionHelpers.getField(face, "mCamera"));
    }

    /** Face switch, guide, face screen; the result goes back through the guide to the switch. */
    private void switchFaceLogin() throws Exception {
        // The face switch opens the guide first; each screen along the chain is opened from its
        // started intent.
        tap(settings.findViewById(R.id.sc_face_detection));
        Intent guideIntent = waitForStarted(FaceDetectionGuideActivity.class);
        FaceDetectionGuideActivity guide = start(FaceDetectionGuideActivity.class, guideIntent);
        tap(guide.findViewById(R.id.btn_face_detection_verify));
        Intent faceIntent = waitForStarted(FaceDetectionActivity.class);
        FaceDetectionActivity face = start(FaceDetectionActivity.class, faceIntent);
        showFace(face, 640);
        // The result dialog is shown asynchronously; it counts only once it is showing and has its
        // cancel button.
        waitFor("result shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.actv_cancel) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.actv_cancel));
        // Results go back in order, the face screen to the guide and then the guide to the
        // settings, because the settings only learn the outcome through the guide.
        returnResult(guide, faceIntent, face);
        returnResult(settings, guideIntent, guide);
    }

    @Test
    public void faceIsEnrolledThenUnlocksTheNextStartThenIsRemoved() throws Exception {
        // Face login is turned on, so both the switch and its preference flag are set.
        switchFaceLogin();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.sc_face_detection)).isChecked());
        assertTrue(flag("SP_FACE_DETECTION_LOCK_SET"));

        AuthSplashActivity splash = unlockSplash();
        FaceDetectionActivity face = start(FaceDetectionActivity.class, waitForStarted(FaceDetectionActivity.class));
        // The same 640 wide picture as at enrolment matches, so the main screen starts and the
        // splash closes.
        showFace(face, 640);
        waitForStarted(MainActivity.class);
        assertTrue(splash.isFinishing());

        // A second pass through the same chain turns face login off and clears the flag.
        switchFaceLogin();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.sc_face_detection)).isChecked());
        assertFalse(flag("SP_FACE_DETECTION_LOCK_SET"));
    }

    @Test
    public void anotherFaceDoesNotUnlock() throws Exception {
        switchFaceLogin();
        unlockSplash();
        FaceDetectionActivity face = start(FaceDetectionActivity.class, waitForStarted(FaceDetectionActivity.class));
        // The 600 wide picture differs from the enrolled one, so recognition fails and the screen
        // stays open.
        showFace(face, 600);
        android.widget.TextView message = face.findViewById(R.id.actv_message);
        waitFor("face refused", () -> face.getString(R.string.recognize_failed).equals(message.getText().toString()));
        assertFalse(face.isFinishing());
    }

    private static void read(VocalVerifyActivity vocal) throws Exception {
        // 300 ms is the hold used for a normal reading.
        read(vocal, 300);
    }

    /** Holding the record button while the number is read aloud, then letting go. */
    private static void read(VocalVerifyActivity vocal, long holdMillis) throws Exception {
        android.widget.TextView number = vocal.findViewById(R.id.actv_record_password);
        waitFor("number shown", () -> number.getText().length() > 0);
        View record = vocal.findViewById(R.id.fab_record);
        // The hold is real time: down, sleep, then up, with event times 0 and holdMillis; a hold
        // of 0 gives a reading with no sound.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(holdMillis);
        record.dispatchTouchEvent(MotionEvent.obtain(0, holdMillis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void voiceIsEnrolledThenUnlocksTheNextStartThenIsRemoved() throws Exception {
        SwitchCompat vocalSwitch = settings.findViewById(R.id.sc_vocal_verify);
        tap(vocalSwitch);
        Intent enrolIntent = waitForStarted(VocalVerifyActivity.class);
        VocalVerifyActivity enrol = start(VocalVerifyActivity.class, enrolIntent);
        // Starting shows the panel with the number to read.
        tap(enrol.findViewById(R.id.btn_start_record));
        View recordPanel = enrol.findViewById(R.id.rl_record_content);
        waitFor("numbers to read", () -> recordPanel.getVisibility() == View.VISIBLE);
        // Enrolment takes two readings, each confirmed by its own success panel before going on.
        read(enrol);
        waitFor("first reading taken", () -> enrol.findViewById(R.id.rl_vocal_success_first).getVisibility() == View.VISIBLE);
        tap(enrol.findViewById(R.id.actv_continue_register));
        read(enrol);
        waitFor("voiceprint made", () -> enrol.findViewById(R.id.rl_vocal_success_second).getVisibility() == View.VISIBLE);
        tap(enrol.findViewById(R.id.btn_register_verify));
        // The enrolment's result is passed back to the settings, which turn the switch and flag
        // on.
        returnResult(settings, enrolIntent, enrol);
        assertTrue(vocalSwitch.isChecked());
        assertTrue(flag("SP_VOCAL_VERIFY_LOCK_SET"));

        AuthSplashActivity splash = unlockSplash();
        // A single reading on the verifying screen unlocks the start.
        read(start(VocalVerifyActivity.class, waitForStarted(VocalVerifyActivity.class)));
        waitForStarted(MainActivity.class);
        assertTrue(splash.isFinishing());
        // Turning the switch off again asks for a reading, and the screen closes once the
        // voiceprint is removed.
        tap(vocalSwitch);
        Intent removeIntent = waitForStarted(VocalVerifyActivity.class);
        VocalVerifyActivity remove = start(VocalVerifyActivity.class, removeIntent);
        read(remove);
        waitFor("voiceprint removed", remove::isFinishing);
        returnResult(settings, removeIntent, remove);
        assertFalse(vocalSwitch.isChecked());
        assertFalse(flag("SP_VOCAL_VERIFY_LOCK_SET"));
        // The removal screen's result carries true under the set-result extra.
        assertEquals(Boolean.TRUE, shadowOf(remove).getResultIntent().getExtras().get("extra.vocal.verify.set.result"));
    }

    @Test
    public void voiceEnrolmentStartsOverFromTheFirstNumberAfterAReadingWithNoSound() throws Exception {
        tap(settings.findViewById(R.id.sc_vocal_verify));
        VocalVerifyActivity enrol = start(VocalVerifyActivity.class, waitForStarted(VocalVerifyActivity.class));
        tap(enrol.findViewById(R.id.btn_start_record));
        android.widget.TextView number = enrol.findViewById(R.id.actv_record_password);
        waitFor("numbers to read", () -> number.getText().length() > 0);
        // The first number is kept to check that a failed second reading returns to it.
        String first = number.getText().toString();
        read(enrol);
        waitFor("first reading taken", () -> enrol.findViewById(R.id.rl_vocal_success_first).getVisibility() == View.VISIBLE);
        tap(enrol.findViewById(R.id.actv_continue_register));
        // The second reading asks for a different number.
        assertFalse(first.equals(number.getText().toString()));
        // A hold of 0 ms gives a reading with no sound, which is refused.
        read(enrol, 0);
        android.widget.TextView error = enrol.findViewById(R.id.actv_record_error_msg);
        waitFor("reading refused", () -> error.getText().length() > 0);
        // After the refusal, enrolment starts over from the first number, and the voiceprint flag
        // stays unset.
        assertEquals(first, number.getText().toString());
        assertFalse(flag("SP_VOCAL_VERIFY_LOCK_SET"));
    }
}
