/*
 * Looks up the activity's toolbar, both password fields, their two message views and the
 * show-password checkbox in a view tree and assigns them into the activity's fields. It also
 * attaches a debouncing click listener to the confirm button that calls target.confirm(). unbind()
 * clears those fields and detaches the listener, and it can run only once per binding: a second
 * call throws IllegalStateException because target is already null.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

/**
 * Binds ModifyPasswordActivity's views and routes the confirm tap to confirm().
 */
public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; null after unbind(), which is how a repeated unbind() is detected.
   */
  private ModifyPasswordActivity target;

  /**
   * Kept only so unbind() can remove the click listener it set.
   */
  private View viewConfirm;

  @UiThread
  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target) {
    // Searches the window's decor view, so setContentView must already have run; a missing
    // required id makes the Utils lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyPasswordActivity_ViewBinding(final ModifyPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mOldPasswordEditView = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'mOldPasswordEditView'", EditText.class);
    target.mOldPwdMessageView = Utils.findRequiredViewAsType(source, R.id.tv_old_pwd_message, "field 'mOldPwdMessageView'", TextView.class);
    target.mNewPasswordEditView = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'mNewPasswordEditView'", EditText.class);
    target.mNewPwdMessageView = Utils.findRequiredViewAsType(source, R.id.tv_new_pwd_message, "field 'mNewPwdMessageView'", TextView.class);
    target.mShowPwdCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_show_password, "field 'mShowPwdCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    viewConfirm = view;
    // ButterKnife's debouncing listener ignores taps that arrive before it re-arms, so a quick
    // double tap does not call confirm() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second call stops at the null check above.
    this.target = null;

    target.mToolbar = null;
    target.mOldPasswordEditView = null;
    target.mOldPwdMessageView = null;
    target.mNewPasswordEditView = null;
    target.mNewPwdMessageView = null;
    target.mShowPwdCheckBox = null;

    // Dropping the listener releases the anonymous class's reference to the activity.
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
