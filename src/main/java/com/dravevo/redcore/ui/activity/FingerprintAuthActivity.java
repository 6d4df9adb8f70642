/*
 * Unlock screen that asks for the user's fingerprint before loading their profile. If the device
 * supports fingerprint recognition and has a fingerprint, onCreate starts recognition with this
 * activity as the callback and fills the header with the stored user's name, phone number and
 * avatar. Otherwise it sets the SP_FINGERPRINT_LOCK_SET preference to false and goes straight to
 * LoginActivity. A recognition success calls loadUserProfile; an auth-canceled error stops
 * listening, while an auth-failed error keeps it going. onDestroy cancels any recognition still
 * running.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.MultiAuthActivity;
import com.dravevo.redcore.common.FingerprintRecognize;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.ui.view.UserHeaderView;
import com.dravevo.redcore.viewmodel.UserHeaderViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FingerprintAuthActivity extends MultiAuthActivity implements FingerprintRecognize.Callback {

    @BindView(R.id.aciv_status_icon)
    protected AppCompatImageView mIconStatusView;
    @BindView(R.id.actv_message)
    protected AppCompatTextView mMessageView;
    @BindView(R.id.actv_switch_login_btn)
    protected AppCompatTextView mSwitchLoginButton;
    @BindView(R.id.user_header_view)
    protected UserHeaderView mUserHeaderView;

    private FingerprintRecognize mFingerprintRecognize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_auth);
        ButterKnife.bind(this);
        StatusBarColorManager manager = new StatusBarColorManager(this);
        manager.setStatusBarColor(getResources().getColor(R.color.white), false, false);
        // Both checks must pass: the hardware must support recognition and a fingerprint must
        // already be present.
        if (DeviceTool.isSupportFingerprintRecognize(this) && DeviceTool.hasFingerprint(this)) {
            mMessageView.setText(R.string.please_use_fingerprint_unlock);
            mFingerprintRecognize = new FingerprintRecognize(this);
            mFingerprintRecognize.recognize(this);
            bindView();
        } else {
            // Setting the lock preference to false before switching to password login means the
            // next launch does not attempt fingerprint unlock on this device again.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("SP_FINGERPRINT_LOCK_SET", false)
                    .apply();
            startActivity(new LoginActivity.LoginIntentBuilder(this).getIntent());
            finish();
        }

    }


    private void bindView() {
        // Loads only the header details; the full profile is loaded in success through
        // loadUserProfile.
        UserHeaderViewModel mUserHeaderViewModel = new UserHeaderViewModel(getApplication());
        mDisposable.add(mUserHeaderViewModel.queryUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    mUserHeaderView.setUserName(user.userName);
                    mUserHeaderView.setUserAccount(user.userPhoneNum);
                    mUserHeaderView.loadUserAvatar(user.userAvatar);
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mFingerprintRecognize is null when the device lacked fingerprint support, so the check
        // avoids cancelling a listener that was never started.
        if (mFingerprintRecognize != null) {
            mFingerprintRecognize.cancelFingerprintListener();
        }
    }

    @OnClick(R.id.actv_switch_login_btn)
    protected void onClick() {
        // Hands the choice of another login method to MultiAuthActivity, passing the prompt text.
        switchLoginMethod(getString(R.string.finger_print_switch_login));
    }

    @Override
    public void success() {
        mMessageView.setTextColor(getResources().getColor(R.color.tabTextColor));
        mIconStatusView.setImageResource(R.drawable.ic_fingerprint_selected);
        mMessageView.setText(R.string.fingerprint_check_success);
        // Called only after a match, so the profile is never loaded on a failed or canceled
        // attempt.
        loadUserProfile();
    }

    @Override
    public void error(int code, String errMsg) {
        switch (code) {
            // show the error and keep listening
            case FingerprintRecognize.ERROR_CODE_AUTH_FAILED:
                mMessageView.setTextColor(Color.RED);
                mMessageView.setText(errMsg);
                break;
            // show the error and stop listening
            case FingerprintRecognize.ERROR_CODE_AUTH_CANCELED:
                mMessageView.setTextColor(Color.RED);
                mMessageView.setText(errMsg);
                // Stops the sensor listener; onDestroy may call cancel again later.
                mFingerprintRecognize.cancelFingerprintListener();
                break;
            default:
                //do nothing
        }
    }

    public static final class FingerprintAuthIntentBuilder extends BaseIntentBuilder {

        /**
         * The constructor is package-private, so only classes in this package can build this
         * intent.
         */
        FingerprintAuthIntentBuilder(Context context) {
            super(context);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return FingerprintAuthActivity.class;
        }
    }
}
