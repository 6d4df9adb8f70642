/*
 * Connects AuthenticateDeviceActivity to its layout: it fills the toolbar, description, edit-box
 * container and time message fields by id. Clicks on the time message go to reGetVerificationCode
 * and clicks on the confirm button go to confirm. The two clicked views are kept so unbind can
 * detach their listeners after it clears the fields.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class AuthenticateDeviceActivity_ViewBinding implements Unbinder {
  private AuthenticateDeviceActivity target;

  /**
   * Kept only so unbind can reach the time message view and remove its listener; the confirm
   * button is kept the same way.
   */
  private View view2131755279;

  private View view2131755280;

  @UiThread
  public AuthenticateDeviceActivity_ViewBinding(AuthenticateDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthenticateDeviceActivity_ViewBinding(final AuthenticateDeviceActivity target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDescMessageView = Utils.findRequiredViewAsType(source, R.id.tv_des_message, "field 'mDescMessageView'", AppCompatTextView.class);
    target.mEditContainerGroup = Utils.findRequiredViewAsType(source, R.id.ll_edit_container, "field 'mEditContainerGroup'", LinearLayout.class);
    // The time message is both a field and a click target, so it is looked up once and then cast
    // to AppCompatTextView.
    view = Utils.findRequiredView(source, R.id.actv_time_message, "field 'mTimeMessageView' and method 'reGetVerificationCode'");
    target.mTimeMessageView = Utils.castView(view, R.id.actv_time_message, "field 'mTimeMessageView'", AppCompatTextView.class);
    view2131755279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, and reGetVerificationCode checks its enabled state, which
        // the countdown controls.
        target.reGetVerificationCode(p0);
      }
    });
    // The confirm button has no field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'");
    view2131755280 = view;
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
    AuthenticateDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a second unbind fails the check above.
    this.target = null;

    target.mToolbar = null;
    target.mDescMessageView = null;
    target.mEditContainerGroup = null;
    target.mTimeMessageView = null;

    view2131755279.setOnClickListener(null);
    view2131755279 = null;
    view2131755280.setOnClickListener(null);
    view2131755280 = null;
  }
}
