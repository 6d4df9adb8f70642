/*
 * Binds the toolbar and the reset button of the gesture setup screen into the activity, and
 * connects a tap on the reset button to resetGesturePassword(). unbind() clears both fields and
 * the listener, and throws if it is called a second time.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class SetGestureLockActivity_ViewBinding implements Unbinder {
  private SetGestureLockActivity target;

  /**
   * Holds the reset button so that unbind() can detach its click listener.
   */
  private View view2131755445;

  @UiThread
  public SetGestureLockActivity_ViewBinding(SetGestureLockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetGestureLockActivity_ViewBinding(final SetGestureLockActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // If the layout lacks the id, the required lookup throws at bind time.
    view = Utils.findRequiredView(source, R.id.actv_reset_gesture, "field 'mResetButton' and method 'resetGesturePassword'");
    target.mResetButton = Utils.castView(view, R.id.actv_reset_gesture, "field 'mResetButton'", AppCompatTextView.class);
    view2131755445 = view;
    // The debouncing listener ignores rapid repeat taps, so one double tap resets only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetGesturePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetGestureLockActivity target = this.target;
    // This guard makes a repeated unbind() fail instead of touching already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mResetButton = null;

    // Removing the listener drops the anonymous class's hold on the activity.
    view2131755445.setOnClickListener(null);
    view2131755445 = null;
  }
}
