/*
 * Handles changing the password: it reads a UserProfile from the "user.profile" extra and builds a
 * ModifyPasswordViewModel from it. Hint texts appear while the old password is empty or the new
 * one has 7 or fewer characters. Confirm shakes a hint for an empty field, checks the old password
 * against the view model's stored one, and checks the new one's length and pattern. Only then does
 * it send the change behind a loading dialog that cannot be cancelled, closing the screen on
 * success.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.viewmodel.ModifyPasswordViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

@SuppressWarnings("ConstantConditions")
public class ModifyPasswordActivity extends ToolbarActivity {
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.et_old_password)
    protected EditText mOldPasswordEditView;
    @BindView(R.id.tv_old_pwd_message)
    protected TextView mOldPwdMessageView;
    @BindView(R.id.et_new_password)
    protected EditText mNewPasswordEditView;
    @BindView(R.id.tv_new_pwd_message)
    protected TextView mNewPwdMessageView;
    @BindView(R.id.cb_show_password)
    protected CheckBox mShowPwdCheckBox;

    private ModifyPasswordViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);

        // May be null if the launching intent lacks the extra; it is passed to the view model as
        // is.
        UserProfile userProfile = getIntent().getParcelableExtra("user.profile");

        initView();
        bindView(userProfile);
    }

    private void bindView(UserProfile userProfile) {
        // Must run in onCreate, because confirm calls mViewModel.queryPassword.
        mViewModel = new ModifyPasswordViewModel(getApplication(), userProfile);
    }

    private void initView() {
        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setStatusBarColor(getResources().getColor(R.color.white), false, false);

        initToolBar(mToolbar);
        mToolbar.setTitle(R.string.modify_password);

        mOldPasswordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The old-password hint shows only while the field is empty. Any single character
                // hides it.
                if (s.toString().length() > 0) {
                    mOldPwdMessageView.setVisibility(View.GONE);
                } else {
                    mOldPwdMessageView.setVisibility(View.VISIBLE);
                }
            }
        });

        mNewPasswordEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The new-password hint hides only from 8 characters up, matching the length check
                // in confirm. For example, "abc1234" has 7 characters and keeps the hint shown.
                if (s.toString().length() > 7) {
                    mNewPwdMessageView.setVisibility(View.GONE);
                } else {
                    mNewPwdMessageView.setVisibility(View.VISIBLE);
                }
            }
        });

        // One checkbox unmasks or masks both fields together.
        mShowPwdCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mNewPasswordEditView.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                mOldPasswordEditView.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            } else {
                mNewPasswordEditView.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                mOldPasswordEditView.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }
            // Changing the transformation can move the cursor, so both cursors go back to the end
            // of their text.
            mNewPasswordEditView.setSelection(mNewPasswordEditView.getText().length());
            mOldPasswordEditView.setSelection(mOldPasswordEditView.getText().length());
        });
    }

    @OnClick(R.id.btn_confirm)
    protected void confirm() {
        // Both inputs are trimmed, so leading and trailing spaces are never compared or sent.
        String oldPwd = mOldPasswordEditView.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            startShark(mOldPwdMessageView);
            return;
        }
        String newPwd = mNewPasswordEditView.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            startShark(mNewPwdMessageView);
            return;
        }

        String password = mViewModel.queryPassword();
        // Compares against the password the view model holds locally; a mismatch stops before any
        // request is made.
        if (!oldPwd.equals(password)) {
            ToastTool.show(this, "旧密码验证错误");
        } else {
            //新密码不能全为字母、全为数字或全为特殊符号，且不能包含空白字符
            Pattern p = Pattern.compile("^(?![a-zA-Z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S+$");
            // Needs more than 7 characters and a match. "abcdefgh" fails as letters only, "abcd
            // 1234" fails on the space, and "abcd1234" passes.
            if (TextUtils.isEmpty(newPwd) || newPwd.length() <= 7 || !p.matcher(newPwd).find()) {
                ToastTool.show(this, getResources().getString(R.string.hint_new_pwd));
            } else {
                modify(oldPwd, newPwd);
            }
        }
    }

    private void modify(String oldPwd, String newPwd) {
        // Not cancellable by back or outside touch, so the dialog stays up until the request ends.
        // Both the success and the error branch dismiss it.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        mDisposable.add(mViewModel.modifyPassword(oldPwd, newPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            loadingDialog.dismiss();
                            ToastTool.show(ModifyPasswordActivity.this, "密码修改成功");
                            finish();
                        },
                        throwable -> {
                            loadingDialog.dismiss();
                            ToastTool.show(ModifyPasswordActivity.this, throwable.getMessage());
                        }
                )
        );
    }

    /**
     * Makes the hint visible first, so the shake animation plays even if the view was hidden.
     */
    public void startShark(TextView textView) {
        textView.setVisibility(View.VISIBLE);
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        textView.startAnimation(shake);
    }

    public static final class ModifyPasswordIntentBuilder extends UserProfileIntentBuilder {

        /**
         * Package-private, so only classes in this package can create the builder.
         */
        ModifyPasswordIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return ModifyPasswordActivity.class;
        }
    }
}
