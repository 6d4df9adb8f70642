/*
 * Settings screen holding four mutually exclusive app locks: gesture, fingerprint, face detection
 * and vocal verification. Each switch starts from a boolean in the default SharedPreferences, and
 * a user toggle reaches onCheckedChanged, which sends it to a per-lock method. Each of those
 * methods first calls hasLockOpend, which rejects the toggle while another lock is on. Fingerprint
 * is handled inline with a PromptDialog and FingerprintRecognize and writes its preference on
 * success. The other three launch an activity for result, and onActivityResult sets the switch
 * from the returned boolean, always through setOnlySwitchStatus so that no new toggle event fires.
 */
package com.dravevo.redcore.ui.fragment;

import com.dravevo.redcore.viewmodel.VocalVerifyViewModel;
import com.dravevo.redcore.viewmodel.FaceDetectionViewModel;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarFragment;
import com.dravevo.redcore.common.FingerprintRecognize;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.IntentTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.activity.ClearGestureLockActivity;
import com.dravevo.redcore.ui.activity.FaceDetectionGuideActivity;
import com.dravevo.redcore.ui.activity.SetGestureLockActivity;
import com.dravevo.redcore.ui.activity.VocalVerifyActivity;
import com.dravevo.redcore.ui.dialog.PromptDialog;
import com.dravevo.redcore.viewmodel.SettingViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 隐私安全的设置fragment.
 *
 */
