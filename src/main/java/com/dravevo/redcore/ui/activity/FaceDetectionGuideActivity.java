/*
 * Shows a guide screen for turning face recognition on or off, with a headline chosen by the op
 * type in the intent. Its verify button asks for the camera permission and, once it is granted,
 * opens FaceDetectionActivity for a result, passing on the same user id and op type. That
 * activity's boolean result is relayed to this screen's own caller. Finishing always goes through
 * finishResult, so a result is always set.
 */
package com.dravevo.redcore.ui.activity;

import com.dravevo.redcore.viewmodel.FaceDetectionViewModel;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.tools.ToastTool;

public class FaceDetectionGuideActivity extends ToolbarActivity {

    private static final String EXTRA_OP_TYPE = "operation.type";

    private static final String EXTRA_USER_ID = "user.id";

    /**
     * Request code that onActivityResult checks to recognise the face detection screen's reply.
     */
    private static final int REQUEST_CODE_FACE_DETECTION_GUIDE = 10005;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.first_level_title)
    protected AppCompatTextView mFirstLevelTitleView;

    private RxPermissions mRxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection_guide);
        ButterKnife.bind(this);

        final StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setStatusBarColor(getResources().getColor(R.color.white), false, false);
        initToolBar(mToolbar);

        mToolbar.setTitle(R.string.load_face_dector);

        mRxPermissions = new RxPermissions(this);

        // A missing or unknown op type falls to the default case and leaves the headline as the
        // layout set it.
        int opType = getIntent().getIntExtra(EXTRA_OP_TYPE, 0);
        switch (opType) {
            case FaceDetectionViewModel.OP_TYPE_REGISTER:
                mFirstLevelTitleView.setText(Html.fromHtml("<font color='#333333'><big>开启人脸识别</big></font>" +
                        "<br><br>" +
                        "<font color='#666666'>获得更便捷的登录体验</font>"));
                break;
            case FaceDetectionViewModel.OP_TYPE_UNREGISTER:
                mFirstLevelTitleView.setText(Html.fromHtml("<font color='#333333'><big>关闭人脸识别</big></font>" +
                        "<br><br><font color='#666666'>将失去更便捷的登录体验</font>"));
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btn_face_detection_verify)
    protected void startVerify() {
        // requestEach emits one Permission for the camera request; the next screen opens only when
        // it is granted.
        mDisposable.add(mRxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(permission -> {
                    if (permission.granted) {
                        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
                        int opType = getIntent().getIntExtra(EXTRA_OP_TYPE, 0);
                        final Intent intent = new FaceDetectionActivity.FaceDetectionIntentBuilder(FaceDetectionGuideActivity.this)
                                .setUserID(userId)
                                .serType(opType)
                                .getIntent();
                        startActivityForResult(intent, REQUEST_CODE_FACE_DETECTION_GUIDE);
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        final String message = getString(R.string.camera_permission_request);
                        ToastTool.show(FaceDetectionGuideActivity.this, message);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with data for this request code is relayed. The face detection
        // screen replies that way whenever it finishes, with false when it closes without success.
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_CODE_FACE_DETECTION_GUIDE) {
            final boolean result = data.getBooleanExtra(FaceDetectionActivity.EXTRA_FACE_DETECTION_SETTING_RESULT,
                    false);
            finishResult(result);
        }
    }

    @Override
    public void finish() {
        // Routes every finish through finishResult, so the caller always receives the boolean
        // extra, false in this case.
        finishResult(false);
    }

    private void finishResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(FaceDetectionActivity.EXTRA_FACE_DETECTION_SETTING_RESULT, result);
        setResult(RESULT_OK, intent);
        // super.finish avoids recursing into the overridden finish.
        super.finish();
    }

    public static final class FaceDetectionGuideIntentBuilder extends BaseIntentBuilder {

        public FaceDetectionGuideIntentBuilder(Context context) {
            super(context);
        }

        /**
         * The keys written here are the ones this activity reads in onCreate and startVerify.
         */
        public FaceDetectionGuideIntentBuilder serType(final int opType) {
            getIntent().putExtra(FaceDetectionGuideActivity.EXTRA_OP_TYPE, opType);
            return this;
        }

        public FaceDetectionGuideIntentBuilder setUserID(final String userID) {
            getIntent().putExtra(FaceDetectionGuideActivity.EXTRA_USER_ID, userID);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return FaceDetectionGuideActivity.class;
        }
    }
}
