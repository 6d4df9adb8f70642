/*
 * Fills a HomeAdapter.NewsOneViewHolder's root view, logo image, title and time views by id from
 * its item view when ButterKnife.bind runs in the holder's constructor, and unbind sets them back
 * to null.
 */
package com.dravevo.redcore.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public final class HomeAdapter$NewsOneViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.NewsOneViewHolder target;

  @UiThread
  public HomeAdapter$NewsOneViewHolder_ViewBinding(HomeAdapter.NewsOneViewHolder target,
      View source) {
    this.target = target;

    // The root is bound as a plain View, so no class check applies to it, while the other three
    // are cast to ImageView or TextView and throw an exception naming the field if the class
    // differs.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mStartLogoView = Utils.findRequiredViewAsType(source, R.id.iv_start_logo, "field 'mStartLogoView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.NewsOneViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mStartLogoView = null;
    target.mTitleView = null;
    target.mTimeView = null;
  }
}
