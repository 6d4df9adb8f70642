/*
 * Modal dialog that collects a user name and password and hands the trimmed values to a listener.
 * The constructor reads the screen width from the Activity and blocks closing by back press or
 * outside touch, so only the dialog's own controls close it. onCreate inflates the layout.
 * initView then finds the views and pre-fills the name from the stored email, and createParamater
 * wires the buttons and text watchers. The line under the password turns to the error color when
 * setErrorMsg gets text, and back to grey each time onCreate runs.
 */
package com.dravevo.redcore.ui.view;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.pt.PTUtils;
import com.dravevo.redcore.R;
import com.dravevo.redcore.tools.ToastTool;

public class VpnLoginDialog extends Dialog {
    private Context mContext;
    private int mWidthPixels;
    private VpnLoginDialogBtnOnClickListener loginDialogBtnOnClickListener;
    public EditText userNameEt;
    public EditText userPsdEt;
    private LinearLayout vpn_dialog_linearlayout;
    public Button loginBtn;
    public Button cancelBtn;
    public ImageView clearUserNameImg;
    public ImageView clearUserPsdImg;
    public ImageView showUserPsdImg;
    public TextView errorTv;
    private View view;
    private boolean isShow = false;
    private TextView iv_show_password_line;

    public VpnLoginDialog(@NonNull Context context, VpnLoginDialogBtnOnClickListener loginDialog) {
        super(context, R.style.dialog);
        this.mContext = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidthPixels = displayMetrics.widthPixels;
        this.loginDialogBtnOnClickListener = loginDialog;
        // Back press and outside touches are ignored, so the close icon, cancel and login are the
        // only ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        vpn_dialog_linearlayout = (LinearLayout) view.findViewById(R.id.vpn_dialog_linearlayout);
        userNameEt = (EditText) view.findViewById(R.id.et_user_name);
        userPsdEt = (EditText) view.findViewById(R.id.et_password);
        loginBtn = (Button) view.findViewById(R.id.vpn_dialog_btn_login);
        cancelBtn = (Button) view.findViewById(R.id.vpn_dialog_btn_cancle);
        clearUserNameImg = (ImageView) view.findViewById(R.id.iv_clear_user_name);
        clearUserPsdImg = (ImageView) view.findViewById(R.id.iv_clear_password);
        showUserPsdImg = (ImageView) view.findViewById(R.id.iv_show_password);
        errorTv = (TextView) view.findViewById(R.id.vpn_dialog_error_tv);
        iv_show_password_line = (TextView) findViewById(R.id.iv_show_password_line);
        // The close icon reports a cancel and then dismisses. The cancel button below does the
        // same steps in the reverse order.
        view.findViewById(R.id.img_clear).setOnClickListener(v -> {
            if (loginDialogBtnOnClickListener != null) {
                loginDialogBtnOnClickListener.onVPNCancelBtnClick();
            }
            dismiss();
        });
        String email = PTUtils.getEmail((Application) getContext().getApplicationContext());
        // Only the part before the first "@" is used; for example, "name@host" gives "name". An
        // address without "@" is used whole.
        if (email.length() > 0) {
            int atIndex = email.indexOf("@");
            String localPart = atIndex >= 0 ? email.substring(0, atIndex) : email;
            // This runs before createParamater adds the text watchers, so the prefill does not
            // make the clear icon visible.
            userNameEt.setText(localPart);
        }
        vpn_dialog_linearlayout.setLayoutParams(new FrameLayout.LayoutParams((int) (mWidthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setUserNameEt(String name) {
        // userNameEt exists only after onCreate. A call before the dialog is first shown does
        // nothing, and a call after it replaces the prefilled name.
        if (userNameEt != null) {
            userNameEt.setText(name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(mContext).inflate(R.layout.vpn_login_dialog, null);
        setContentView(view);
        initView();
        // Listeners are attached only after initView has found the views they use.
        createParamater();
        loadData();
    }

    private void createParamater() {
        cancelBtn.setOnClickListener(v -> {
            dismiss();
            if (loginDialogBtnOnClickListener != null) {
                loginDialogBtnOnClickListener.onVPNCancelBtnClick();
            }
        });
        clearUserNameImg.setOnClickListener(v -> {
            userNameEt.setText("");
        });
        clearUserPsdImg.setOnClickListener(v -> {
            userPsdEt.setText("");
        });
        showUserPsdImg.setOnClickListener(v -> {
            isShow = !isShow;
            if (isShow) {
                // variation without an input class, so the text is shown in clear
                userPsdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                // The text class plus the password variation masks the characters.
                userPsdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            showUserPsdImg.setSelected(isShow);
            // Changing the input type can reset the caret. Re-setting the text and selecting its
            // length puts the caret back at the end; six characters give selection 6. Empty text
            // is skipped.
            if(userPsdEt.getText().toString().length()>0){
                userPsdEt.setText(userPsdEt.getText().toString());
                userPsdEt.setSelection(userPsdEt.getText().toString().length());
            }
        });
        loginBtn.setOnClickListener(v -> {
            // Both fields are checked after trimming, so input made only of spaces is refused with
            // a toast and the dialog stays open.
            if (TextUtils.isEmpty(userNameEt.getText().toString().trim())) {
                ToastTool.show(mContext, "用户名不能为空");
                return;
            }
            if (TextUtils.isEmpty(userPsdEt.getText().toString().trim())) {
                ToastTool.show(mContext, "密码不能为空");
                return;
            }
            if (loginDialogBtnOnClickListener != null) {
                // Trimmed values are passed, so leading or trailing spaces in the password are
                // dropped. The dismiss sits inside the listener check, so the dialog closes only
                // after handing off.
                loginDialogBtnOnClickListener.onLoginBtnClick(userNameEt.getText().toString().trim(), userPsdEt.getText().toString().trim());
                dismiss();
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
                // The icons are only made visible here, so clearing the field later leaves them
                // shown.
                if (s.toString().trim().length() > 0) {
                    clearUserPsdImg.setVisibility(View.VISIBLE);
                    showUserPsdImg.setVisibility(View.VISIBLE);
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
                if (s.toString().trim().length() > 0) {
                    clearUserNameImg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each onCreate starts with no error text and a grey line.
        errorTv.setText("");
        iv_show_password_line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
    }

    public void setErrorMsg(String errorMsg) {
        // Does nothing before onCreate, while errorTv is still null. A null or empty message also
        // leaves the current error in place.
        if (errorTv != null && !TextUtils.isEmpty(errorMsg)) {
            errorTv.setText(errorMsg);
            iv_show_password_line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_error_color));
        }

    }

    private void loadData() {

    }

    public interface VpnLoginDialogBtnOnClickListener {
        void onLoginBtnClick(String name, String password);

        void onVPNCancelBtnClick();
    }
}
