/*
 * Wires a HomeAdapter.AppViewHolder to its row. ButterKnife.bind in the holder's constructor
 * creates this object, which finds the root_view and home_count views by id and stores them in the
 * holder's fields; unbind later clears those fields again.
 */
package com.dravevo.redcore.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public final class HomeAdapter$AppViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.AppViewHolder target;

  @UiThread
  public HomeAdapter$AppViewHolder_ViewBinding(HomeAdapter.AppViewHolder target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ViewGroup.class);
    target.mHome_count = Utils.findRequiredViewAsType(source, R.id.home_count, "field 'mHome_count'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.AppViewHolder target = this.target;
    // Nulling target before clearing the fields makes any second unbind call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mHome_count = null;
  }
}
