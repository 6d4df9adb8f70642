/*
 * Puts the login password in front of gesture-password setup. confirm() reads the typed text and
 * compares it with the password the view model looks up locally. Only an exact match opens
 * GestureEditActivity and finishes this screen. Empty input, no stored login and a mismatch each
 * show their own toast and keep the user here; a mismatch also clears the field.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.viewmodel.ModifyPasswordViewModel;

/**
 * "初始化手势密码": the user first confirms the login password (checked against the stored login),
 * then draws a new gesture in GestureEditActivity.
 */
public class PassWordGestureActivity extends ToolbarActivity {

    private EditText mPasswordEdit;
    private ModifyPasswordViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_gesture);

        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolBar(toolbar);
        toolbar.setTitle(R.string.password_gesture_title);
        mPasswordEdit = findViewById(R.id.et_login_password);
        // The confirm button is wired by hand here; this screen has no view binding.
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());

        // Only its local password lookup is used, which needs no profile.
        mViewModel = new ModifyPasswordViewModel(getApplication(), null);
    }

    private void confirm() {
        String password = mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastTool.show(this, R.string.password_gesture_hint);
            return;
        }
        // A null result is treated as no saved login, which is distinct from a wrong password.
        String savedPassword = mViewModel.queryPassword();
        if (savedPassword == null) {
            ToastTool.show(this, R.string.password_gesture_no_login);
            return;
        }
        // Plain String.equals: case and spaces count, so "abc" against a stored "ABC" is rejected.
        if (!savedPassword.equals(password)) {
            mPasswordEdit.setText("");
            ToastTool.show(this, R.string.password_gesture_wrong);
            return;
        }
        startActivity(new Intent(this, GestureEditActivity.class));
        // Finishing means Back from the gesture editor does not return to this password check.
        finish();
    }
}
