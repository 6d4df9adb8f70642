/*
 * Runs the login screen: it can show a dialog for an ApiException passed in the launch intent,
 * keeps the login button enabled only while both fields hold text, and fills the fields from the
 * view model's login-init stream. Tapping login hides the keyboard and runs mLoginViewModel.login
 * on an io thread, handling the result on the main thread; success starts the logger for the
 * account, then loads the profile or finishes. The refresh-token-expired extra, set through
 * LoginIntentBuilder, locks inputs and blocks the back key. mDisposable and mLoginViewModel are
 * inherited from the superclass, and a successful device authentication result runs the login
 * again.
 */
package com.dravevo.redcore.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.MultiAuthActivity;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.lib.net.ApiException;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.KeyBoardTool;
import com.dravevo.redcore.tools.ToastTool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.ConnectException;

@SuppressWarnings("ConstantConditions")
public class LoginActivity extends MultiAuthActivity {
    @BindView(R.id.et_user_name)
    protected EditText mUserNameEt;
    @BindView(R.id.et_password)
    protected EditText mPasswordEt;
    @BindView(R.id.iv_clear_user_name)
    protected ImageView iv_clear_user_name;
    @BindView(R.id.iv_clear_password)
    protected ImageView mClearPasswordImg;
    @BindView(R.id.iv_clear_phone_num)
    protected ImageView mClearPhoneNumImg;
    @BindView(R.id.iv_show_password)
    protected ImageView mShowPasswordImg;
    @BindView(R.id.btn_login)
    protected Button mLoginBtn;
    @BindView(R.id.act_auth_login_switch)
    protected Switch aSwitch;
    @BindView(R.id.act_login_error_tv)
    protected TextView errorTv;
    @BindView(R.id.tv_version)
    protected AppCompatTextView vesion;

    /**
     * Intent extra keys; LoginIntentBuilder writes them and this activity reads them back, so both
     * sides must use the same constants.
     */
    private static final String EXTRA_API_EXCEPTION = "api.exception";
    private static final String EXTRA_REFRESH_TOKEN_EXPIRED = "refresh.token.expired";
    private static final String KICK_OUT = "KICK_OUT";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before binding, and binding must come before initView, since
        // initView uses the bound fields.
        setContentView(R.layout.activity_pt_login);
        ButterKnife.bind(this);

