/*
 * Binds FingerprintAuthActivity's four view fields by id, from the window's decor view or a given
 * root, and forwards clicks on actv_switch_login_btn to onClick through a debouncing listener.
 * That one clickable view is kept in view2131755273 so unbind can remove its listener. unbind
 * nulls the activity's fields and throws if called a second time.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.UserHeaderView;

public class FingerprintAuthActivity_ViewBinding implements Unbinder {
  private FingerprintAuthActivity target;

  private View view2131755273;

  @UiThread
  public FingerprintAuthActivity_ViewBinding(FingerprintAuthActivity target) {
    // Lookup from the decor view works only after the activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FingerprintAuthActivity_ViewBinding(final FingerprintAuthActivity target, View source) {
    this.target = target;

    View view;
    target.mIconStatusView = Utils.findRequiredViewAsType(source, R.id.aciv_status_icon, "field 'mIconStatusView'", AppCompatImageView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.actv_message, "field 'mMessageView'", AppCompatTextView.class);
    // One lookup fills the mSwitchLoginButton field and also supplies the view that gets the click
    // handler.
    view = Utils.findRequiredView(source, R.id.actv_switch_login_btn, "field 'mSwitchLoginButton' and method 'onClick'");
    target.mSwitchLoginButton = Utils.castView(view, R.id.actv_switch_login_btn, "field 'mSwitchLoginButton'", AppCompatTextView.class);
    view2131755273 = view;
    // Rapid repeated taps are collapsed into one onClick call, so login switching is not triggered
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
    target.mUserHeaderView = Utils.findRequiredViewAsType(source, R.id.user_header_view, "field 'mUserHeaderView'", UserHeaderView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FingerprintAuthActivity target = this.target;
    // A cleared target means unbind already ran; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconStatusView = null;
    target.mMessageView = null;
    target.mSwitchLoginButton = null;
    target.mUserHeaderView = null;

    view2131755273.setOnClickListener(null);
    view2131755273 = null;
  }
}
