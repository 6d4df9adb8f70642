/*
 * Drives voiceprint enrollment, verification and removal through the speech SDK's
 * IdentityVerifier, and reports every outcome to the UI through PublishProcessor streams rather
 * than return values. The mode passed to the constructor picks the path. To register, call init,
 * then open; open deletes any old model, then downloads enrollment passwords, and each spoken
 * sample is bracketed by startRecord and stopRecord. To verify or unregister, call init, then
 * check to get a fresh number password, then startRecord and stopRecord; unregistering deletes the
 * model once the voice is accepted. Recorded PCM buffers are written to the verifier together with
 * the password text the user is expected to speak, and a shared-preference flag tracks whether
 * enrollment is in place.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.record.PcmRecorder;
import com.iflytek.cloud.util.VerifierUtil;
import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.common.exception.FinishException;
import com.dravevo.redcore.common.exception.RecordErrorException;
import com.dravevo.redcore.common.exception.VocalVerifyPrepareException;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocalVerifyViewModel extends BaseViewModel {

    /**
     * Mode values for mSST. Every switch on mSST handles only these cases and has no default
     * branch, so any other value makes those calls do nothing.
     */
    public static final int SST_REGISTER = 0;
    public static final int SST_VERIFY = 1;
    public static final int SST_UN_REGISTER = 2;

    private int mSST = SST_REGISTER;
    /**
     * Model ID sent as auth_id in every register, verify and delete request, so all three operate
     * on the same stored voiceprint.
     */
    private String mAuthID;
    private SharedPreferences mSharedPreferences;

    public VocalVerifyViewModel(Application application, String userID, int sst) {
        super(application);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
        // The ID is built by EncTool.get16MD5 from the user ID concatenated with the device ID, so
        // it depends on both the user and the device.
        mAuthID = EncTool.get16MD5(userID + DeviceTool.getDevicesID(mApplication));
        mSST = sst;
    }

    /**
     * Filled by check() and sent as ptxt while verifying; it stays empty until check() runs.
     */
    private String mVerifyPassword = "";
    /**
     * All downloaded enrollment passwords joined with "-". The register listener's onError splits
     * it to rebuild mDownloadPwdList, and each registration audio buffer sends it whole as ptxt.
     */
    private String mAllPassword;
    /**
     * Makes repeated startRecord calls in register mode open one enrollment session; the register
     * listener's onError clears it so the next attempt starts a new session.
     */
    private boolean isStartWork = false;
    private PublishProcessor<Exception> mExceptionProcessor = PublishProcessor.create();
    private PublishProcessor<String> mUnRegisterProcessor = PublishProcessor.create();
    private PublishProcessor<String> mVerifyProcessor = PublishProcessor.create();
    private PublishProcessor<String> mRegisterProcessor = PublishProcessor.create();
    private PublishProcessor<String> mPasswordShowProcessor = PublishProcessor.create();
    private PublishProcessor<String> mPrepareProcessor = PublishProcessor.create();
    /**
     * Emits 1 after each accepted enrollment sample that does not yet complete registration, so
     * the UI can advance its progress.
     */
    private PublishProcessor<Integer> mVocalSuccessProcessor = PublishProcessor.create();
    private PublishProcessor<Boolean> mInitProcessor = PublishProcessor.create();
    private PublishProcessor<Integer> mVolumeProcessor = PublishProcessor.create();
    private IdentityVerifier mIdVerifier;
    /**
     * Enrollment passwords still to be spoken; the head of the list is the one currently shown to
     * the user.
     */
    private ArrayList<String> mDownloadPwdList;
    private PcmRecorder mPcmRecorder;


    public PublishProcessor<Boolean> getInitProcessor() {
        return mInitProcessor;
    }

    public PublishProcessor<Exception> getExceptionProcessor() {
        return mExceptionProcessor;
    }

    public PublishProcessor<String> getUnRegisterProcessor() {
        return mUnRegisterProcessor;
    }

    public PublishProcessor<String> getVerifyProcessor() {
        return mVerifyProcessor;
    }

    public PublishProcessor<String> getRegisterProcessor() {
        return mRegisterProcessor;
    }

    public PublishProcessor<String> getPasswordShowProcessor() {
        return mPasswordShowProcessor;
    }

    public PublishProcessor<String> getPrepareProcessor() {
        return mPrepareProcessor;
    }

    public PublishProcessor<Integer> getVocalSuccessProcessor() {
        return mVocalSuccessProcessor;
    }

    public PublishProcessor<Integer> getVolumeProcessor() {
        return mVolumeProcessor;
    }

    /**
     * Creates the verifier asynchronously and shows loading until onInit fires. mIdVerifier is
     * assigned only here, so open, check-then-record, startRecord and stopRecord all need init to
     * have completed first.
     */
    public void init() {
        mLoadingProcessor.onNext(true);
        mIdVerifier = IdentityVerifier.createVerifier(mApplication, new InitListener() {
            @Override
            public void onInit(int i) {
                mLoadingProcessor.onNext(false);
                // A code of 0 means the verifier is ready; any other code becomes a
                // FinishException carrying the SDK's plain description.
                if (0 == i) {
                    mInitProcessor.onNext(true);
                } else {
                    SpeechError mSpeechError = new SpeechError(i);
                    String errorReason = mSpeechError.getPlainDescription(false);
                    mExceptionProcessor.onNext(new FinishException(errorReason));
                }
            }
        });
    }

    /**
     * Starts registration or unregistration by deleting the model first; mModelDeleteListener then
     * decides the next step from mSST.
     */
    public void open() {
        delete();
    }

    /**
     * Produces an 8-digit number password for the user to read aloud and shows it; onRecordBuffer
     * sends the same value as ptxt in verify mode.
     */
    public void check() {
        mVerifyPassword = VerifierUtil.generateNumberPassword(8);
        mPasswordShowProcessor.onNext(mVerifyPassword);
    }

    private void downloadPwd() {
        // Cancels any running verifier session before the download request is issued.
        mIdVerifier.cancel();
        mIdVerifier.setParameter("params", null);
        mIdVerifier.setParameter("scenes", "ivp");
        // Requests number-type passwords for two enrollment rounds (rgn=2, pwdt=3); the result
        // arrives in mDownloadPwdListener.
        mIdVerifier.execute("ivp", "download", "rgn=2,pwdt=3", mDownloadPwdListener);
    }

    private void register() {

        // Setting params to null resets extra parameters left over from an earlier request before
        // this enrollment's parameters are set.
        mIdVerifier.setParameter("params", null);
        mIdVerifier.setParameter("scenes", "ivp");
        mIdVerifier.setParameter("sst", "enroll");
        mIdVerifier.setParameter("auth_id", mAuthID);

        // Opens an enrollment session; the audio itself arrives later through writeData in
        // onRecordBuffer.
        mIdVerifier.startWorking(mRegisterListener);

    }

    private void verify() {

        mIdVerifier.setParameter("params", null);
        mIdVerifier.setParameter("scenes", "ivp");
        // 设置模型操作的类型为验证
        mIdVerifier.setParameter("sst", "verify");

        mIdVerifier.setParameter("vcm", "sin");
        // 设置用于训练或者验证的模型ID
        mIdVerifier.setParameter("auth_id", mAuthID);
        mIdVerifier.startWorking(mVerifyListener);

    }

    /**
     * Deletes the number-password model for mAuthID. The same request serves to clear an old model
     * before enrolling and to remove the model when unregistering.
     */
    private void delete() {

        mIdVerifier.setParameter("params", null);
        mIdVerifier.setParameter("scenes", "ivp");
        mIdVerifier.setParameter("auth_id", mAuthID);

        mIdVerifier.execute("ivp", "delete", "pwdt=3", mModelDeleteListener);

    }

    /**
     * Turns the download response into the password list and mAllPassword, and shows the first
     * password once at least one arrives.
     */
    private IdentityListener mDownloadPwdListener = new IdentityListener() {

        @Override
        public void onResult(IdentityResult identityResult, boolean islast) {

            ArrayList<String> pwdList = new ArrayList<>();
            String pwsString = identityResult.getResultString();

            try {

                JSONObject res = new JSONObject(pwsString);
                JSONArray pws = res.optJSONArray("num_pwd");
                StringBuilder stringBuilder = new StringBuilder();

                if (pws != null && pws.length() > 0) {
                    for (int i = 0; i < pws.length(); i++) {
                        // Appending "" turns each array element, number or string, into its text
                        // form.
                        String pw = pws.opt(i) + "";
                        pwdList.add(pw);
                        if (i == 0) {
                            stringBuilder.append(pw);
                        } else {
                            stringBuilder.append("-");
                            stringBuilder.append(pw);
                        }
                    }
                }

                // For example, num_pwd ["12345678","87654321"] gives mAllPassword
                // "12345678-87654321".
                mAllPassword = stringBuilder.toString();


            } catch (JSONException e) {
                e.printStackTrace();
            }


            // A JSON parse failure leaves pwdList empty, so it ends in the same failure branch as
            // an empty or missing num_pwd array.
            int size = pwdList.size();

            if (size > 0) {

                mDownloadPwdList = pwdList;
                String pwd = mDownloadPwdList.get(0);
                // Tells the UI that enrollment can begin; the first password is shown right after.
                mPrepareProcessor.onNext("准备就绪");
                mPasswordShowProcessor.onNext(pwd);

            } else {

                mExceptionProcessor.onNext(new VocalVerifyPrepareException("密码获取失败"));

            }

        }

        @Override
        public void onError(SpeechError speechError) {

            mExceptionProcessor.onNext(new VocalVerifyPrepareException(speechError.getPlainDescription(false)));

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

    };

    private IdentityListener mRegisterListener = new IdentityListener() {

        @Override
        public void onResult(IdentityResult identityResult, boolean isLast) {

            JSONObject registerResultJo = null;
            int ret = 0;
            try {
                registerResultJo = new JSONObject(identityResult.getResultString());
                // A missing ret field becomes -1, so it counts as failure in the check below.
                ret = registerResultJo.optInt("ret", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (registerResultJo == null || ret != 0) {

                SpeechError speechError = new SpeechError(ret);
                String errorReason = speechError.getPlainDescription(false);
                mExceptionProcessor.onNext(new RecordErrorException(errorReason));
                return;
            }

            // suc is the number of samples accepted so far and rgn the number of rounds required;
            // both are read as strings and parsed.
            int suc = Integer.parseInt(registerResultJo.optString("suc"));
            int rgn = Integer.parseInt(registerResultJo.optString("rgn"));

            // With rgn=2, the first good sample gives suc=1, so the else branch drops the spoken
            // password and shows the next one. The second gives suc=2, which saves the lock flag
            // and reports registration complete.
            if (suc == rgn) {

                String pwd = mDownloadPwdList.get(0);
                mDownloadPwdList.remove(pwd);

                mSharedPreferences.edit().putBoolean("SP_VOCAL_VERIFY_LOCK_SET", true).apply();
                mRegisterProcessor.onNext("声纹识别已开启");

            } else {

                String pwd = mDownloadPwdList.get(0);
                mDownloadPwdList.remove(pwd);
                pwd = mDownloadPwdList.get(0);
                mPasswordShowProcessor.onNext(pwd);
                mVocalSuccessProcessor.onNext(1);

            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // Event 10012 forwards arg1 as the current volume and event 10013 resets the volume
            // shown to 0; no other event types are used.
            if (10012 == eventType) {
                mVolumeProcessor.onNext(arg1);
            } else if (10013 == eventType) {
                mVolumeProcessor.onNext(0);
            }
        }

        @Override
        public void onError(SpeechError speechError) {

            // Restarts enrollment from the beginning: the session flag is cleared and the password
            // list is rebuilt from mAllPassword, so the user speaks every password again.
            isStartWork = false;
            mDownloadPwdList.clear();
            String[] splitPw = mAllPassword.split("-");
            mDownloadPwdList.addAll(Arrays.asList(splitPw));

            String pwd = mDownloadPwdList.get(0);
            mPasswordShowProcessor.onNext(pwd);
            mExceptionProcessor.onNext(new RecordErrorException(speechError.getPlainDescription(false)));

        }

    };


    private IdentityListener mVerifyListener = new IdentityListener() {

        @Override
        public void onResult(IdentityResult identityResult, boolean b) {

            // Stays empty if parsing fails or the decision field is absent, which the next check
            // treats as a failed verification.
            String decision = "";
            try {
                JSONObject jsonObject = new JSONObject(identityResult.getResultString());
                decision = jsonObject.getString("decision");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Only a decision equal to "accepted", ignoring case, lets the flow continue.
            if (TextUtils.isEmpty(decision) || !("accepted".equalsIgnoreCase(decision))) {

                mExceptionProcessor.onNext(new RecordErrorException("用户身份验证失败"));
                return;

            }

            // In register mode an accepted result does nothing here, because verify() is only
            // started for the verify and unregister modes.
            switch (mSST) {
                case SST_VERIFY:
                    mVerifyProcessor.onNext("用户验证通过");
                    break;
                case SST_UN_REGISTER:
                    // Unregistering removes the model only after the speaker has passed voice
                    // verification.
                    delete();
                    break;
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            if (10012 == eventType) {
                mVolumeProcessor.onNext(arg1);
            } else if (10013 == eventType) {
                mVolumeProcessor.onNext(0);
            }

        }

        @Override
        public void onError(SpeechError speechError) {

            String errorReason = speechError.getPlainDescription(false);
            mExceptionProcessor.onNext(new RecordErrorException(errorReason));

        }

    };

    private IdentityListener mModelDeleteListener = new IdentityListener() {

        @Override
        public void onResult(IdentityResult identityResult, boolean isLast) {

            int ret = 0;
            try {
                JSONObject object = new JSONObject(identityResult.getResultString());
                ret = object.optInt("ret", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // After a delete, register mode continues to the password download, and unregister
            // mode clears the lock flag and reports that the feature is off.
            switch (mSST) {
                case SST_REGISTER:
                    if (ret == 0) {
                        downloadPwd();
                    } else {
                        mExceptionProcessor.onNext(new VocalVerifyPrepareException("用户初始化失败"));
                    }
                    break;
                case SST_UN_REGISTER:
                    if (ret == 0) {
                        mSharedPreferences.edit().putBoolean("SP_VOCAL_VERIFY_LOCK_SET", false).apply();
                        mUnRegisterProcessor.onNext("声纹识别已关闭");
                    } else {
                        mExceptionProcessor.onNext(new RecordErrorException("模型注销失败"));
                    }
                    break;
            }

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onError(SpeechError error) {

            int code = error.getErrorCode();
            String errorReason = error.getPlainDescription(false);

            // In both modes, error code 10116 is handled the same way as a successful delete; any
            // other code stops the flow with an error.
            switch (mSST) {
                case SST_REGISTER:
                    if (code == 10116) {
                        downloadPwd();
                    } else {
                        mExceptionProcessor.onNext(new VocalVerifyPrepareException("用户初始化失败"));
                    }
                    break;
                case SST_UN_REGISTER:
                    if (code == 10116) {
                        mSharedPreferences.edit().putBoolean("SP_VOCAL_VERIFY_LOCK_SET", false).apply();
                        mUnRegisterProcessor.onNext("声纹识别已关闭");
                    } else {
                        mExceptionProcessor.onNext(new RecordErrorException(errorReason));
                    }
                    break;
            }

        }

    };


    /**
     * Streams each recorded PCM buffer straight into the verifier's "ivp" session, tagged with the
     * text the user is expected to be reading.
     */
    private PcmRecorder.PcmRecordListener mPcmRecordListener = new PcmRecorder.PcmRecordListener() {

        @Override
        public void onRecordBuffer(byte[] data, int offset, int length) {

            StringBuilder sb = new StringBuilder();

            // Enrollment sends every downloaded password joined by "-" together with the round
            // count. Verification sends the single password from check().
            if (mSST == SST_REGISTER) {

                sb.append("rgn=2,")
                        .append("ptxt=")
                        .append(mAllPassword)
                        .append(",")
                        .append("pwdt=3");
                mIdVerifier.writeData("ivp", sb.toString(), data, 0, length);

            } else {

                sb.append("ptxt=")
                        .append(mVerifyPassword)
                        .append(",")
                        .append("pwdt=3,");
                mIdVerifier.writeData("ivp", sb.toString(), data, 0, length);

            }

        }

        @Override
        public void onError(SpeechError speechError) {

            String errorReason = speechError.getPlainDescription(false);
            mExceptionProcessor.onNext(new RecordErrorException(errorReason));

        }

        @Override
        public void onRecordStarted(boolean b) {

        }

        @Override
        public void onRecordReleased() {

        }
    };

    /**
     * Each call records one sample. In register mode the enrollment session is opened only on the
     * first call, while verify and unregister modes start a new verify session every time.
     */
    public void startRecord() {

        switch (mSST) {
            case SST_REGISTER:
                if (!isStartWork) {
                    isStartWork = true;
                    register();
                }
                record();
                break;
            case SST_VERIFY:
            case SST_UN_REGISTER:
                verify();
                record();
                break;
        }

    }

    private void record() {
        // Records at 16000 Hz; a new recorder is created for every sample and released in
        // stopRecord.
        mPcmRecorder = new PcmRecorder(16000, 40);
        try {
            mPcmRecorder.startRecording(mPcmRecordListener);
        } catch (SpeechError speechError) {
            mExceptionProcessor.onNext(new RecordErrorException(speechError.getPlainDescription(false)));
        }

    }

    /**
     * stopWrite tells the verifier that the sample's audio is complete so it can return a result
     * to the active listener; the recorder is then stopped and dropped.
     */
    public void stopRecord() {
        mIdVerifier.stopWrite("ivp");
        if (mPcmRecorder != null) {
            mPcmRecorder.stopRecord(true);
            mPcmRecorder = null;
        }
    }

    /**
     * Releases the recorder and the verifier. Since mIdVerifier is set to null, init must run
     * again before any other call that uses it.
     */
    public void destroy() {

        if (mPcmRecorder != null) {
            mPcmRecorder.stopRecord(true);
            mPcmRecorder = null;
        }
        if (null != mIdVerifier) {
            mIdVerifier.cancel();
            mIdVerifier.destroy();
            mIdVerifier = null;
        }
    }

}
