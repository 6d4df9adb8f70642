/*
 * Binds the password-management screen's views into the activity's fields and wires its confirm
 * button to confirm(), then undoes both in unbind(). The one-argument constructor searches under
 * the window's decor view, and the two-argument one searches under any given root. Every lookup is
 * required, so a layout that lacks one of these ids fails here instead of leaving a null field for
 * later. unbind() works only once: it clears target first, so a second call throws.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class SWAPwdManageActivity_ViewBinding implements Unbinder {
  private SWAPwdManageActivity target;

  /**
   * Holds the confirm button only so that unbind() can take its click listener off again.
   */
  private View view2131755457;

  @UiThread
  public SWAPwdManageActivity_ViewBinding(SWAPwdManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SWAPwdManageActivity_ViewBinding(final SWAPwdManageActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppIconView = Utils.findRequiredViewAsType(source, R.id.aciv_app_icon, "field 'mAppIconView'", AppCompatImageView.class);
    target.mUserNameView = Utils.findRequiredViewAsType(source, R.id.input_account, "field 'mUserNameView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mPasswordView'", EditText.class);
    // The button is looked up once as a plain View, so the same reference serves the typed field,
    // the stored field and the listener.
    view = Utils.findRequiredView(source, R.id.btn_green, "field 'mConfirmButtonView' and method 'confirm'");
    target.mConfirmButtonView = Utils.castView(view, R.id.btn_green, "field 'mConfirmButtonView'", AppCompatButton.class);
    view2131755457 = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not run confirm()
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    target.mPasswordContainerView = Utils.findRequiredViewAsType(source, R.id.til_password, "field 'mPasswordContainerView'", TextInputLayout.class);
    target.mOperatorArea = Utils.findRequiredViewAsType(source, R.id.ll_op_area, "field 'mOperatorArea'", LinearLayout.class);
    target.mOperatorRootView = Utils.findRequiredViewAsType(source, R.id.fl_op_root_view, "field 'mOperatorRootView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SWAPwdManageActivity target = this.target;
    // This guard makes a repeated unbind() fail loudly instead of nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAppIconView = null;
    target.mUserNameView = null;
    target.mPasswordView = null;
    target.mConfirmButtonView = null;
    target.mPasswordContainerView = null;
    target.mOperatorArea = null;
    target.mOperatorRootView = null;

    // Removing the listener drops the anonymous class's hold on target, so the button no longer
    // keeps the activity reachable.
    view2131755457.setOnClickListener(null);
    view2131755457 = null;
  }
}
