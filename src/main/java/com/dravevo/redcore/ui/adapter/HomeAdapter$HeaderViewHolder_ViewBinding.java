/*
 * Finds the header row's frame, title text and app-tile container by id and stores them in a
 * HomeAdapter.HeaderViewHolder when ButterKnife.bind runs in the holder's constructor; unbind
 * clears them. Each lookup throws an exception naming the field when the id is missing from the
 * layout or the view has another class.
 */
package com.dravevo.redcore.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public final class HomeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.HeaderViewHolder target;

  @UiThread
  public HomeAdapter$HeaderViewHolder_ViewBinding(HomeAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.fl_header_item_layout = Utils.findRequiredViewAsType(source, R.id.fl_header_item_layout, "field 'fl_header_item_layout'", FrameLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_first_item_title, "field 'mTitleView'", TextView.class);
    target.mAppRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mAppRootView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.HeaderViewHolder target = this.target;
    // unbind works once; target is null afterwards, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fl_header_item_layout = null;
    target.mTitleView = null;
    target.mAppRootView = null;
  }
}
