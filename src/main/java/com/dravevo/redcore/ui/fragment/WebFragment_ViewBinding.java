/*
 * Binds WebFragment's three view fields. The constructor looks up each id in the inflated source
 * view and assigns the result to the fragment, and unbind() clears those fields and the target so
 * the binding can be released only once.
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

public class WebFragment_ViewBinding implements Unbinder {
  private WebFragment target;

  @UiThread
  public WebFragment_ViewBinding(WebFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing or
    // the view has another type.
    target.mWebContainerView = Utils.findRequiredViewAsType(source, R.id.web_container_view, "field 'mWebContainerView'", FrameLayout.class);
    target.mWebContainerPreloadView = Utils.findRequiredViewAsType(source, R.id.web_container_preload_view, "field 'mWebContainerPreloadView'", FrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_browser, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebFragment target = this.target;
    // A second unbind() throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebContainerView = null;
    target.mWebContainerPreloadView = null;
    target.mProgressBar = null;
  }
}
