/*
 * Looks up the three views that CRMwebFragment marks with BindView and assigns them to its fields;
 * unbind later sets those fields to null. Utils.findRequiredViewAsType throws if a view is missing
 * or has the wrong type, so a layout mismatch shows up at bind time.
 */
package com.dravevo.redcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class CRMwebFragment_ViewBinding implements Unbinder {
  private CRMwebFragment target;

  @UiThread
  public CRMwebFragment_ViewBinding(CRMwebFragment target, View source) {
    this.target = target;

    target.mWebContainerView = Utils.findRequiredViewAsType(source, R.id.web_container_view, "field 'mWebContainerView'", FrameLayout.class);
    target.mWebContainerPreloadView = Utils.findRequiredViewAsType(source, R.id.web_container_preload_view, "field 'mWebContainerPreloadView'", FrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_browser, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRMwebFragment target = this.target;
    // unbind works once. A second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebContainerView = null;
    target.mWebContainerPreloadView = null;
    target.mProgressBar = null;
  }
}
