/*
 * Binds VocalVerifyActivity to its layout in the ButterKnife style. The constructor finds each
 * required view under a root, casts it to the field's type and stores it in the activity, and it
 * wires the four click views to click and the record button to onTouch. The views that carry
 * listeners are kept in fields so that unbind can detach those listeners and null every activity
 * field. unbind can run only once per instance.
 */
package com.dravevo.redcore.ui.activity;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.WaveView;

public class VocalVerifyActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings are already gone.
   */
  private VocalVerifyActivity target;

  private View startRecordView;
  private View reTryView;
  private View continueRegisterView;
  private View registerVerifyView;
  private View recordTouchView;

  @UiThread
  public VocalVerifyActivity_ViewBinding(VocalVerifyActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The touch listener returns onTouch's result without calling performClick, so the accessibility
   * lint warning is suppressed.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public VocalVerifyActivity_ViewBinding(final VocalVerifyActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from the layout or the view has another type, and the quoted
    // text names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRegisterContentView = Utils.findRequiredViewAsType(source, R.id.rl_register_view, "field 'mRegisterContentView'", RelativeLayout.class);
    target.mRegisterTitleView = Utils.findRequiredViewAsType(source, R.id.actv_des_title, "field 'mRegisterTitleView'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.btn_start_record, "field 'mStartRecordBtn' and method 'click'");
    target.mStartRecordBtn = Utils.castView(view, R.id.btn_start_record, "field 'mStartRecordBtn'", AppCompatButton.class);
    startRecordView = view;
    // The debouncing listener drops a click that comes in while an earlier one is still pending,
    // so a double tap does not open twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_re_try, "field 'mReRecordView' and method 'click'");
    target.mReRecordView = Utils.castView(view, R.id.tv_re_try, "field 'mReRecordView'", AppCompatTextView.class);
    reTryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mRecordContentView = Utils.findRequiredViewAsType(source, R.id.rl_record_content, "field 'mRecordContentView'", RelativeLayout.class);
    target.mRecordMessageView = Utils.findRequiredViewAsType(source, R.id.actv_record_message, "field 'mRecordMessageView'", AppCompatTextView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.actv_record_password, "field 'mPasswordView'", AppCompatTextView.class);
    target.mRecordErrorMsgView = Utils.findRequiredViewAsType(source, R.id.actv_record_error_msg, "field 'mRecordErrorMsgView'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.fab_record, "field 'mRecordButton' and method 'onTouch'");
    target.mRecordButton = Utils.castView(view, R.id.fab_record, "field 'mRecordButton'", AppCompatImageButton.class);
    recordTouchView = view;
    // Only the MotionEvent is forwarded, and its boolean becomes the listener's answer. When it is
    // false, the button's own touch handling still runs.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p1);
      }
    });
    target.mPressRecordView = Utils.findRequiredViewAsType(source, R.id.actv_press_record_msg, "field 'mPressRecordView'", AppCompatTextView.class);
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
    target.mRecordViewContainerView = Utils.findRequiredViewAsType(source, R.id.rl_record_view_parent_container, "field 'mRecordViewContainerView'", RelativeLayout.class);
    target.mFirstVocalSuccessContentView = Utils.findRequiredViewAsType(source, R.id.rl_vocal_success_first, "field 'mFirstVocalSuccessContentView'", RelativeLayout.class);
    target.mSecondVocalSuccessContentView = Utils.findRequiredViewAsType(source, R.id.rl_vocal_success_second, "field 'mSecondVocalSuccessContentView'", RelativeLayout.class);
    target.mVocalSuccessSecondMsgView = Utils.findRequiredViewAsType(source, R.id.actv_vocal_success_second_msg, "field 'mVocalSuccessSecondMsgView'", AppCompatTextView.class);
    // These two views have no field in the activity; the reference is kept only so that unbind can
    // remove the listener.
    view = Utils.findRequiredView(source, R.id.actv_continue_register, "method 'click'");
    continueRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register_verify, "method 'click'");
    registerVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VocalVerifyActivity target = this.target;
    // A second call to unbind fails here rather than clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRegisterContentView = null;
    target.mRegisterTitleView = null;
    target.mStartRecordBtn = null;
    target.mReRecordView = null;
    target.mRecordContentView = null;
    target.mRecordMessageView = null;
    target.mPasswordView = null;
    target.mRecordErrorMsgView = null;
    target.mRecordButton = null;
    target.mPressRecordView = null;
    target.mWaveView = null;
    target.mRecordViewContainerView = null;
    target.mFirstVocalSuccessContentView = null;
    target.mSecondVocalSuccessContentView = null;
    target.mVocalSuccessSecondMsgView = null;

    // The listeners hold the activity through target, so removing them ensures the views no longer
    // reach it after unbinding.
    startRecordView.setOnClickListener(null);
    startRecordView = null;
    reTryView.setOnClickListener(null);
    reTryView = null;
    continueRegisterView.setOnClickListener(null);
    continueRegisterView = null;
    registerVerifyView.setOnClickListener(null);
    registerVerifyView = null;
    recordTouchView.setOnTouchListener(null);
    recordTouchView = null;
  }
}
