/*
 * Drives face enrollment, deletion and verification against an identity verifier, and reports
 * progress and outcomes through publish processors that a view subscribes to. The caller runs
 * init, waits for true on the init processor, then passes a captured image to startDetection. The
 * operation type fixed at construction picks the chain of verifier calls. Registering first
 * deletes any existing model and enrolls only after that delete succeeds or reports error 10116;
 * unregistering first verifies the face and deletes only on acceptance. Each failure in these
 * chains ends as an exception on the stop processor, and a successful enroll or delete also sets
 * or clears a shared preference flag.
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
import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;

import io.reactivex.processors.PublishProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetectionViewModel extends BaseViewModel {
  /**
   * Operation codes passed to the constructor; with any other value startDetection only stores the
   * image and starts nothing.
   */
  public final static int OP_TYPE_REGISTER = 1;
  public final static int OP_TYPE_UNREGISTER = 2;
  public final static int OP_TYPE_VERIFY = 3;
  private IdentityVerifier mIdVerifier;
  private PublishProcessor<Exception> mStopProcessor;
  private PublishProcessor<byte[]> mRegisterProcessor;
  private PublishProcessor<String> mVerifyProcessor;
  private PublishProcessor<String> mLoadingMessageProcessor;
  private PublishProcessor<Boolean> mInitProcessor;
  private PublishProcessor<String> mUnRegisterProcessor;
  private String mAuthID;
  private int mOperationType;
  private SharedPreferences mSharedPreferences;
  /**
   * Latest image from startDetection; register and verify read it later from verifier callbacks,
   * so it must stay set until the chain finishes.
   */
  private byte[] mImageData;

  public FaceDetectionViewModel(Application application, String seed,  int operationType) {
    super(application);
    // The same seed on the same device always yields the same ID, so enroll, verify and delete all
    // address one model; a different seed or device yields a different ID.
    mAuthID = EncTool.get16MD5(seed + DeviceTool.getDevicesID(mApplication));
    this.mOperationType = operationType;
    mStopProcessor = PublishProcessor.create();
    mUnRegisterProcessor = PublishProcessor.create();
    mRegisterProcessor = PublishProcessor.create();
    mVerifyProcessor = PublishProcessor.create();
    mLoadingMessageProcessor = PublishProcessor.create();
    mInitProcessor = PublishProcessor.create();
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplication);
  }

  public PublishProcessor<Boolean> getInitProcessor() {
    return mInitProcessor;
  }

  public PublishProcessor<Exception> getStopProcessor() {
    return mStopProcessor;
  }

  public PublishProcessor<String> getUnRegisterProcessor() {
    return mUnRegisterProcessor;
  }

  public PublishProcessor<byte[]> getRegisterProcessor() {
    return mRegisterProcessor;
  }

  public PublishProcessor<String> getVerifyProcessor() {
    return mVerifyProcessor;
  }

  public PublishProcessor<String> getLoadingMessageProcessor() {
    return mLoadingMessageProcessor;
  }

  /**
   * 参数初始化,初始化失败时通过 stop processor 通知
   */
  public void init() {
    mLoadingMessageProcessor.onNext("正在初始化...");
    mLoadingProcessor.onNext(true);
    // The field is assigned at once but readiness arrives later in onInit, so startDetection
    // should wait for true on the init processor; before init the field is null and any detection
    // call throws.
    mIdVerifier = IdentityVerifier.createVerifier(mApplication, new InitListener() {
      @Override
      public void onInit(int errorCode) {
        if (0 == errorCode) {
          mInitProcessor.onNext(true);
        } else {
          // A nonzero code becomes a readable message wrapped in an IllegalStateException, and
          // nothing is emitted on the init processor in that case.
          final String errorDescription = new SpeechError(errorCode).getPlainDescription(false);
          mStopProcessor.onNext(new IllegalStateException(errorDescription));
        }
      }
    });
  }

  private IdentityListener mRegisterListener = new IdentityListener() {
    @Override
    public void onResult(IdentityResult identityResult, boolean b) {
      // Starts at -1 so a result that is not JSON or lacks an integer ret counts as a failure;
      // only ret 0 is success.
      int ret = -1;
      try {
        JSONObject object = new JSONObject(identityResult.getResultString());
        ret = object.getInt("ret");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (ret == 0) {
        // The lock flag is saved before the emission, so a subscriber reading the preference on
        // receipt already sees true; the emitted bytes are the image that was enrolled.
        mSharedPreferences.edit().putBoolean("SP_FACE_DETECTION_LOCK_SET", true).apply();
        mRegisterProcessor.onNext(mImageData);
      } else {
        mStopProcessor.onNext(new RuntimeException("注册失败"));
      }
    }

    @Override
    public void onError(SpeechError speechError) {
      mStopProcessor.onNext(new RuntimeException(speechError.getPlainDescription(false)));
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }
  };

  private IdentityListener mUnRegisterListener = new IdentityListener() {
    @Override
    public void onResult(IdentityResult identityResult, boolean b) {
      // As in the register listener, an unparsable result leaves ret at -1 and is reported as a
      // failed delete.
      int ret = -1;
      try {
        JSONObject object = new JSONObject(identityResult.getResultString());
        ret = object.getInt("ret");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (ret == 0) {
        // This listener is only reached in register and unregister modes: a successful delete
        // either continues into enrollment or ends the unregister flow by clearing the lock flag.
        switch (mOperationType) {
          case OP_TYPE_REGISTER:
            register();
            break;
          case OP_TYPE_UNREGISTER:
            mSharedPreferences.edit().putBoolean("SP_FACE_DETECTION_LOCK_SET", false).apply();
            mUnRegisterProcessor.onNext("人脸解注册成功");
            break;
          default:
            break;
        }

      } else {
        mStopProcessor.onNext(new RuntimeException("人脸解注册失败"));
      }
    }

    @Override
    public void onError(SpeechError speechError) {
      // 10116: 无已注册模型时,注册流程直接继续注册
      if (speechError.getErrorCode() == 10116 && mOperationType == OP_TYPE_REGISTER) {
        register();
      } else {
        mStopProcessor.onNext(new RuntimeException(speechError.getPlainDescription(false)));
      }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    }
  };

  private IdentityListener mVerifyListener = new IdentityListener() {
    @Override
    public void onResult(IdentityResult identityResult, boolean b) {
      // An empty default means a malformed result or a missing decision is rejected; the
      // comparison ignores case, so "ACCEPTED" also passes.
      String decision = "";
      try {
        JSONObject obj = new JSONObject(identityResult.getResultString());
        decision = obj.getString("decision");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (!TextUtils.isEmpty(decision) && "accepted".equalsIgnoreCase(decision)) {
        // In verify mode acceptance ends the flow; in unregister mode it gates the delete, so a
        // face that fails verification never removes the stored model.
        switch (mOperationType) {
          case OP_TYPE_VERIFY:
            mVerifyProcessor.onNext("识别成功");
            break;
          case OP_TYPE_UNREGISTER:
            unRegister();
            break;
          default:
            break;
        }
      } else {
        mStopProcessor.onNext(new RuntimeException("验证失败"));
      }
    }

    @Override
    public void onError(SpeechError speechError) {
      mStopProcessor.onNext(new RuntimeException(speechError.getPlainDescription(false)));
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }
  };

  private void register() {
    // In the register flow this runs right after the delete, so clearing here drops parameters
    // left from that call before the enrollment ones are set.
    mIdVerifier.setParameter("params", null);
    mIdVerifier.setParameter("scenes", "ifr");
    mIdVerifier.setParameter("sst", "enroll");
    // 设置注册的用户ID,注册和验证的用户ID要一致
    mIdVerifier.setParameter("auth_id", mAuthID);
    // 启动会话
    mIdVerifier.startWorking(mRegisterListener);
    // Sends the whole image in one write from offset 0; mImageData must be non-null here or this
    // throws.
    mIdVerifier.writeData("ifr", "", mImageData, 0, mImageData.length);
    // 通知engine主动识别
    mIdVerifier.stopWrite("ifr");
  }

  private void unRegister() {
    // 清空参数
    mIdVerifier.setParameter("params", null);
    // 用于生物特征鉴别的场景
    mIdVerifier.setParameter("scenes", "ifr");
    // 本次会话的auth id
    mIdVerifier.setParameter("auth_id", mAuthID);
    // 执行删除操作
    mIdVerifier.execute("ifr", "delete", "", mUnRegisterListener);
  }

  private void verify() {
    // 设置参数
    mIdVerifier.setParameter("params", null);
    // 设置会话场景
    mIdVerifier.setParameter("scenes", "ifr");
    // 设置会话类型
    mIdVerifier.setParameter("sst", "verify");
    // 用于设置模型的参数,此处表示单一模型验证
    mIdVerifier.setParameter("vcm", "sin");
    // 设置注册的用户ID,注册和验证的用户ID要一致
    mIdVerifier.setParameter("auth_id", mAuthID);
    // 启动会话
    mIdVerifier.startWorking(mVerifyListener);
    // Same single-write pattern as register, with the outcome arriving in the verify listener.
    mIdVerifier.writeData("ifr", "", mImageData, 0, mImageData.length);
    // 通知engine主动识别
    mIdVerifier.stopWrite("ifr");
  }

  /**
   * The image is stored first because every branch continues asynchronously and reads the field
   * from callbacks. Example with OP_TYPE_REGISTER: delete runs, then on success or error 10116
   * enrollment runs, then the register processor emits this image.
   */
  public void startDetection(byte[] imageData) {
    mImageData = imageData;
    switch (mOperationType) {
      case OP_TYPE_REGISTER:
        mLoadingMessageProcessor.onNext("正在注册...");
        unRegister();
        break;
      case OP_TYPE_VERIFY:
        mLoadingMessageProcessor.onNext("正在验证...");
        verify();
        break;
      // Unregistering starts with verification; the delete itself runs only from the verify
      // listener after acceptance.
      case OP_TYPE_UNREGISTER:
        mLoadingMessageProcessor.onNext("正在取消注册...");
        verify();
      default:
        break;
    }
  }

  /**
   * Cancels any running session before releasing the engine; the null check makes repeated calls
   * do nothing, but after this any detection call throws until init runs again.
   */
  public void destroy() {
    if (mIdVerifier != null) {
      mIdVerifier.cancel();
      mIdVerifier.destroy();
      mIdVerifier = null;
    }
  }
}
