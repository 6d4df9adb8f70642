/*
 * Binds SecurityFragment's view fields to views in an inflated layout and clears them again. The
 * constructor looks up each ID in source and assigns the result to the matching field, with the
 * ButterKnife helpers failing when a required view is missing or of the wrong type. unbind nulls
 * every field and can succeed only once per binding.
 */
package com.dravevo.redcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class SecurityFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the binding as cleared.
   */
  private SecurityFragment target;

  @UiThread
  public SecurityFragment_ViewBinding(SecurityFragment target, View source) {
    this.target = target;

    target.mGestureLockViewContainer = Utils.findRequiredViewAsType(source, R.id.rl_gesture_lock, "field 'mGestureLockViewContainer'", RelativeLayout.class);
    target.mGestureLockSwitch = Utils.findRequiredViewAsType(source, R.id.sc_gesture_lock, "field 'mGestureLockSwitch'", SwitchCompat.class);
    target.mFingerprintViewContainer = Utils.findRequiredViewAsType(source, R.id.rl_fingerprint_lock, "field 'mFingerprintViewContainer'", RelativeLayout.class);
    target.mFingerprintLockSwitch = Utils.findRequiredViewAsType(source, R.id.sc_fingerprint_lock, "field 'mFingerprintLockSwitch'", SwitchCompat.class);
    target.mFaceDetectionSwitch = Utils.findRequiredViewAsType(source, R.id.sc_face_detection, "field 'mFaceDetectionSwitch'", SwitchCompat.class);
    target.mVocalVerifySwitch = Utils.findRequiredViewAsType(source, R.id.sc_vocal_verify, "field 'mVocalVerifySwitch'", SwitchCompat.class);
    // The divider is only toggled for visibility, so it is fetched as a plain View without a type
    // check.
    target.mFingerPrintDividerView = Utils.findRequiredView(source, R.id.divider_finger_print, "field 'mFingerPrintDividerView'");
    target.mSettingContainerView = Utils.findRequiredViewAsType(source, R.id.ll_setting_container, "field 'mSettingContainerView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any repeat call hits the check above.
    this.target = null;

    target.mGestureLockViewContainer = null;
    target.mGestureLockSwitch = null;
    target.mFingerprintViewContainer = null;
    target.mFingerprintLockSwitch = null;
    target.mFaceDetectionSwitch = null;
    target.mVocalVerifySwitch = null;
    target.mFingerPrintDividerView = null;
    target.mSettingContainerView = null;
  }
}
