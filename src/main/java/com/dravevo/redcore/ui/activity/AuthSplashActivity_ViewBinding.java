/*
 * Wires AuthSplashActivity to its layout: it looks up the verify button, root view and user header
 * by id into the activity's fields. It routes clicks on the verify button to startVerify and
 * clicks on the switch-login link to onClick. The clicked views are kept so unbind can detach
 * their listeners after clearing the fields.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.UserHeaderView;

public class AuthSplashActivity_ViewBinding implements Unbinder {
  private AuthSplashActivity target;

  /**
   * Holds the verify button so unbind can remove its click listener; the switch-login view below
   * is kept the same way.
   */
  private View view2131755274;

  private View view2131755273;

  @UiThread
  public AuthSplashActivity_ViewBinding(AuthSplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthSplashActivity_ViewBinding(final AuthSplashActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the mVerifyButton field and its click handler, and the description
    // names both in the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'mVerifyButton' and method 'startVerify'");
    target.mVerifyButton = Utils.castView(view, R.id.btn_verify, "field 'mVerifyButton'", AppCompatButton.class);
    view2131755274 = view;
    // DebouncingOnClickListener suppresses clicks that follow too quickly after one it has just
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startVerify();
      }
    });
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mRootView'", ViewGroup.class);
    target.mUserHeaderView = Utils.findRequiredViewAsType(source, R.id.user_header_view, "field 'mUserHeaderView'", UserHeaderView.class);
    // The switch-login link has no field; it is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.actv_switch_login_btn, "method 'onClick'");
    view2131755273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthSplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVerifyButton = null;
    target.mRootView = null;
    target.mUserHeaderView = null;

    // Listeners are removed after the fields are cleared, so the views no longer call back into
    // the activity.
    view2131755274.setOnClickListener(null);
    view2131755274 = null;
    view2131755273.setOnClickListener(null);
    view2131755273 = null;
  }
}
