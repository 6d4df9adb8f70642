/*
 * Binds the five view fields of FaceDetectionActivity to their layout ids when constructed, and
 * clears them again in unbind.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class FaceDetectionActivity_ViewBinding implements Unbinder {
  private FaceDetectionActivity target;

  @UiThread
  public FaceDetectionActivity_ViewBinding(FaceDetectionActivity target) {
    // Uses the window's decor view as the root in which every id is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceDetectionActivity_ViewBinding(FaceDetectionActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has a different type.
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.actv_message, "field 'mMessageView'", AppCompatTextView.class);
    target.mSurfaceViewContainer = Utils.findRequiredViewAsType(source, R.id.camera_surface_view_container, "field 'mSurfaceViewContainer'", FrameLayout.class);
    target.mCloseView = Utils.findRequiredViewAsType(source, R.id.aciv_close_page, "field 'mCloseView'", AppCompatImageView.class);
    target.mPreviewImageView = Utils.findRequiredViewAsType(source, R.id.aciv_preview_img, "field 'mPreviewImageView'", AppCompatImageView.class);
    target.mViewFinderView = Utils.findRequiredViewAsType(source, R.id.aciv_view_finder, "field 'mViewFinderView'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceDetectionActivity target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.mMessageView = null;
    target.mSurfaceViewContainer = null;
    target.mCloseView = null;
    target.mPreviewImageView = null;
    target.mViewFinderView = null;
  }
}
