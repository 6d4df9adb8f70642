/*
 * Wires FeedBackResultActivity's two fields to their views and sends clicks on btn_sure and
 * imageViewAdd to onViewClicked through debouncing listeners. The clickable views are held in
 * view2131755321 and view2131755322 so unbind can remove their listeners before releasing them.
 * unbind also nulls the activity's fields and may run only once.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class FeedBackResultActivity_ViewBinding implements Unbinder {
  private FeedBackResultActivity target;

  private View view2131755321;

  private View view2131755322;

  @UiThread
  public FeedBackResultActivity_ViewBinding(FeedBackResultActivity target) {
    // Without an explicit root, lookup starts at the window's decor view, which requires
    // setContentView to have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackResultActivity_ViewBinding(final FeedBackResultActivity target, View source) {
    this.target = target;

    View view;
    // tv_header_left is bound only as a field here; no click handler is attached to it.
    target.mTvHeaderLeft = Utils.findRequiredViewAsType(source, R.id.tv_header_left, "field 'mTvHeaderLeft'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mBtnSure' and method 'onViewClicked'");
    target.mBtnSure = Utils.castView(view, R.id.btn_sure, "field 'mBtnSure'", Button.class);
    view2131755321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // imageViewAdd has no field in the activity; it is looked up only to forward its clicks.
    view = Utils.findRequiredView(source, R.id.imageViewAdd, "method 'onViewClicked'");
    view2131755322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackResultActivity target = this.target;
    // Guards against a double unbind by throwing once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvHeaderLeft = null;
    target.mBtnSure = null;

    view2131755321.setOnClickListener(null);
    view2131755321 = null;
    view2131755322.setOnClickListener(null);
    view2131755322 = null;
  }
}
