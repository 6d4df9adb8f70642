/*
 * Wires FeedBackActivity's annotated fields to views found by id, either under the window's decor
 * view or under a given root, and routes clicks on btn_sure, attachment_add and tv_header_left to
 * onViewClicked0. The three clickable views are kept in view2131755321, view2131755319 and
 * view2131755722 so unbind can detach their listeners. unbind nulls the activity's view fields and
 * works only once.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.LabelsView;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  private View view2131755321;

  private View view2131755319;

  private View view2131755722;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    // With no root given, views are looked up under the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails immediately if the id is missing from the layout or the view is
    // not of the given type.
    target.mFeedbackContent = Utils.findRequiredViewAsType(source, R.id.feedback_content, "field 'mFeedbackContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'mBtnSure' and method 'onViewClicked0'");
    target.mBtnSure = Utils.castView(view, R.id.btn_sure, "field 'mBtnSure'", Button.class);
    view2131755321 = view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single call to
    // onViewClicked0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked0(clickedView);
      }
    });
    target.mFeedbackRemainSize = Utils.findRequiredViewAsType(source, R.id.feedback_remain_size, "field 'mFeedbackRemainSize'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.attachment_add, "field 'mAattachmentAdd' and method 'onViewClicked0'");
    target.mAattachmentAdd = Utils.castView(view, R.id.attachment_add, "field 'mAattachmentAdd'", LinearLayout.class);
    view2131755319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked0(clickedView);
      }
    });
    target.mLabels = Utils.findRequiredViewAsType(source, R.id.labels, "field 'mLabels'", LabelsView.class);
    // tv_header_left has no field in the activity; it is looked up only to attach the click
    // handler.
    view = Utils.findRequiredView(source, R.id.tv_header_left, "method 'onViewClicked0'");
    view2131755722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked0(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    // A second unbind call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackContent = null;
    target.mBtnSure = null;
    target.mFeedbackRemainSize = null;
    target.mRecyclerView = null;
    target.mAattachmentAdd = null;
    target.mLabels = null;

    // Listeners are removed before the references are dropped, so a later click cannot reach the
    // unbound activity.
    view2131755321.setOnClickListener(null);
    view2131755321 = null;
    view2131755319.setOnClickListener(null);
    view2131755319 = null;
    view2131755722.setOnClickListener(null);
    view2131755722 = null;
  }
}
