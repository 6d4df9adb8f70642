package com.dravevo.redcore.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.lock.pattern.Utils;
import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.view.gesture.GestureLockView;

/**
 * Gesture unlock of the apps' gesture ("手势管理", pref "SwitchGesture"). Extra "type": 1 = verify
 * before an app opens (returns RESULT_OK with a non-null intent on success), 2 = verify the current
 * gesture before drawing a new one in GestureEditActivity. After too many wrong drawings the user
 * has to log in again.
 * <p>
 * The gesture is kept as a digest in the default preferences; a successful verification holds for
 * the rest of the process, until clearGestureStatus().
 */
public class GestureVerifyActivity extends ToolbarActivity implements GestureLockView.OnGestureListener {

    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_OPEN_APP = 1;
    public static final int TYPE_RESET = 2;
    /** The launcher's lock screen: the gesture lock of the security settings, then the main screen. */
    public static final int TYPE_UNLOCK = 3;

    private static final String SP_GESTURE = "PT_GESTURE_PASSWORD";
    private static final String SP_SWITCH_GESTURE = "SwitchGesture";
    private static final int MAX_ERROR_COUNT = 5;

    /**
     * Set by any successful drawing and never cleared by a wrong one; only clearGestureStatus and
     * clearGesture reset it.
     */
    private static boolean sVerifySuccess;
    /**
     * Kept across screens, so closing and reopening the screen does not give fresh tries.
     */
    private static int sErrorCount;

    private TextView mHintView;
    private GestureLockView mGestureLockView;
    private int mType;

    /**
     * Forgets a successful verification and the wrong tries (at logout).
     */
    public static void clearGestureStatus() {
        sVerifySuccess = false;
        sErrorCount = 0;
    }

    /**
     * The stored gesture (its digest), or "" when none is set.
     */
    public static String getGerture(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SP_GESTURE, "");
    }

    /**
     * Stores the value as given; it is what getGerture returned or Utils.digest of a new pattern.
     */
    public static void saveGerture(Context context, String gesture) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SP_GESTURE, gesture).commit();
    }

    /**
     * True when the drawn pattern is the stored gesture.
     */
    public static boolean checkGerture(Context context, String pattern) {
        String saved = getGerture(context);
        // With no stored gesture, every drawing fails.
        return !TextUtils.isEmpty(saved) && saved.equals(Utils.digest(pattern));
    }

    /**
     * Removes the gesture and turns the gesture switch off (a new user starts without one).
     */
    public static void clearGesture(Application application) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .remove(SP_GESTURE)
                .putBoolean(SP_SWITCH_GESTURE, false)
                .commit();
        clearGestureStatus();
    }

    public static boolean isVertifySuccess() {
        return sVerifySuccess;
    }

    /**
     * True when the gesture switch is off or no gesture is stored, so there is nothing to verify
     * against.
     */
    public static boolean isNeedSetGesture(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SP_SWITCH_GESTURE, false)
                || TextUtils.isEmpty(getGerture(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        // Without the extra, the screen behaves as TYPE_OPEN_APP.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_OPEN_APP);

        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolBar(toolbar);
        toolbar.setTitle(mType == TYPE_RESET ? R.string.gesture_verify_old_title : R.string.gesture_verify_title);
        mHintView = findViewById(R.id.tv_gesture_hint);
        mGestureLockView = findViewById(R.id.glv_gesture);
        mGestureLockView.setOnGestureListener(this);
        mHintView.setText(R.string.gesture_verify_hint);

        // TYPE_UNLOCK checks Utils' gesture password instead of the stored digest, so an empty
        // digest does not end that screen.
        if (mType != TYPE_UNLOCK && TextUtils.isEmpty(getGerture(this))) {
            if (mType == TYPE_RESET) {
                // nothing to verify: go straight to drawing one
                startActivity(new Intent(this, GestureEditActivity.class));
            } else {
                // The screen finishes without setResult, so the caller gets RESULT_CANCELED.
                ToastTool.show(this, R.string.gesture_not_set);
            }
            finish();
            return;
        }
        // The count is static, so a screen opened after a lockout is locked at once.
        if (sErrorCount >= MAX_ERROR_COUNT) {
            lockOut();
        }
    }

    @Override
    public void onGestureFinished(String pattern) {
        if (pattern.length() < Utils.MIN_POINT_COUNT) {
            mGestureLockView.showWrong();
            mHintView.setText(getString(R.string.gesture_too_short, Utils.MIN_POINT_COUNT));
            return;
        }
        // TYPE_UNLOCK verifies against Utils' gesture password; the other types verify against the
        // digest from saveGerture.
        if (mType == TYPE_UNLOCK ? Utils.checkGesturePassword(this, pattern) : checkGerture(this, pattern)) {
            sVerifySuccess = true;
            // A success clears the wrong tries for every later screen too.
            sErrorCount = 0;
            if (mType == TYPE_UNLOCK) {
                startActivity(new MainActivity.MainIntentBuilder(this).getIntent());
            } else if (mType == TYPE_RESET) {
                startActivity(new Intent(this, GestureEditActivity.class));
            } else {
                // the caller only looks for a non-null intent
                setResult(Activity.RESULT_OK, new Intent());
            }
            finish();
            return;
        }
        sErrorCount++;
        mGestureLockView.showWrong();
        if (sErrorCount >= MAX_ERROR_COUNT) {
            lockOut();
        } else {
            // Tries left are counted across screens: after 3 wrong drawings, 5 - 3 = 2.
            mHintView.setText(getString(R.string.gesture_verify_wrong, MAX_ERROR_COUNT - sErrorCount));
        }
    }

    /**
     * The view stays disabled, so no further drawing can be checked on this screen.
     */
    private void lockOut() {
        mGestureLockView.setEnabled(false);
        mHintView.setText(R.string.gesture_verify_locked);
        AppExitTool.gestureErr2Much(this);
    }
}
