/*
 * Looks up the section-title row's RelativeLayout and title TextView by id for a
 * HomeAdapter.TitleViewHolder when ButterKnife.bind runs in its constructor, and unbind clears
 * both fields.
 */
package com.dravevo.redcore.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public final class HomeAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.TitleViewHolder target;

  @UiThread
  public HomeAdapter$TitleViewHolder_ViewBinding(HomeAdapter.TitleViewHolder target, View source) {
    this.target = target;

    target.tv_first_item_layout = Utils.findRequiredViewAsType(source, R.id.tv_first_item_layout, "field 'tv_first_item_layout'", RelativeLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_first_item_title, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.TitleViewHolder target = this.target;
    // unbind may run only once per binding; after the first call target is null and this line
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_first_item_layout = null;
    target.mTitleView = null;
  }
}
