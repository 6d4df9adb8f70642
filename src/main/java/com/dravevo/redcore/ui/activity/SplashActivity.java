/*
 * Decides, once at launch, which screen comes next. It reads the default shared preferences and
 * asks the login view model whether login info is stored. splashTo then picks a lock screen or
 * normal login, and in the normal case the code chooses between the main screen and the login
 * screen. The chosen screen is started before this activity finishes, so the splash never stays on
 * the back stack.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravevo.redcore.base.FixActivity;
import com.dravevo.redcore.common.constant.Keys;
import com.dravevo.redcore.common.constant.SplashTo;
import com.dravevo.redcore.viewmodel.LoginViewModel;

/**
 * Launcher: routes by SplashTo to the lock screen that is set, to the main screen (auto login) or
 * to the login screen, and closes itself.
 */
public class SplashActivity extends FixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        LoginViewModel loginViewModel = new LoginViewModel(getApplication());
        // Computed once and used twice: by splashTo, which offers no lock without a stored user,
        // and by the default branch, where auto login also needs it.
        boolean userStored = loginViewModel.queryLoginInfo() != null;
        switch (splashTo(sp, userStored)) {
            case SplashTo.FACE_DETECTION_VERIFY:
                startActivity(new AuthSplashActivity.AuthSplashIntentBuilder(this).setVerifyType(AuthSplashActivity.VERIFY_TYPE_FACE_DETECTION).getIntent());
                break;
            case SplashTo.FINGERPRINT_LOCK_VERIFY:
                startActivity(new FingerprintAuthActivity.FingerprintAuthIntentBuilder(this).getIntent());
                break;
            case SplashTo.GESTURE_LOCK_VERIFY:
                startActivity(new Intent(this, GestureVerifyActivity.class)
                        .putExtra(GestureVerifyActivity.EXTRA_TYPE, GestureVerifyActivity.TYPE_UNLOCK));
                break;
            case SplashTo.VOCAL_LOCK_VERIFY:
                startActivity(new AuthSplashActivity.AuthSplashIntentBuilder(this).setVerifyType(AuthSplashActivity.VERIFY_TYPE_VOCAL_VERIFY).getIntent());
                break;
            default:
                // NORMAL_LOGIN lands here. The main screen opens only when a user is stored and
                // getAuthLogin answers true, so a stored user without auto login still sees the
                // login screen.
                if (userStored && loginViewModel.getAuthLogin()) {
                    startActivity(new MainActivity.MainIntentBuilder(this).getIntent());
                } else {
                    // Started first, so that the server settings screen, when it is needed, sits
                    // on top of it and leaving that screen returns to login.
                    startActivity(new LoginActivity.LoginIntentBuilder(this).getIntent());
                    if (TextUtils.isEmpty(sp.getString(Keys.SP_SERVER_URL, ""))) {
                        // no server address yet: it is asked for over the login screen
                        startActivity(new ServerConfigActivity.ServerConfigIntentBuilder(this).getIntent());
                    }
                }
                break;
        }
        // Reached on every branch, after the next screen has been started.
        finish();
    }

    /**
     * A lock screen only guards a stored user; at most one lock is set at a time.
     */
    static int splashTo(SharedPreferences sp, boolean userStored) {
        if (!userStored) {
            return SplashTo.NORMAL_LOGIN;
        }
        // With several lock flags set, the first check wins in the order face, fingerprint,
        // gesture, vocal. A missing key reads as false.
        if (sp.getBoolean(Keys.SP_FACE_DETECTION_LOCK_SET, false)) {
            return SplashTo.FACE_DETECTION_VERIFY;
        }
        if (sp.getBoolean(Keys.SP_FINGERPRINT_LOCK_SET, false)) {
            return SplashTo.FINGERPRINT_LOCK_VERIFY;
        }
        if (sp.getBoolean(Keys.SP_GESTURE_LOCK_SET, false)) {
            return SplashTo.GESTURE_LOCK_VERIFY;
        }
        if (sp.getBoolean(Keys.SP_VOCAL_VERIFY_LOCK_SET, false)) {
            return SplashTo.VOCAL_LOCK_VERIFY;
        }
        return SplashTo.NORMAL_LOGIN;
    }
}
