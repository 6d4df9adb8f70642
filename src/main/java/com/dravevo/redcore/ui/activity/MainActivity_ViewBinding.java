/*
 * Looks up the TabView with id tab_view under the given root and stores it in MainActivity's
 * mTabView; unbind clears it. The one-argument constructor searches the window's decor view. A
 * second unbind throws IllegalStateException.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.TabView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'mTabView'", TabView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabView = null;
  }
}
