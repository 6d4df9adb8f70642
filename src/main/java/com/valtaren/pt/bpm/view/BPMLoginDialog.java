/*
 * Modal login dialog that collects an account name and password and hands them to a
 * caller-supplied listener. onCreate inflates the layout and then calls initView, which binds the
 * widgets, wires the close icon and prefills the account from the stored email. It then calls
 * createParamater, which attaches the button, eye-icon and text-change handlers and resets the
 * error state. The caller can call setErrorMsg later to report a failed login. The close icon,
 * cancel and login handlers share the listener field, and each checks it for null before calling
 * it.
 */
package com.valtaren.pt.bpm.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.R;

public class BPMLoginDialog extends Dialog {

    /**
     * Used for inflation and to reach the Application that holds the stored email.
     */
    private Context mContext;

    /**
     * Password visibility state flipped by the eye icon; it starts false, so the first tap takes
     * the true branch.
     */
    private boolean isShow = false;
    private View view;

    public EditText userNameEt;
    public EditText userPsdEt;
    public Button loginBtn;
    public Button cancelBtn;
    public ImageView clearUserNameImg;
    public ImageView clearUserPsdImg;

    public ImageView showUserPsdImg;
    public TextView errorTv;

    /**
     * Underline under the password field, held as a TextView; its background colour marks the
     * normal (grey) or error state.
     */
    private TextView iv_password_line;

    /**
     * May be null; then the buttons still validate or dismiss but notify nobody.
     */
    private BPMLoginDialogBtnOnClickListener loginDialogBtnOnClickListener;

    /**
     * Implemented by the caller; login receives the trimmed name and password, cancel receives
     * nothing.
     */
    public interface BPMLoginDialogBtnOnClickListener {
        /**
         * 登陆按钮点击事件监听
         */
        void onBPMLoginBtnClick(String userName, String userPwd);

        void onBPMCancelBtnClick();
    }

    /**
     * 获取账号密码控件
     */
    private void initView() {
        // These fields stay null until onCreate runs, because the view is only inflated there.
        userNameEt = view.findViewById(R.id.et_user_name);
        userPsdEt = view.findViewById(R.id.et_password);
        loginBtn = view.findViewById(R.id.vpn_dialog_btn_login);
        cancelBtn = view.findViewById(R.id.vpn_dialog_btn_cancle);
        clearUserNameImg = view.findViewById(R.id.iv_clear_user_name);
        clearUserPsdImg = view.findViewById(R.id.iv_clear_password);
        showUserPsdImg = view.findViewById(R.id.iv_show_password);
        errorTv = view.findViewById(R.id.dialog_bpm_error__tv);

        iv_password_line = view.findViewById(R.id.iv_password_line);

        // Captured so the lambdas below read the dialog's fields through an explicit reference.
        BPMLoginDialog dialog = this;

        // The close icon notifies the listener and then dismisses; the cancel button does the same
        // two steps in the opposite order.
        view.findViewById(R.id.img_clear).setOnClickListener(v -> {
            if (dialog.loginDialogBtnOnClickListener != null) {
                dialog.loginDialogBtnOnClickListener.onBPMCancelBtnClick();
            }
            dialog.dismiss();
        });
        // Prefills the account with the part of the stored email before '@', e.g. "user@host"
        // gives "user".
        String user = PTUtils.getEmail((Application) mContext.getApplicationContext());

        if (user.length() > 0) {
            user = user.substring(0, user.indexOf("@"));
            userNameEt.setText(user);
        }

    }


    /**
     * Only stores the context and listener; widgets exist after onCreate. Because the dialog is
     * not cancelable, the back key and outside touches leave it open, so it closes through the
     * close icon, the cancel button or a dismiss call.
     */
    public BPMLoginDialog(@NonNull Context context, BPMLoginDialogBtnOnClickListener onBtnClickListener) {
        super(context, R.style.dialog);
        mContext = context;
        loginDialogBtnOnClickListener = onBtnClickListener;
        this.setCancelable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(mContext).inflate(R.layout.bpm_login_dialog, null);
        setContentView(view);
        //先getView
        initView();
        //然后处理业务逻辑,并且给控件setOnClickListener.
        createParamater();
        loadData();

    }


    /**
     * 对弹窗内的控件对象进行参数的预设置以及相关点击事件的监听
     */
    private void createParamater() {
        BPMLoginDialog dialog = this;
        //dialog相关按钮的点击事件监听
        cancelBtn.setOnClickListener(v -> {
            //dialog消失
            dialog.dismiss();
            if (dialog.loginDialogBtnOnClickListener != null) {
                dialog.loginDialogBtnOnClickListener.onBPMCancelBtnClick();
            }
        });
        clearUserNameImg.setOnClickListener(v -> {
            dialog.userNameEt.setText("");
        });
        clearUserPsdImg.setOnClickListener(v -> {
            dialog.userPsdEt.setText("");
        });
        showUserPsdImg.setOnClickListener(v -> {
            dialog.isShow = !dialog.isShow;

            if (dialog.isShow) {
                //显示密码
                dialog.userPsdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                //隐藏密码
                dialog.userPsdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            dialog.showUserPsdImg.setSelected(dialog.isShow);
            // Rewrites the same text and moves the cursor after its last character, so editing
            // continues at the end after the input type switch; e.g. "abc" puts the selection at
            // 3. This is skipped when the field is empty.
            if (dialog.userPsdEt.getText().toString().length() > 0) {
                dialog.userPsdEt.setText(dialog.userPsdEt.getText().toString());
                dialog.userPsdEt.setSelection(dialog.userPsdEt.getText().toString().length());
            }
        });

        loginBtn.setOnClickListener(v -> {
            // The account is checked before the password, and blank or whitespace-only values are
            // rejected with an error message. Only when both pass is the listener called, and both
            // values are trimmed, so spaces at the ends of the password are not sent.
            if (TextUtils.isEmpty(dialog.userNameEt.getText().toString().trim())) {
                dialog.setErrorMsg("账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(dialog.userPsdEt.getText().toString().trim())) {
                dialog.setErrorMsg("密码不能为空");
                return;
            }
            if (dialog.loginDialogBtnOnClickListener != null) {
                dialog.loginDialogBtnOnClickListener.onBPMLoginBtnClick(dialog.userNameEt.getText().toString().trim(), dialog.userPsdEt.getText().toString().trim());
            }
        });
        userPsdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input does not count, e.g. "  " leaves the clear and eye icons
                // as they were.
                if (s.toString().trim().length() > 0) {
                    dialog.clearUserPsdImg.setVisibility(View.VISIBLE);
                    dialog.showUserPsdImg.setVisibility(View.VISIBLE);

                }
            }
        });
        userNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the account field, which shows only its clear icon.
                if (s.toString().trim().length() > 0) {
                    dialog.clearUserNameImg.setVisibility(View.VISIBLE);
                }

            }
        });


        // Starting state: empty error text and a grey underline; setErrorMsg turns the underline
        // red.
        dialog.errorTv.setText("");
        dialog.iv_password_line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
    }

    /**
     * 显示错误提示语并将密码下划线标红
     */
    public void setErrorMsg(String errorMsg) {
        // Before onCreate errorTv is null, so a call then does nothing instead of throwing.
        if (errorTv != null) {
            errorTv.setText(errorMsg);
            iv_password_line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_error_color));
        }

    }

    private void loadData() {


    }
}