        initView();
        initLogSetting();
        // Runs after initView so the text watchers are already attached when the login-init values
        // are put into the fields. Each setText then updates the clear icons and the login button
        // state.
        bindViewModel();
    }

    private void initLogSetting() {
        LoggerManager.get().getLogSetting();
    }

    private void initView() {
        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setLightStatusBar(true);

        // Null when the screen was opened without setApiException, in which case no dialog is
        // shown.
        ApiException e = (ApiException) getIntent().getSerializableExtra(EXTRA_API_EXCEPTION);

        if (e != null) {
            String errorCode = e.mErrorCode;
            int mode = -1;
            // Maps the exception's error code to a dialog mode. For example, "E3004" falls through
            // to the same case as "E3001", giving mode 2. Any code not listed keeps -1.
            switch (errorCode) {
                case "E4001":
                    mode = 0;
                    break;
                case "E3001":
                case "E3004":
                    mode = 2;
                    break;
                case "E4002":
                    mode = 1;
                    break;
            }
            // Mode 2 shows the account_removed_exit string. Mode -1 reaches default, which shows
            // the exception's own message instead of a fixed string.
            switch (mode) {
                case 0:
                    showDialogMsg(getString(R.string.device_disable_exit));
                    break;

                case 1:
                    showDialogMsg(getString(R.string.device_deleted_exit));
                    break;

                case 2:
                    showDialogMsg(getString(R.string.account_removed_exit));
                    break;
                default:
                    showDialogMsg(e.getMessage());
                    break;
            }
        }

        // The button starts disabled and dimmed to 0.6 alpha. Only the watchers below can enable
        // it, once both fields hold text.
        mLoginBtn.setEnabled(false);
        mLoginBtn.setAlpha(0.6f);
        mUserNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the password is trimmed here, while the username counts raw characters. So
                // a username of "  " with a password of "abc" enables the button, but "   " as the
                // password keeps it disabled.
                String psw = mPasswordEt.getText().toString().trim();
                if (s.toString().length() > 0) {
                    iv_clear_user_name.setVisibility(View.VISIBLE);
                    if (psw.length() > 0) {
                        mLoginBtn.setEnabled(true);
                        mLoginBtn.setAlpha(1f);
                        return;
                    }
                } else {
                    iv_clear_user_name.setVisibility(View.GONE);
                }
                // Reached when either field has no usable text. The button is disabled and dimmed
                // again, so both watchers keep the same rule.
                mLoginBtn.setAlpha(0.6f);
                mLoginBtn.setEnabled(false);
            }
        });
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the username watcher. The clear and show-password icons are visible only
                // while the password is non-empty, and the button is enabled only when the trimmed
                // username also has text.
                if (s.toString().length() > 0) {
                    mClearPasswordImg.setVisibility(View.VISIBLE);
                    mShowPasswordImg.setVisibility(View.VISIBLE);
                    String userName = mUserNameEt.getText().toString().trim();
                    if (userName.length() > 0) {
                        mLoginBtn.setEnabled(true);
                        mLoginBtn.setAlpha(1f);
                        return;
                    }
                } else {
                    mClearPasswordImg.setVisibility(View.GONE);
                    mShowPasswordImg.setVisibility(View.GONE);
                }
                mLoginBtn.setAlpha(0.6f);
                mLoginBtn.setEnabled(false);
            }
        });

        // Each toggle writes straight to the view model. The setChecked call in bindViewModel also
        // fires this listener, which writes back the value just read.
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mLoginViewModel.setAuthLogin(isChecked));
        // The label is fixed text followed by DeviceTool's version name for this package.
        vesion.setText("版本号："+ DeviceTool.getVersionName(this));
    }

    /**
     * Shows a dialog with a single positive button that only dismisses it.
     */
    private void showDialogMsg(String msg) {
        new MaterialDialog //
                .Builder(LoginActivity.this) //
                .content(msg) //
                .positiveText(R.string.green) //
                .onPositive((dialog, which) -> dialog.dismiss()) //
                .show();
    }

    private void bindViewModel() {
        // Runs getLoginInit on an io thread and handles it on the main thread. The subscription
        // goes into mDisposable, and no error consumer is passed.
        mDisposable.add(mLoginViewModel.getLoginInit() //
                .subscribeOn(Schedulers.io()) //
                .observeOn(AndroidSchedulers.mainThread()) //
                .subscribe(loginInit -> {
                    boolean refreshTokenExpired = getIntent().getBooleanExtra(EXTRA_REFRESH_TOKEN_EXPIRED, false);

                    // In tourist mode the fields are always emptied. With an expired refresh
                    // token, the inputs and the button are also disabled.
                    if (loginInit.isTouristPattern) { // 游客模式
                        if (refreshTokenExpired) { // 刷新令牌过期时清空并禁用输入框和登录按钮
                            mUserNameEt.setText("");
                            mUserNameEt.setEnabled(false);
                            mPasswordEt.setText("");
                            mPasswordEt.setEnabled(false);
                            mLoginBtn.setEnabled(false);
                        } else { // 游客模式下的普通登录界面
                            mUserNameEt.setText("");
                            mPasswordEt.setText("");
                        }
                    } else {
                        // Outside tourist mode the switch shows the auth-login value stored in the
                        // view model.
                        aSwitch.setChecked(mLoginViewModel.getAuthLogin());

                        String userName = "";
                        String password = "";
                        LoginInfo loginInfo = loginInit.loginInfo;
                        // A null loginInfo leaves both fields empty, so the watchers keep the
                        // button disabled.
                        if (loginInfo != null) {
                            userName = loginInfo.userName;
                            password = loginInfo.password;
                        }

                        mUserNameEt.setText(userName);
                        // Moves the cursor to the end of the pre-filled text, for example index 5
                        // for "alice".
                        mUserNameEt.setSelection(userName.length());

                        mPasswordEt.setText(password);
                        mPasswordEt.setSelection(password.length());

                        if (refreshTokenExpired) {// 非游客模式禁用用户名输入框，并且获取焦点
                            mUserNameEt.setEnabled(false);
                            mUserNameEt.requestFocus();
                        }
                    }
                })//
        );
    }

    /**
     * 刷新令牌过期时禁止返回
     */
    @Override
    public void onBackPressed() {
        boolean refreshTokenExpired = getIntent().getBooleanExtra(EXTRA_REFRESH_TOKEN_EXPIRED, false);
        if (!refreshTokenExpired) {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.iv_clear_user_name, R.id.iv_clear_password, R.id.iv_show_password, R.id.btn_login})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_user_name:
                mUserNameEt.setText("");
                break;
            case R.id.iv_clear_password:
                mPasswordEt.setText("");
                break;
            case R.id.iv_show_password:
                // The password counts as hidden only when the input type equals TEXT plus PASSWORD
                // exactly. Any other type, including the visible variant set here, switches back
                // to the hidden type on the next tap. The eye icon changes along with the type.
                if (mPasswordEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    mShowPasswordImg.setImageResource(R.drawable.icon_show_password);
                    // 显示密码
                    mPasswordEt
                            .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mShowPasswordImg.setImageResource(R.drawable.icon_hide_password);
                    // 隐藏密码
                    mPasswordEt
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.btn_login:
                confirmLogin();
                break;
        }
    }

    /**
     * Shared error handler for login. IOException and ConnectException are shown as a fixed
     * network-error text, and other errors show their own message in errorTv.
     */
    private Consumer<Throwable> mOnError = throwable -> {
        String errorMsg = throwable.getMessage();
        if (throwable instanceof IOException || throwable instanceof ConnectException) {
            errorMsg = "网络异常";
        }
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(errorMsg);

        // 显示错误提示，无消息时显示异常本身
        ToastTool.show(LoginActivity.this, TextUtils.isEmpty(errorMsg) ? throwable.toString() : errorMsg);
    };

    private void confirmLogin() {
        // INVISIBLE hides the previous error but keeps its layout space, so the screen does not
        // shift on each attempt.
        errorTv.setVisibility(View.INVISIBLE);
        KeyBoardTool.hideKeyBoard(this);

        String accountName = mUserNameEt.getText().toString().trim();      //用户
        String password = mPasswordEt.getText().toString().trim();    //密码

        // Taken before the request is sent, so the logger gets the time of the attempt rather than
        // the time of the response.
        final long timeStamp = System.currentTimeMillis();

        // If mDisposable is null, no request is made and the tap does nothing.
        if (null != mDisposable) {
            mDisposable.add(mLoginViewModel.login(this, accountName, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                // Starts the logger for this account and time, then uploads the
                                // app log. Both run only after a successful login.
                                LoggerManager.get().init(getApplicationContext(), accountName, timeStamp);
                                LoggerManager.get().upAppLog();
                                boolean refreshTokenExpired = getIntent().getBooleanExtra(EXTRA_REFRESH_TOKEN_EXPIRED, false);
                                if (!refreshTokenExpired) { // 刷新令牌过期后重新登录时无需跳转至主界面
                                    loadUserProfile(); // 新设备先做短信验证，否则进入主界面
                                } else {
                                    finish(); // 回到令牌过期时所在的界面
                                }
                            },
                            mOnError
                    )
            );
        }
    }

    /**
     * Any touch on the root layout hides the keyboard. Returning true consumes the event.
     */
    @OnTouch(R.id.ll_root)
    protected boolean onTouch(View view, MotionEvent motionEvent) {
        KeyBoardTool.hideKeyBoard(LoginActivity.this);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After device authentication returns RESULT_OK, login runs again with the current
            // field values. Other request codes and results are ignored.
            case AuthenticateDeviceActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    confirmLogin();
                }
                break;
        }
    }

    /**
     * Builds the intent that opens this activity, with optional extras that change how it behaves.
     */
    public static class LoginIntentBuilder extends BaseIntentBuilder {

        public LoginIntentBuilder(Context context) {
            super(context);
        }

        public LoginIntentBuilder setRefreshTokenExpired() {
            getIntent().putExtra(EXTRA_REFRESH_TOKEN_EXPIRED, true);
            return this;
        }

        /**
         * Stored as a Serializable extra and read back with getSerializableExtra in initView.
         */
        public LoginIntentBuilder setApiException(ApiException exception) {
            getIntent().putExtra(EXTRA_API_EXCEPTION, exception);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return LoginActivity.class;
        }
    }
}
