/*
 * Runs one fingerprint authentication through FingerprintManagerCompat and reports the outcome
 * through Callback, using one of three error codes. recognize needs a secure lock screen and at
 * least one enrolled fingerprint; otherwise it reports ERROR_CODE_SHOULD_OPEN without
 * authenticating. cancelFingerprintListener cancels the shared CancellationSignal. The next
 * recognize call replaces a cancelled signal before authenticating again. recognize returns this
 * so callers can keep the instance for a later cancel.
 */
package com.dravevo.redcore.common;

import android.hardware.fingerprint.FingerprintManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.dravevo.redcore.R;

public class FingerprintRecognize {

  /**
   * Codes passed to Callback.error: 5215 for a non-matching finger, 5216 for any
   * onAuthenticationError, 5213 when fingerprint unlock is not set up.
   */
  public static final int ERROR_CODE_AUTH_FAILED = 5215;
  public static final int ERROR_CODE_AUTH_CANCELED = 5216;
  public static final int ERROR_CODE_SHOULD_OPEN = 5213;
  private Context mContext;
  private KeyguardManager mKeyguardManager;
  private FingerprintManagerCompat mFingerprintManagerCompat;
  private CancellationSignal mCancellationSignal;

  public FingerprintRecognize(Context context) {
    this.mContext = context;
    mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    mFingerprintManagerCompat = FingerprintManagerCompat.from(context);
    mCancellationSignal = new CancellationSignal();
  }

  public FingerprintRecognize recognize(Callback callback) {
    // A cancelled CancellationSignal stays cancelled, so a fresh one is needed before
    // authentication can start again.
    if (mCancellationSignal.isCanceled()) {
      mCancellationSignal = new CancellationSignal();
    }
    // requires a secure lock screen and at least one enrolled fingerprint
    if (mKeyguardManager != null && mKeyguardManager.isKeyguardSecure() &&
        mFingerprintManagerCompat.hasEnrolledFingerprints()) {
      mFingerprintManagerCompat
          .authenticate(null, 0, mCancellationSignal,
              new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                  // Both messages go out with ERROR_CODE_AUTH_CANCELED. FINGERPRINT_ERROR_CANCELED
                  // selects frequent_operation_try_again, and every other error code selects
                  // upper_limit_try_again.
                  String errorMessage = errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED ? mContext.getResources().getString(R.string.upper_limit_try_again) : mContext.getResources().getString(R.string.frequent_operation_try_again);
                  callback.error(ERROR_CODE_AUTH_CANCELED, errorMessage);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                }

                @Override
                public void onAuthenticationSucceeded(
                    FingerprintManagerCompat.AuthenticationResult result) {
                  callback.success();
                }

                @Override
                public void onAuthenticationFailed() {
                  callback.error(ERROR_CODE_AUTH_FAILED, mContext.getResources().getString(R.string.verify_failed_try_again));
                }
              }, null);
    } else {
      // Also taken when the KeyguardManager is null.
      callback.error(ERROR_CODE_SHOULD_OPEN, mContext.getResources().getString(R.string.set_finger_print));
    }
    return this;
  }

  public void cancelFingerprintListener() {
    if (mCancellationSignal != null) {
      mCancellationSignal.cancel();
    }
  }

  public interface Callback {

    void success();

    void error(int code, String msg);
  }
}
