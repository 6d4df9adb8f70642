package com.dravevo.redcore.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.activity.AuthenticateDeviceActivity;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.viewmodel.LoginViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the login and unlock pages: holds the login view model and the shared way on to the main
 * screen once the user is known.
 */
public class MultiAuthActivity extends ToolbarActivity {

    private static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";

    protected LoginViewModel mLoginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here, so mLoginViewModel is null in a subclass until super.onCreate has run.
        mLoginViewModel = new LoginViewModel(getApplication());
    }

    /**
     * Loads the stored profile; a new device first goes through the SMS check (whose result the
     * login page answers by logging in again), otherwise the main screen opens and this page closes.
     */
    protected void loadUserProfile() {
        mDisposable.add(mLoginViewModel.multiFactorLogin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    if (profile.isNewDevice) {
                        Intent intent = new Intent(this, AuthenticateDeviceActivity.class);
                        intent.putExtra(EXTRA_PHONE_NUMBER, profile.phoneNumber);
                        // This page stays open; the answer comes back through onActivityResult
                        // with REQUEST_CODE.
                        startActivityForResult(intent, AuthenticateDeviceActivity.REQUEST_CODE);
                    } else {
                        startMain();
                    }
                }, throwable -> {
                    // Any failure shows its message, or the exception's toString() when it has
                    // none, then returns to the login page.
                    String message = throwable.getMessage();
                    ToastTool.show(this, TextUtils.isEmpty(message) ? throwable.toString() : message);
                    startActivity(new LoginActivity.LoginIntentBuilder(this).getIntent());
                    finish();
                }));
    }

    protected void startMain() {
        // finish() takes this page off the back stack, so back from the main screen does not
        // return here.
        startActivity(new MainActivity.MainIntentBuilder(this).setDisableAutoLogin().getIntent());
        finish();
    }

    protected void switchLoginMethod(String message) {
        AppExitTool.switchLoginMethod(this, message);
    }
}
