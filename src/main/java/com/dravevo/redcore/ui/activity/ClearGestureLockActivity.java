/*
 * Each drawing is checked with Utils.checkGesturePassword. A match goes to clearSucceeded, which
 * deletes the stored gesture, turns the lock flag off, reports true and closes through
 * super.finish. Wrong drawings count up to MAX_ERROR_COUNT, then the view is disabled and
 * AppExitTool.gestureErr2Much takes over. The count belongs to this instance, so each opening
 * starts again from zero.
 */
package com.dravevo.redcore.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.common.constant.Keys;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.lock.pattern.Utils;
import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.ui.view.gesture.GestureLockView;

/**
 * Turns the gesture lock off: the current gesture must be drawn, then the stored gesture and
 * SP_GESTURE_LOCK_SET are cleared. Reports through EXTRA_CLEAR_GESTURE_RESULT, always with
 * RESULT_OK (true only when the lock was cleared), like SetGestureLockActivity.
 */
public class ClearGestureLockActivity extends ToolbarActivity implements GestureLockView.OnGestureListener {

    /**
     * The result carries this boolean under RESULT_OK on every exit.
     */
    public static final String EXTRA_CLEAR_GESTURE_RESULT = "clear.gesture";

    /**
     * Five wrong drawings are allowed; after the second one, for example, the hint reports 5 - 2 =
     * 3 tries left.
     */
    private static final int MAX_ERROR_COUNT = 5;

    private TextView mHintView;
    private GestureLockView mGestureLockView;
    /**
     * Counts only drawings long enough to be checked and then failed.
     */
    private int mErrorCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_gesture_lock);

        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolBar(toolbar);
        toolbar.setTitle(R.string.clear_gesture_lock_title);
        mHintView = findViewById(R.id.tv_gesture_hint);
        mGestureLockView = findViewById(R.id.glv_gesture);
        mGestureLockView.setOnGestureListener(this);
        mHintView.setText(R.string.clear_gesture_lock_hint);

        // Checked after the views are wired up, because clearSucceeded closes the screen at once
        // when no gesture is stored.
        if (!Utils.isGesturePasswordSet(this)) {
            // nothing to verify against: only the flag is left to clear
            clearSucceeded();
        }
    }

    @Override
    public void onGestureFinished(String pattern) {
        // A pattern shorter than Utils.MIN_POINT_COUNT is rejected without counting as a wrong
        // try.
        if (pattern.length() < Utils.MIN_POINT_COUNT) {
            mGestureLockView.showWrong();
            mHintView.setText(getString(R.string.gesture_too_short, Utils.MIN_POINT_COUNT));
            return;
        }
        if (Utils.checkGesturePassword(this, pattern)) {
            clearSucceeded();
            return;
        }
        // The count rises before the limit check; the fifth wrong drawing makes it 5 and reaches
        // the lockout branch.
        mErrorCount++;
        mGestureLockView.showWrong();
        if (mErrorCount >= MAX_ERROR_COUNT) {
            // The view is disabled and the hint changed before gestureErr2Much is called.
            mGestureLockView.setEnabled(false);
            mHintView.setText(R.string.gesture_verify_locked);
            AppExitTool.gestureErr2Much(this);
        } else {
            mHintView.setText(getString(R.string.gesture_verify_wrong, MAX_ERROR_COUNT - mErrorCount));
        }
    }

    private void clearSucceeded() {
        // The stored gesture is cleared first; the flag is then written with apply, which saves it
        // asynchronously.
        Utils.clearGesturePassword(getApplication());
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(Keys.SP_GESTURE_LOCK_SET, false).apply();
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_CLEAR_GESTURE_RESULT, true);
        setResult(Activity.RESULT_OK, intent);
        // this class's finish() would report false
        super.finish();
    }

    /**
     * Back, toolbar and other exits report RESULT_OK with false.
     */
    @Override
    public void finish() {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_CLEAR_GESTURE_RESULT, false);
        // RESULT_OK is used even here, so the caller reads the boolean instead of checking the
        // result code.
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * Carries only the user profile, since this screen needs no other input.
     */
    public static final class ClearGestureLockIntentBuilder extends UserProfileIntentBuilder {

        public ClearGestureLockIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return ClearGestureLockActivity.class;
        }
    }
}
