/*
 * Binds FaceDetectionGuideActivity's toolbar and title views, wires the verify button to
 * startVerify, and undoes all of this in unbind.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class FaceDetectionGuideActivity_ViewBinding implements Unbinder {
  private FaceDetectionGuideActivity target;

  private View btnFaceDetectionVerifyView;

  @UiThread
  public FaceDetectionGuideActivity_ViewBinding(FaceDetectionGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceDetectionGuideActivity_ViewBinding(final FaceDetectionGuideActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mFirstLevelTitleView = Utils.findRequiredViewAsType(source, R.id.first_level_title, "field 'mFirstLevelTitleView'", AppCompatTextView.class);
    // The button is needed only for its click, so it is kept in this binding's field rather than
    // on the activity, where unbind can later detach the listener.
    view = Utils.findRequiredView(source, R.id.btn_face_detection_verify, "method 'startVerify'");
    btnFaceDetectionVerifyView = view;
    // DebouncingOnClickListener ignores a repeated click until the current one has been handled,
    // so a quick double tap does not request the permission twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.startVerify();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceDetectionGuideActivity target = this.target;
    // Calling unbind a second time throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mFirstLevelTitleView = null;

    // Removing the listener drops the button's reference back to the activity.
    btnFaceDetectionVerifyView.setOnClickListener(null);
    btnFaceDetectionVerifyView = null;
  }
}