public class SecurityFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each lock has a set code and a clear code, so onActivityResult can tell which switch to
     * update and whether a true result means on or off.
     */
    private static final int REQUEST_CODE_SET_GESTURE = 10001;
    private static final int REQUEST_CODE_CLEAR_GESTURE = 10002;
    private static final int REQUEST_CODE_SET_FACE_DETECTION = 10003;
    private static final int REQUEST_CODE_CLEAR_FACE_DETECTION = 10004;
    private static final int REQUEST_CODE_SET_VOCAL_VERIFY = 10005;
    private static final int REQUEST_CODE_CLEAR_VOCAL_VERIFY = 10006;

    @BindView(R.id.rl_gesture_lock) protected RelativeLayout mGestureLockViewContainer;
    @BindView(R.id.sc_gesture_lock) protected SwitchCompat mGestureLockSwitch;
    @BindView(R.id.rl_fingerprint_lock) protected RelativeLayout mFingerprintViewContainer;
    @BindView(R.id.sc_fingerprint_lock) protected SwitchCompat mFingerprintLockSwitch;
    @BindView(R.id.sc_face_detection) protected SwitchCompat mFaceDetectionSwitch;
    @BindView(R.id.sc_vocal_verify) protected SwitchCompat mVocalVerifySwitch;
    /**
     * Shown or hidden together with the fingerprint row in initView.
     */
    @BindView(R.id.divider_finger_print) protected View mFingerPrintDividerView;
    @BindView(R.id.ll_setting_container) protected LinearLayout mSettingContainerView;

    /**
     * Built in bindView from the "user.profile" argument; it supplies the profile and user ID
     * passed to the lock activities.
     */
    private SettingViewModel mViewModel;
    /**
     * Holds the "SP_*_LOCK_SET" booleans that initView reads to restore the switches.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * The "user.profile" key must match the one bindView reads, so the fragment has to be created
     * through this method.
     */
    public static SecurityFragment newInstance(UserProfile userProfile) {
        SecurityFragment mFragment = new SecurityFragment();
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("user.profile", userProfile);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched in onCreate so it is ready before initView runs from onViewCreated.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Fills the @BindView fields; initView dereferences the switches, so this must run first.
        ButterKnife.bind(this, mView);
        return mView;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView only restores switches and attaches listeners; the view model is created right
        // after, before any user toggle can reach a lock method.
        initView();
        bindView();
    }

    private void initView() {
        // 手势锁.
        mGestureLockSwitch.setChecked(mSharedPreferences.getBoolean("SP_GESTURE_LOCK_SET", false));
        // The listener is attached after setChecked, so restoring the saved state does not start a
        // lock flow.
        mGestureLockSwitch.setOnCheckedChangeListener(this);

        // 指纹识别.
        boolean isSupportFingerprintRecognize = DeviceTool.isSupportFingerprintRecognize(mContext);
        mFingerprintViewContainer.setVisibility(isSupportFingerprintRecognize ? View.VISIBLE : View.GONE);
        mFingerPrintDividerView.setVisibility(isSupportFingerprintRecognize ? View.VISIBLE : View.GONE);
        // When fingerprint is unsupported the row is hidden and its switch gets no listener, so it
        // stays at its layout state and is only read by hasLockOpend.
        if (isSupportFingerprintRecognize) {
            mFingerprintLockSwitch.setChecked(mSharedPreferences.getBoolean("SP_FINGERPRINT_LOCK_SET", false));
            mFingerprintLockSwitch.setOnCheckedChangeListener(this);
        }

        // 人脸识别.
        mFaceDetectionSwitch.setChecked(mSharedPreferences.getBoolean("SP_FACE_DETECTION_LOCK_SET", false));
        mFaceDetectionSwitch.setOnCheckedChangeListener(this);

        mVocalVerifySwitch.setChecked(mSharedPreferences.getBoolean("SP_VOCAL_VERIFY_LOCK_SET", false));
        mVocalVerifySwitch.setOnCheckedChangeListener(this);
    }

    private void bindView() {
        // Returns the profile stored by newInstance.
        UserProfile mUserProfile = getArguments().getParcelable("user.profile");
        mViewModel = new SettingViewModel(getActivity().getApplication(), mUserProfile);
    }

    /**
     * Keeps at most one lock on. It scans the other three switches, and if any is checked it
     * silently sets the toggled switch to unchecked, shows a notice and returns true so the caller
     * stops. Example: face detection is on and the user turns on gesture; gesture flips back off
     * and no activity starts.
     */
    private boolean hasLockOpend(CompoundButton compoundButton) {
        boolean hasOpen = false;
        List<SwitchCompat> lockSwitches = new ArrayList<>();
        lockSwitches.add(mFaceDetectionSwitch);
        lockSwitches.add(mFingerprintLockSwitch);
        lockSwitches.add(mVocalVerifySwitch);
        lockSwitches.add(mGestureLockSwitch);
        for (SwitchCompat sw : lockSwitches) {
            // Identity comparison, so the switch being toggled is never counted against itself.
            if (sw != compoundButton && sw.isChecked()) {
                hasOpen = true;
                break;
            }
        }

        if (hasOpen) {
            // Callers always pass one of the SwitchCompat fields, so the cast holds.
            setOnlySwitchStatus((SwitchCompat) compoundButton, false);
            new MaterialDialog.Builder(mContext)
                    .content(R.string.please_close_other_lock)
                    .positiveText(R.string.green)
                    .onPositive((dialog1, which) -> dialog1.dismiss())
                    .show();
        }

        return hasOpen;
    }

    /**
     * Detaching the listener means the programmatic change does not re-enter onCheckedChanged and
     * start another lock flow; the fragment is attached again afterwards.
     */
    private void setOnlySwitchStatus(SwitchCompat switchCompat, boolean isChecked) {
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(isChecked);
        switchCompat.setOnCheckedChangeListener(this);
    }

    /**
     * By the time this runs, the switch already shows the new state isChecked. Success stores that
     * state, while cancel paths restore !isChecked.
     */
    private void setFingerprintLock(boolean isChecked) {
        if (hasLockOpend(mFingerprintLockSwitch)) {
            return;
        }
        PromptDialog dialog = new PromptDialog.Builder(mContext)
                .setButtonText(R.string.cancel)
                .setIconResource(R.drawable.ic_fingerprint_default)
                .setContentText(getString(isChecked ? R.string.check_fingerprint_open : R.string.check_fingerprint_close))
                .setButtonListener((promptDialog, view) -> {
                    promptDialog.dismiss();
                    // The cancel button puts the switch back to its state before the toggle.
                    setOnlySwitchStatus(mFingerprintLockSwitch, !isChecked);
                }).build();
        dialog.show();

        FingerprintRecognize fingerprintRecognize = new FingerprintRecognize(mContext)
                .recognize(new FingerprintRecognize.Callback() {
            @Override
            public void success() {
                // The stored flag changes only after a successful recognition, and it is set to
                // the requested state, which may be on or off.
                mSharedPreferences.edit().putBoolean("SP_FINGERPRINT_LOCK_SET", isChecked).apply();
                dialog.setContent(isChecked ?
                        getString(R.string.fingerprint_has_opened)
                        : getString(R.string.fingerprint_has_closed));
                dialog.setIcon(R.drawable.ic_fingerprint_selected);
                // The 500 ms delay keeps the confirmation visible; the dismiss then fires the
                // OnDismissListener below, which stops recognition.
                new Handler().postDelayed(dialog::dismiss, 500);
            }

            @Override
            public void error(int errMsgId, String errString) {
                switch (errMsgId) {
                    // The error here calls for opening the system settings: the dialog closes, the
                    // switch reverts, errString is shown and the settings intent is started.
                    case FingerprintRecognize.ERROR_CODE_SHOULD_OPEN:
                        dialog.dismiss();
                        setOnlySwitchStatus(mFingerprintLockSwitch, !isChecked);
                        ToastTool.show(mContext, errString);
                        IntentTool.startSetting(mContext);
                        break;
                    // The dialog stays open showing errString, so the user can try again; the
                    // switch keeps its new state until success or cancel. Error codes not listed
                    // here change nothing.
                    case FingerprintRecognize.ERROR_CODE_AUTH_FAILED:
                        dialog.setContent(errString);
                        break;
                    case FingerprintRecognize.ERROR_CODE_AUTH_CANCELED:
                        dialog.setContent(errString);
                        new Handler().postDelayed(dialog::dismiss, 500);
                        // Reverting here means a cancelled scan leaves the lock state as it was.
                        setOnlySwitchStatus(mFingerprintLockSwitch, !isChecked);
                        break;
                }
            }
        });
        // Every dismissal path (cancel button, success delay, cancel delay, settings redirect)
        // ends in this listener, which stops the fingerprint listener.
        dialog.setOnDismissListener((dialogInterface) ->
                fingerprintRecognize.cancelFingerprintListener());
    }

    /**
     * The switch is not committed here; onActivityResult sets its final state from the activity's
     * result.
     */
    private void setGestureLock(boolean isChecked) {
        if (hasLockOpend(mGestureLockSwitch)) {
            return;
        }
        if (isChecked) {
            startActivityForResult(new SetGestureLockActivity.SetGestureLockIntentBuilder(mContext, mViewModel.getUserProfile()).getIntent(), REQUEST_CODE_SET_GESTURE);
        } else {
            startActivityForResult(new ClearGestureLockActivity.ClearGestureLockIntentBuilder(mContext, mViewModel.getUserProfile()).getIntent(), REQUEST_CODE_CLEAR_GESTURE);
        }
    }

    private void setFaceDetectionLock(boolean isChecked) {
        if (hasLockOpend(mFaceDetectionSwitch)) {
            return;
        }

        // Needs a profile whose user field is non-null.
        String mUserID = mViewModel.getUserProfile().user.userID;
        // Registering and unregistering use the same guide activity with a different type; the
        // request code tells onActivityResult which one finished.
        if (isChecked) {
            startActivityForResult(new FaceDetectionGuideActivity.FaceDetectionGuideIntentBuilder(mContext)
                    .setUserID(mUserID)
                    .serType(FaceDetectionViewModel.OP_TYPE_REGISTER)
                    .getIntent(), REQUEST_CODE_SET_FACE_DETECTION);
        } else {
            startActivityForResult(new FaceDetectionGuideActivity.FaceDetectionGuideIntentBuilder(mContext)
                    .setUserID(mUserID)
                    .serType(FaceDetectionViewModel.OP_TYPE_UNREGISTER)
                    .getIntent(), REQUEST_CODE_CLEAR_FACE_DETECTION);
        }
    }

    // 声纹验证.
    private void setVocalVerifyLock(boolean isChecked) {
        if (hasLockOpend(mVocalVerifySwitch)) {
            return;
        }

        // Same pattern as face detection: a type constant selects register or unregister inside
        // one activity.
        String mUserID = mViewModel.getUserProfile().user.userID;
        if (isChecked) {
            startActivityForResult(
                    new VocalVerifyActivity.VocalVerifyIntentBuilder(mContext)
                            .setUserID(mUserID)
                            .setType(VocalVerifyViewModel.SST_REGISTER)
                            .getIntent(), REQUEST_CODE_SET_VOCAL_VERIFY);
        } else {
            startActivityForResult(
                    new VocalVerifyActivity.VocalVerifyIntentBuilder(mContext)
                            .setUserID(mUserID)
                            .setType(VocalVerifyViewModel.SST_UN_REGISTER)
                            .getIntent(), REQUEST_CODE_CLEAR_VOCAL_VERIFY);
        }
    }

    /**
     * On cancel or missing data the result is read as unsuccessful, so the switch returns to its
     * position before the toggle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: the user backs out of ClearGestureLockActivity; the empty Intent gives
        // clearResult false, so the gesture switch is set back to checked.
        if (resultCode != Activity.RESULT_OK || data == null) {
            data = new Intent();
        }
        if (requestCode == REQUEST_CODE_SET_GESTURE) {
            boolean setResult = data.getBooleanExtra("gesture.set.result", false);
            setOnlySwitchStatus(mGestureLockSwitch, setResult);
        } else if (requestCode == REQUEST_CODE_CLEAR_GESTURE) {
            boolean clearResult = data.getBooleanExtra("clear.gesture", false);
            // A clear result of true turns the switch off, and false leaves it on.
            setOnlySwitchStatus(mGestureLockSwitch, !clearResult);
        } else if (requestCode == REQUEST_CODE_SET_FACE_DETECTION) {
            boolean setResult = data.getBooleanExtra("setting.face.detection.result", false);
            setOnlySwitchStatus(mFaceDetectionSwitch, setResult);
        } else if (requestCode == REQUEST_CODE_CLEAR_FACE_DETECTION) {
            // Unregister reads the same key as register; true here means removal succeeded, so the
            // switch goes off.
            boolean clearResult = data.getBooleanExtra("setting.face.detection.result", false);
            setOnlySwitchStatus(mFaceDetectionSwitch, !clearResult);
        } else if (requestCode == REQUEST_CODE_SET_VOCAL_VERIFY) {
            boolean setResult = data.getBooleanExtra("extra.vocal.verify.set.result", false);
            setOnlySwitchStatus(mVocalVerifySwitch, setResult);
        } else if (requestCode == REQUEST_CODE_CLEAR_VOCAL_VERIFY) {
            // As with face detection, the clear flow reuses the set key and inverts it.
            boolean clearResult = data.getBooleanExtra("extra.vocal.verify.set.result", false);
            setOnlySwitchStatus(mVocalVerifySwitch, !clearResult);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Matched by view ID; switches toggled through setOnlySwitchStatus never get here.
        switch (compoundButton.getId()) {
            case R.id.sc_gesture_lock:
                setGestureLock(isChecked);
                break;
            case R.id.sc_fingerprint_lock:
                setFingerprintLock(isChecked);
                break;
            case R.id.sc_face_detection:
                setFaceDetectionLock(isChecked);
                break;
            case R.id.sc_vocal_verify:
                setVocalVerifyLock(isChecked);
                break;
        }
    }

    /**
     * Guarded because mViewModel exists only after onViewCreated has run bindView.
     */
    @Override public void userProfileChanged(UserProfile userProfile) {
        if (mViewModel != null) {
            mViewModel.userProfileChange(userProfile);
        }
    }
}
