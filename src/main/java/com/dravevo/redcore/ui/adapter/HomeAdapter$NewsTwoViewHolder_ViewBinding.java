/*
 * Fills a HomeAdapter.NewsTwoViewHolder's root view and its four text views (title, draftman,
 * time, status) by id when ButterKnife.bind runs in the holder's constructor, and unbind clears
 * them. A missing id or a view of the wrong class throws an exception naming the field.
 */
package com.dravevo.redcore.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public final class HomeAdapter$NewsTwoViewHolder_ViewBinding implements Unbinder {
  private HomeAdapter.NewsTwoViewHolder target;

  @UiThread
  public HomeAdapter$NewsTwoViewHolder_ViewBinding(HomeAdapter.NewsTwoViewHolder target,
      View source) {
    this.target = target;

    // Only the root is looked up without a cast, because the holder declares it as a plain View.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mDrafManView = Utils.findRequiredViewAsType(source, R.id.draftman, "field 'mDrafManView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeView'", TextView.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.NewsTwoViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mTitleView = null;
    target.mDrafManView = null;
    target.mTimeView = null;
    target.mStatusView = null;
  }
}
