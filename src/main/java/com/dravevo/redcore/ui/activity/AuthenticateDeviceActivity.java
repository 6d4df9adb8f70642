/*
 * Lets the user enter a four-digit SMS verification code sent to the phone number in the intent,
 * one digit per box. initView links the four edit boxes so typing moves focus forward and delete
 * moves it back. bindView then creates the AuthenticationViewModel, and getAuthCode requests a
 * code while a 60-second countdown keeps the resend link disabled. mCurrentDisposable holds that
 * countdown, which getAuthCode and confirm both stop, re-enabling resend, when their request
 * fails. confirm submits the code and finishes with RESULT_OK on success.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.core.net.ApiException;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.entity.Empty;
import com.dravevo.redcore.tools.KeyBoardTool;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.ui.view.TextWatcherAdapter;
import com.dravevo.redcore.viewmodel.AuthenticationViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AuthenticateDeviceActivity extends ToolbarActivity {
    public static final int REQUEST_CODE = 10086;  // 验证码请求code码

    private static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * Must match the number of edit boxes in mEditContainerGroup: initView casts that many
     * children, and confirm requires exactly this many digits.
     */
    private static final int EDIT_COUNT = 4;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.tv_des_message)
    protected AppCompatTextView mDescMessageView;

    @BindView(R.id.ll_edit_container)
    protected LinearLayout mEditContainerGroup;

    @BindView(R.id.actv_time_message)
    protected AppCompatTextView mTimeMessageView;

    protected LoadingDialog mLoadingDialog;

    private AuthenticationViewModel mViewModel;

    /**
     * Filled in initView from the container's children, with index 0 as the first digit.
     */
    private AppCompatEditText mEditViews[] = new AppCompatEditText[EDIT_COUNT];

    /**
     * The running countdown, kept apart from mDisposable so a failed send or check can stop it.
     */
    private Disposable mCurrentDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_device);
        ButterKnife.bind(this);
        initView();
        bindView();
    }

    private void initView() {
        new StatusBarColorManager(this).setStatusBarColor(getResources().getColor(R.color.white), false, false);
        initToolBar(mToolbar);
        mToolbar.setTitle(getString(R.string.back));

        for (int i = 0; i < EDIT_COUNT; i++) {
            // Each of the first four children of the container must be an AppCompatEditText, or
            // the cast fails.
            mEditViews[i] = (AppCompatEditText) mEditContainerGroup.getChildAt(i);

            final int index = i;
            mEditViews[i].addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text, as produced by clearing a box, is ignored, so resetting the
                    // boxes never moves focus.
                    if (!TextUtils.isEmpty(s)) {
                        // Keeps only the last typed character: a box holding 3 that receives 7
                        // reads 37 and is reset to 7.
                        CharSequence temp = s.length() >= 2 ? s.subSequence(s.length() - 1, s.length()) : s;
                        // The watcher is detached around setText so its own change does not
                        // re-enter onTextChanged.
                        mEditViews[index].removeTextChangedListener(this);
                        mEditViews[index].setText(temp);
                        mEditViews[index].addTextChangedListener(this);

                        // 键盘的跳转
                        if (index < (EDIT_COUNT - 1)) {
                            // Focus moves to the next box, so typing 1 2 3 4 fills boxes 0 to 3 in
                            // order.
                            mEditViews[index + 1].requestFocus();
                        }

                        // 最后一个输入框，光标移到末尾
                        if (index == (EDIT_COUNT - 1)) {
                            // The last box has no next box, so the cursor is placed after its
                            // digit instead.
                            mEditViews[index].setSelection(mEditViews[index].getText().length());
                        }
                    }
                }
            });

            // Whenever a box gains or loses focus, its cursor goes to the end of its text.
            mEditViews[i].setOnFocusChangeListener((v, hasFocus) -> mEditViews[index].setSelection(mEditViews[index].getText().length()));

            mEditViews[i].setOnKeyListener((v, keyCode, event) -> {
                // Delete on key release clears the current box and steps back one box; in box 0 it
                // only clears.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    mEditViews[index].setText("");
                    if (index > 0) {
                        mEditViews[index - 1].requestFocus();
                    }
                }
                // Returning false leaves the key event unconsumed, so normal handling still runs.
                return false;
            });

            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(false);
        }

        String phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        // Numbers of seven characters or more are masked to the first three and last two:
        // 12345678901 shows as 123******01. Shorter or missing numbers leave the description
        // unchanged.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 6) {
            phoneNumber = phoneNumber.substring(0, 3) + "******" + phoneNumber.substring(phoneNumber.length() - 2);
            String des = String.format(getString(R.string.desc_message), phoneNumber);
            mDescMessageView.setText(des);
        }
    }

    /**
     * 设置获取验证码按钮状态
     * @param isEnable 是否能够点击
     * @param second 限制时间
     */
    private void changeTimeMessageView(boolean isEnable, long second) {
        mTimeMessageView.setEnabled(isEnable);
        mTimeMessageView.setTextColor(isEnable ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.time_message_color));
        // Disabled, the text reads as plain text from the HTML, e.g. 接收短信大约需要45秒 with 45 seconds
        // left; enabled, it shows the resend label.
        mTimeMessageView.setText(isEnable ? getResources().getString(R.string.reget_code) : Html.fromHtml("接收短信大约需要<font color='blue' size='24'>" + second + "</font>秒").toString());
    }

    private void bindView() {
        // The view model gets the same phone number extra, which is null if the intent lacks it.
        mViewModel = new AuthenticationViewModel(getApplication(), getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
        getAuthCode();
    }

    /**
     * Starts the countdown and the send request together, so the countdown shows before the server
     * replies.
     */
    private void getAuthCode() {
        // 60秒倒计时后才能再次发送
        mCurrentDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(aLong -> 60 - aLong)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // interval starts at 0 and take(61) stops after 0 to 60, so the mapped values
                    // run 60, 59 … 0, one per second, each disabling the link with the seconds
                    // left.
                    if (aLong >= 0 && aLong <= 60) {
                        changeTimeMessageView(false, aLong);
                    }
                    // The final 0 first writes the disabled text and then at once re-enables the
                    // link with the resend label.
                    if (aLong == 0) {
                        changeTimeMessageView(true, 0);
                    }
                });
        // Also tracked in mDisposable together with the request subscriptions.
        mDisposable.add(mCurrentDisposable);
        // 发送获取验证码请求
        mDisposable.add(mViewModel.getAuthCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(empty -> Toast.makeText(AuthenticateDeviceActivity.this, R.string.auth_code_send_success, Toast.LENGTH_SHORT).show(),
                        throwable -> {
                            Toast.makeText(AuthenticateDeviceActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            // On a failed send, the countdown is taken out of mDisposable if it is
                            // still running, and the link is re-enabled so the user can retry at
                            // once.
                            if (!mCurrentDisposable.isDisposed()) {
                                mDisposable.remove(mCurrentDisposable);
                            }
                            changeTimeMessageView(true, 0);
                        }));
    }

    @OnClick(R.id.actv_time_message)
    protected void reGetVerificationCode(View view) {
        // Clicks act only while the link is enabled, that is, after the countdown ends or a
        // request fails.
        if (view.isEnabled()) {
            // 重新获取验证码
            for (AppCompatEditText editText : mEditViews) {
                // Clearing leaves focus alone because the watcher ignores empty text, so focus is
                // set on the first box explicitly.
                editText.setText("");
            }
            mEditViews[0].requestFocus();
            getAuthCode();
        }
    }

    @OnClick(R.id.btn_confirm)
    protected void confirm() {
        // Empty boxes are skipped, so gaps shorten the code rather than leaving spaces.
        StringBuilder codeBuilder = new StringBuilder();
        for (AppCompatEditText editText : mEditViews) {
            String temp = editText.getText().toString();
            if (!TextUtils.isEmpty(temp)) {
                codeBuilder.append(temp);
            }
        }

        // Example: boxes 1, empty, 3, 4 give 134, three digits, which is rejected here without a
        // request.
        if (codeBuilder.length() != EDIT_COUNT) {
            // 验证码不足四位
            Toast.makeText(this, R.string.code_error, Toast.LENGTH_SHORT).show();
        } else {
            // 弹出加载动画
            mLoadingDialog.show();
            // 校验验证码
            mDisposable.add(mViewModel.authCode(codeBuilder.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Empty>() {
                        @Override
                        public void accept(Empty empty) throws Exception {
                            mLoadingDialog.dismiss();
                            // 将结果回调访问跳转处
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, (Throwable throwable) -> {
                        // 验证失败
                        mLoadingDialog.dismiss();
                        // Any failed check ends the countdown early and re-enables resend, so a
                        // new code can be requested straight away.
                        if (!mCurrentDisposable.isDisposed()) {
                            mDisposable.remove(mCurrentDisposable);
                        }
                        changeTimeMessageView(true, 0);
                        if (throwable instanceof ApiException) {
                            // 区分错误信息
                            ApiException apiException = (ApiException) throwable;
                            // Only three server error codes get a message; any other ApiException
                            // code shows no toast.
                            switch (apiException.mErrorCode) {
                                case "ESMS5003": {
                                    Toast.makeText(AuthenticateDeviceActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case "ESMS5004": {
                                    Toast.makeText(AuthenticateDeviceActivity.this, "验证码已过期！", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case "ESMS5007": {
                                    Toast.makeText(AuthenticateDeviceActivity.this, "验证错误次数达到上限，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                            // Errors that are not ApiException show their own message.
                            Toast.makeText(AuthenticateDeviceActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
    }

    public static final class AuthenticateIntentBuilder extends BaseIntentBuilder {
        AuthenticateIntentBuilder(Context context) {
            super(context);
        }

        /**
         * This number is both masked in the description and passed to AuthenticationViewModel.
         */
        AuthenticateIntentBuilder setPhoneNumber(String phoneNumber) {
            getIntent().putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return AuthenticateDeviceActivity.class;
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before the activity goes away, on every finish path including
        // success in confirm.
        KeyBoardTool.hideKeyBoard(this);
        super.finish();
    }
}
