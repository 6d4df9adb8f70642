/*
 * Runs a front-camera face capture whose photo drives a register, verify or unregister step in
 * FaceDetectionViewModel, chosen by the op type and user id in the intent. bindView subscribes to
 * the view model's processors before calling init, and a successful init adds a SurfaceView whose
 * surfaceChanged callback starts recognition. startRecognize opens the camera off the main thread
 * and turns on face detection. The first detected face triggers a picture, which is rotated,
 * mirrored and sent to the view model, and then the camera is released. mRecognizeId, guarded by
 * the activity's lock, lets stopRecognize cancel an attempt that is still opening its camera.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.FloatAuthActivity;
import com.dravevo.redcore.tools.PictureTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.tools.ViewTool;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.ui.dialog.PromptDialog;
import com.dravevo.redcore.viewmodel.FaceDetectionViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FaceDetectionActivity extends FloatAuthActivity implements Camera.FaceDetectionListener, SurfaceHolder
        .Callback, Camera.PictureCallback {

    /**
     * Boolean extra in the result intent: set to true when a register or unregister success prompt
     * is confirmed, and false whenever finish is called.
     */
    public static final String EXTRA_FACE_DETECTION_SETTING_RESULT = "setting.face.detection.result";

    private static final String EXTRA_OP_TYPE = "operation.type";

    private static final String EXTRA_USER_ID = "user.id";

    /**
     * Size bounds handed to PictureTool.compressFacePhoto for the captured photo.
     */
    public static final int STORAGE_WIDTH = 480;

    public static final int STORAGE_HEIGHT = 800;

    /**
     * 相机前置
     */
    private static final int CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @BindView(R.id.actv_message)
    protected AppCompatTextView mMessageView;

    @BindView(R.id.camera_surface_view_container)
    protected FrameLayout mSurfaceViewContainer;

    @BindView(R.id.aciv_close_page)
    protected AppCompatImageView mCloseView;

    @BindView(R.id.aciv_preview_img)
    protected AppCompatImageView mPreviewImageView;

    @BindView(R.id.aciv_view_finder)
    protected AppCompatImageView mViewFinderView;

    private FaceDetectionViewModel mViewModel;

    private LoadingDialog mLoadingDialog;

    private PromptDialog mPromptDialog;

    private SurfaceHolder mSurfaceHolder;

    private Camera mCamera;

    private SurfaceView mSurfaceView;

    /**
     * Set by the first face callback of an attempt so that only one picture is taken;
     * startRecognize clears it.
     */
    private boolean isFaceDetection = false;

    /**
     * Identifies the current recognition attempt; a camera opened for an older attempt is released.
     */
    private int mRecognizeId;

    /**
     * The rotated capture, kept so surfaceChanged can show it while a dialog covers the screen,
     * and recycled in onDestroy.
     */
    private Bitmap mPreviewBitmap;

    @Override
    public void setWatermark() {
        // intercept super invoke
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate and setContentView, so the first
        // layout is already built without the status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection);
        ButterKnife.bind(this);
        // initView must run first, because the subscriptions in bindView use the dialogs it
        // creates.
        initView();
        bindView();
    }

    private void initView() {
        mViewFinderView.setVisibility(View.INVISIBLE);
        mCloseView.setVisibility(View.INVISIBLE);

        mCloseView.setOnClickListener((v) -> finish());

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setCancelable(false);

        mMessageView.setText(R.string.face_to_screen);

        mPromptDialog = new PromptDialog.Builder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setButtonText(R.string.green)
                .build();
    }

    private void bindView() {
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        int opType = getIntent().getIntExtra(EXTRA_OP_TYPE, 0);

        mViewModel = new FaceDetectionViewModel(getApplication(), userId, opType);

        mDisposable.add(mViewModel.getLoadingProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLoading -> {
                    if (isLoading) {
                        mLoadingDialog.show();
                    } else {
                        mLoadingDialog.dismiss();
                    }
                }));
        // A stop event carries the failure. The prompt's button finishes the screen for an
        // IllegalStateException and otherwise starts a new recognition attempt with a fresh
        // camera.
        mDisposable.add(mViewModel.getStopProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((throwable) -> {
                    mLoadingDialog.dismiss();
                    final String message = throwable.getMessage();

                    mMessageView.setText(R.string.recognize_failed);

                    mPromptDialog.setContent(message);
                    mPromptDialog.setIcon(R.drawable.ic_error);
                    mPromptDialog.setButtonListener((dialog, view) -> {
                        dialog.dismiss();
                        if (throwable instanceof IllegalStateException) {
                            finish();
                        } else {
                            startRecognize();
                        }
                    });
                    mPromptDialog.show();
                }));

        mDisposable.add(mViewModel.getLoadingMessageProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((msg) -> mLoadingDialog.setMessage(msg)));
        // Only a successful init creates the preview surface. Removing earlier views keeps a
        // single SurfaceView in the container, and the holder callback leads to surfaceChanged,
        // which starts recognition.
        mDisposable.add(mViewModel.getInitProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    mLoadingDialog.dismiss();
                    if (success) {
                        mSurfaceView = new SurfaceView(FaceDetectionActivity.this);

                        mSurfaceViewContainer.removeAllViews();
                        mSurfaceViewContainer.addView(mSurfaceView);

                        mSurfaceHolder = mSurfaceView.getHolder();
                        mSurfaceHolder.addCallback(FaceDetectionActivity.this);

                        mViewFinderView.setVisibility(View.VISIBLE);
                        mCloseView.setVisibility(View.VISIBLE);
                    }
                }));
        // Register and unregister successes each show a prompt whose button finishes the screen
        // with a true result.
        mDisposable.add(mViewModel.getRegisterProcessor()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    mLoadingDialog.dismiss();

                    mMessageView.setText(R.string.face_detection_opened);

                    mPromptDialog.setContent(R.string.face_detection_opened);
                    mPromptDialog.setIcon(R.drawable.ic_success);
                    mPromptDialog.setButtonListener((dialog, view) -> {
                        dialog.dismiss();
                        finishResult(true);
                    });
                    mPromptDialog.show();
                }));
        mDisposable.add(mViewModel.getVerifyProcessor()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mMessageView.setText(R.string.recognize_success);
                    mLoadingDialog.dismiss();

                    // A verification success shows no prompt and moves straight to autoLogin.
                    autoLogin();
                }));
        mDisposable.add(mViewModel.getUnRegisterProcessor()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    mLoadingDialog.dismiss();

                    mMessageView.setText(R.string.face_detection_closed);

                    mPromptDialog.setContent(R.string.face_detection_closed);
                    mPromptDialog.setIcon(R.drawable.ic_success);
                    mPromptDialog.setButtonListener((dialog, view) -> {
                        dialog.dismiss();
                        finishResult(true);
                    });
                    mPromptDialog.show();
                }));
        // init comes last, so that every subscriber above is in place when it starts emitting.
        mViewModel.init();
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // Face callbacks keep arriving while detection runs; the flag lets only the first
        // non-empty face array take a picture, until startRecognize resets it.
        if (!isFaceDetection && faces != null && faces.length > 0) {
            isFaceDetection = true;
            camera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        mLoadingDialog.show();
        Bitmap faceRawBitmap = PictureTool.compressFacePhoto(data, STORAGE_WIDTH, STORAGE_HEIGHT);

        // Rotates 270 degrees and then flips horizontally, which swaps width and height: a 640x480
        // bitmap comes out as 480x640.
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        matrix.postScale(-1, 1);

        mPreviewBitmap = Bitmap.createBitmap(faceRawBitmap, 0, 0, faceRawBitmap.getWidth(), faceRawBitmap.getHeight(),
                matrix, true);

        mMessageView.setText(R.string.recognizeing);

        // The photo goes to the view model as bytes before the camera is released. The outcome
        // arrives later through the processors subscribed in bindView.
        mViewModel.startDetection(PictureTool.bitmap2Bytes(mPreviewBitmap));
        stopRecognize();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // While a prompt or the loading dialog is up, the frozen photo is shown in place of the
        // preview instead of reopening the camera.
        if ((mPromptDialog != null && mPromptDialog.isShowing()) || mLoadingDialog.isShowing()) {

            if (mPreviewBitmap != null) {
                mPreviewImageView.setVisibility(View.VISIBLE);
                mPreviewImageView.setImageBitmap(mPreviewBitmap);
            }
        } else {
            // 当界面重新获得焦点，而又不需要显示结果时，再次开启人脸检测
            startRecognize();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here keeps the camera from outliving its surface; surfaceChanged can start a
        // new attempt when the surface returns.
        stopRecognize();
    }

    /**
     * Bumping mRecognizeId invalidates any attempt still opening its camera in startRecognize, and
     * that attempt then releases its own camera. A camera already stored in mCamera is stopped and
     * released here; with no camera, the call only bumps the id.
     */
    private synchronized void stopRecognize() {
        mRecognizeId++;
        if (mCamera != null) {
            // 停止预览
            // Stop face detection
            mCamera.stopFaceDetection();
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.setFaceDetectionListener(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private synchronized void startRecognize() {
        // Claims a new attempt id; any later stop or start changes mRecognizeId and causes this
        // attempt's camera to be discarded.
        final int recognizeId = ++mRecognizeId;
        mPreviewImageView.setVisibility(View.GONE);
        isFaceDetection = false;
        mMessageView.setText(getString(R.string.face_to_screen));

        // Camera setup runs on an io thread because opening the camera can block.
        mDisposable.add(Flowable.just(0).flatMap(v -> {
            Camera camera = Camera.open(CAMERA_ID);
            if (camera == null) {
                return Flowable.error(new RuntimeException(getString(R.string.camera_open_failed)));
            }

            // 设置摄像相关参数
            Camera.Parameters params = camera.getParameters();
            // Picks a supported preview size close to the surface dimensions through
            // ViewTool.getCloselyPreSize.
            Camera.Size size = ViewTool.getCloselyPreSize(true, mSurfaceView.getWidth(),
                    mSurfaceView.getHeight(), params.getSupportedPreviewSizes());

            params.setPreviewSize(size.width, size.height);
            // 设置预览效果
            camera.setDisplayOrientation(90);
            // 设置对焦模式
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            // A failure to attach the surface is only logged, and setup carries on to
            // startPreview.
            try {
                camera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            // This is checked under the same lock as stopRecognize. If the id changed while the
            // camera was opening, this camera is released, and the empty Flowable emits nothing,
            // so the subscriber never sees it.
            synchronized (FaceDetectionActivity.this) {
                if (recognizeId != mRecognizeId) {
                    camera.release();
                    return Flowable.<Camera>empty();
                }
                mCamera = camera;
            }
            return Flowable.just(camera);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(camera -> {
                    // The camera may have been released during the delay, so only the camera still
                    // stored in mCamera gets the listener.
                    synchronized (FaceDetectionActivity.this) {
                        // A stopped attempt has already released its camera.
                        if (camera != mCamera) {
                            return;
                        }
                    }
                    camera.setFaceDetectionListener(FaceDetectionActivity.this);
                    // start face detection mode
                    camera.startFaceDetection();
                }, err -> {
                    // Any error while opening or configuring the camera shows its message and
                    // closes the screen, which reports a false result through finish.
                    ToastTool.show(this, err.getMessage());
                    finish();
                }));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips a bitmap that was never captured or is already recycled.
        if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }
        mViewModel.destroy();
    }

    @Override
    public void finish() {
        finishResult(false);
    }

    /**
     * Always replies RESULT_OK with the boolean extra, and calls super.finish directly so the
     * overridden finish does not replace the result.
     */
    public void finishResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FACE_DETECTION_SETTING_RESULT, result);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    public static final class FaceDetectionIntentBuilder extends BaseIntentBuilder {

        FaceDetectionIntentBuilder(Context context) {
            super(context);
        }

        /**
         * Package-private, so the op type is set only from this package; the extra keys match the
         * ones FaceDetectionGuideActivity reads from its own intent.
         */
        FaceDetectionIntentBuilder serType(final int opType) {
            getIntent().putExtra(FaceDetectionActivity.EXTRA_OP_TYPE, opType);
            return this;
        }

        public FaceDetectionIntentBuilder setUserID(final String userID) {
            getIntent().putExtra(FaceDetectionActivity.EXTRA_USER_ID, userID);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return FaceDetectionActivity.class;
        }
    }
}
