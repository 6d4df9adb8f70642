/*
 * Shows the signed-in user's header and one verify button whose label and action depend on the
 * verify type in the intent: face detection or vocal verification. onCreate loads the user on an
 * IO thread and stores the user ID, which startVerify needs before it opens either verification
 * screen. Face detection first asks for the camera permission, while vocal verification opens
 * directly. The page closes itself when a FinishSplashAuth event arrives on RxBus, and the
 * switch-login link passes a type-specific description to AppExitTool.
 */
package com.dravevo.redcore.ui.activity;

import com.dravevo.redcore.viewmodel.VocalVerifyViewModel;
import com.dravevo.redcore.viewmodel.FaceDetectionViewModel;
import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.FixActivity;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.User;
import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.view.UserHeaderView;
import com.dravevo.redcore.viewmodel.UserHeaderViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AuthSplashActivity extends FixActivity {
    /**
     * Intent key read in onCreate and written by AuthSplashIntentBuilder.setVerifyType.
     */
    private static final String EXTRA_VERIFY_TYPE = "extra.verify.type";
    public static final int VERIFY_TYPE_FACE_DETECTION = 1;   // 人脸识别校验
    public static final int VERIFY_TYPE_VOCAL_VERIFY = 2;     // 音频校验

    @BindView(R.id.btn_verify)
    protected AppCompatButton mVerifyButton;

    @BindView(R.id.rl_root_view)
    protected ViewGroup mRootView;

    @BindView(R.id.user_header_view)
    protected UserHeaderView mUserHeaderView;

    /**
     * 0 matches neither VERIFY_TYPE constant, so with no extra the button keeps its layout text,
     * startVerify does nothing and onClick passes an empty description.
     */
    private int mVerifyType = 0;

    private RxPermissions mRxPermissions;

    /**
     * Stays null until queryUserInfo emits; startVerify refuses to continue while it is empty.
     */
    private String mUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_splash);
        new StatusBarColorManager(this).setStatusBarColor(getResources().getColor(R.color.white), false, false);
        ButterKnife.bind(this);

        // Created here so startVerify can later request the camera permission through it.
        mRxPermissions = new RxPermissions(AuthSplashActivity.this);

        UserHeaderViewModel userHeaderViewModel = new UserHeaderViewModel(getApplication());
        mDisposable.add(userHeaderViewModel.queryUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // Runs on the main thread because of observeOn, so the header views can be
                        // updated directly.
                        mUserID = user.userID;
                        mUserHeaderView.setUserName(user.userName);
                        mUserHeaderView.setUserAccount(user.userPhoneNum);
                        mUserHeaderView.loadUserAvatar(user.userAvatar);
                    }
                }));

        // 注册一个 FinishSplashAuth 事件,收到后关闭当前页面
        mDisposable.add(RxBus.getDefault().toFlowable(Event.FinishSplashAuth.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Event.FinishSplashAuth>() {

                    @Override
                    public void accept(Event.FinishSplashAuth finishSplashAuth) throws Exception {
                        finish();
                    }
                }));

        // Example: an intent built with setVerifyType(2) labels the button for vocal verification,
        // and the same value later picks the action in startVerify and the text in onClick.
        mVerifyType = getIntent().getIntExtra(EXTRA_VERIFY_TYPE, 0);
        switch (mVerifyType) {
            case VERIFY_TYPE_FACE_DETECTION: {
                mVerifyButton.setText(getString(R.string.face_detection_login));
                break;
            }

            case VERIFY_TYPE_VOCAL_VERIFY: {
                mVerifyButton.setText(R.string.vocal_verify_login);
                break;
            }

            default:
                break;
        }
    }

    @OnClick(R.id.btn_verify)
    protected void startVerify() {
        // A click before the user query has finished, or after it returned an empty ID, only shows
        // a toast.
        if (TextUtils.isEmpty(mUserID)) {
            ToastTool.show(this, getString(R.string.none_user_id));
            return;
        }

        switch (mVerifyType) {
            case VERIFY_TYPE_FACE_DETECTION: {
                // requestEach emits one Permission per requested name, here only CAMERA.
                mRxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Three outcomes: granted opens face detection in verify mode; denied with
                        // no rationale to show gives a toast about the camera permission; a plain
                        // denial does nothing, so the next click asks again.
                        if (permission.granted) {
                            // Always true pre-M
                            // 进入人脸识别页面
                            startActivity(new FaceDetectionActivity.FaceDetectionIntentBuilder(AuthSplashActivity.this).setUserID(mUserID).serType(FaceDetectionViewModel.OP_TYPE_VERIFY).getIntent());
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            // doesn't show a dialog.
                            ToastTool.show(AuthSplashActivity.this, getString(R.string.camera_permission_request));
                        }
                    }
                });
                break;
            }

            case VERIFY_TYPE_VOCAL_VERIFY: {
                // No runtime permission is requested on this path; the vocal screen opens at once
                // in SST_VERIFY mode.
                startActivity(new VocalVerifyActivity.VocalVerifyIntentBuilder(this).setUserID(mUserID).setType(VocalVerifyViewModel.SST_VERIFY).getIntent());
                break;
            }

            default:
                break;
        }
    }

    @OnClick(R.id.actv_switch_login_btn)
    protected void onClick() {
        // Stays empty for an unknown verify type and is still passed to AppExitTool.
        String des = "";
        switch (mVerifyType) {
            case VERIFY_TYPE_FACE_DETECTION: {
                des = getResources().getString(R.string.face_detection_switch_login);
                break;
            }

            case VERIFY_TYPE_VOCAL_VERIFY: {
                des = getResources().getString(R.string.vocal_verify_switch_login);
                break;
            }

            default:
                break;
        }
        AppExitTool.switchLoginMethod(AuthSplashActivity.this, des);
    }

    public static final class AuthSplashIntentBuilder extends BaseIntentBuilder {
        /**
         * The constructor and setter are package-private, so only classes in this package can
         * build the intent.
         */
        AuthSplashIntentBuilder(Context context) {
            super(context);
        }

        AuthSplashIntentBuilder setVerifyType(int type) {
            getIntent().putExtra(EXTRA_VERIFY_TYPE, type);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            // Supplies the activity class that the built intent targets.
            return AuthSplashActivity.class;
        }
    }
}
