/*
 * Finds the toolbar in a view tree and assigns it to the activity's mToolbar. unbind() sets that
 * field back to null and throws IllegalStateException if it is called a second time.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

/**
 * Binds SecuritySettingsActivity's toolbar.
 */
public class SecuritySettingsActivity_ViewBinding implements Unbinder {
  private SecuritySettingsActivity target;

  @UiThread
  public SecuritySettingsActivity_ViewBinding(SecuritySettingsActivity target) {
    // Uses the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecuritySettingsActivity_ViewBinding(SecuritySettingsActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecuritySettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field so that a repeated unbind() is caught at the check above.
    this.target = null;

    target.mToolbar = null;
  }
}
