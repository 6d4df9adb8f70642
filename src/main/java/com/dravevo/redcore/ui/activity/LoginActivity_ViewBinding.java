/*
 * Attaches LoginActivity's view fields to the views found under a given root and forwards input to
 * the activity. Clicks on the two clear icons, the show-password icon and the login button go to
 * target.onClick, and touches on the root layout go to target.onTouch. The views with listeners
 * are kept in fields so unbind can detach the listeners and clear every reference.
 */
package com.dravevo.redcore.ui.activity;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * Kept only so unbind can remove the listeners set on these views.
     */
    private View viewClearUserName;
    private View viewClearPassword;
    private View viewShowPassword;
    private View viewLogin;
    private View viewRoot;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the search root, so all views must live in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType fails with an error naming the field if the id is missing
        // or the view has another type.
        target.mUserNameEt = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'mUserNameEt'", EditText.class);
        target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEt'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.iv_clear_user_name, "field 'iv_clear_user_name' and method 'onClick'");
        target.iv_clear_user_name = Utils.castView(view, R.id.iv_clear_user_name, "field 'iv_clear_user_name'", ImageView.class);
        viewClearUserName = view;
        // A debouncing listener drops a click that arrives too soon after a previous one, so a
        // double tap on login does not send two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_clear_password, "field 'mClearPasswordImg' and method 'onClick'");
        target.mClearPasswordImg = Utils.castView(view, R.id.iv_clear_password, "field 'mClearPasswordImg'", ImageView.class);
        viewClearPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound as a field only; no listener is attached to this icon.
        target.mClearPhoneNumImg = Utils.findRequiredViewAsType(source, R.id.iv_clear_phone_num, "field 'mClearPhoneNumImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_show_password, "field 'mShowPasswordImg' and method 'onClick'");
        target.mShowPasswordImg = Utils.castView(view, R.id.iv_show_password, "field 'mShowPasswordImg'", ImageView.class);
        viewShowPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginBtn' and method 'onClick'");
        target.mLoginBtn = Utils.castView(view, R.id.btn_login, "field 'mLoginBtn'", Button.class);
        viewLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.aSwitch = Utils.findRequiredViewAsType(source, R.id.act_auth_login_switch, "field 'aSwitch'", Switch.class);
        target.errorTv = Utils.findRequiredViewAsType(source, R.id.act_login_error_tv, "field 'errorTv'", TextView.class);
        target.vesion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'vesion'", AppCompatTextView.class);
        // The root layout is looked up only for its touch listener, and no field of the activity
        // stores it.
        view = Utils.findRequiredView(source, R.id.ll_root, "method 'onTouch'");
        viewRoot = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the activity's result, which is true, so the root consumes every touch
                // it receives.
                return target.onTouch(v, event);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // A second call finds target already null and throws, so unbind must run once per binding.
        LoginActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserNameEt = null;
        target.mPasswordEt = null;
        target.iv_clear_user_name = null;
        target.mClearPasswordImg = null;
        target.mClearPhoneNumImg = null;
        target.mShowPasswordImg = null;
        target.mLoginBtn = null;
        target.aSwitch = null;
        target.errorTv = null;
        target.vesion = null;

        // Listeners are removed before the references are dropped, so these views no longer call
        // into the activity after unbinding.
        viewClearUserName.setOnClickListener(null);
        viewClearUserName = null;
        viewClearPassword.setOnClickListener(null);
        viewClearPassword = null;
        viewShowPassword.setOnClickListener(null);
        viewShowPassword = null;
        viewLogin.setOnClickListener(null);
        viewLogin = null;

        viewRoot.setOnTouchListener(null);
        viewRoot = null;
    }
}
