/*
 * Runs the voice-lock screen, which either registers a voice password or records one to check it,
 * depending on the type extra. onCreate binds the layout, then initView picks the starting panel
 * and bindView builds the VocalVerifyViewModel and subscribes to each of its processors before
 * calling init. The view model reports loading, errors, the password to speak, volume and results
 * through those streams, and each handler switches panels or finishes the screen. Touches on the
 * record button start and stop recording once RECORD_AUDIO is granted. Every exit path goes
 * through finishResult, which returns a boolean under EXTRA_VOCAL_VERIFY_SETTING_RESULT.
 */
package com.dravevo.redcore.ui.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.FloatAuthActivity;
import com.dravevo.redcore.common.exception.FinishException;
import com.dravevo.redcore.common.exception.RecordErrorException;
import com.dravevo.redcore.common.exception.VocalVerifyPrepareException;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.ui.view.WaveView;
import com.dravevo.redcore.viewmodel.VocalVerifyViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class VocalVerifyActivity extends FloatAuthActivity {

    /**
     * Public key the caller reads from the result intent; finishResult always stores a boolean
     * under it.
     */
    public static final String EXTRA_VOCAL_VERIFY_SETTING_RESULT = "extra.vocal.verify.set.result";
    private static final String EXTRA_USER_ID = "extra.user.id";
    private static final String EXTRA_VOCAL_TYPE = "extra.vocal.type";

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.rl_register_view)
    protected RelativeLayout mRegisterContentView;

    @BindView(R.id.actv_des_title)
    protected AppCompatTextView mRegisterTitleView;

    @BindView(R.id.btn_start_record)
    protected AppCompatButton mStartRecordBtn;

    @BindView(R.id.tv_re_try)
    protected AppCompatTextView mReRecordView;

    @BindView(R.id.rl_record_content)
    protected RelativeLayout mRecordContentView;

    @BindView(R.id.actv_record_message)
    protected AppCompatTextView mRecordMessageView;

    @BindView(R.id.actv_record_password)
    protected AppCompatTextView mPasswordView;

    @BindView(R.id.actv_record_error_msg)
    protected AppCompatTextView mRecordErrorMsgView;

    @BindView(R.id.fab_record)
    protected AppCompatImageButton mRecordButton;

    @BindView(R.id.actv_press_record_msg)
    protected AppCompatTextView mPressRecordView;

    @BindView(R.id.wave_view)
    protected WaveView mWaveView;

    @BindView(R.id.rl_record_view_parent_container)
    protected RelativeLayout mRecordViewContainerView;

    @BindView(R.id.rl_vocal_success_first)
    protected RelativeLayout mFirstVocalSuccessContentView;

    @BindView(R.id.rl_vocal_success_second)
    protected RelativeLayout mSecondVocalSuccessContentView;

    @BindView(R.id.actv_vocal_success_second_msg)
    protected AppCompatTextView mVocalSuccessSecondMsgView;

    /**
     * Becomes true only in the register-processor handler, and finish() reports it, so backing out
     * before that point returns false.
     */
    private boolean mRegistered = false;

    /**
     * Shown and dismissed by the loading-processor subscription; it cannot be cancelled by the
     * user, so it stays until the view model emits false.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Created in onCreate, before bindView, because onTouch requests the record permission through
     * it.
     */
    private RxPermissions mRxPermissions;

    /**
     * Built in bindView from the user id and type extras; onTouch, click and onDestroy all assume
     * it is already set.
     */
    private VocalVerifyViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocal_verify);
        ButterKnife.bind(this);
        initToolBar(mToolbar);
        mToolbar.setTitle(R.string.vocal_verify);
        mRxPermissions = new RxPermissions(this);
        initView();
        bindView();
    }

    private void initView() {
        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setStatusBarColor(getResources().getColor(R.color.white), false, false);

        // Defaults to -1 when the extra is absent, which falls into the else branch and opens
        // straight on the record panel.
        int type = getIntent().getIntExtra(EXTRA_VOCAL_TYPE, -1);
        // Register flow: only the intro panel is visible, with the start button shown and retry
        // hidden until a prepare error brings it back.
        if (type == VocalVerifyViewModel.SST_REGISTER) {
            mFirstVocalSuccessContentView.setVisibility(View.GONE);
            mSecondVocalSuccessContentView.setVisibility(View.GONE);
            mRecordContentView.setVisibility(View.GONE);
            mRegisterContentView.setVisibility(View.VISIBLE);
            mReRecordView.setVisibility(View.GONE);

            mStartRecordBtn.setVisibility(View.VISIBLE);
            mRegisterTitleView.setText(generate2LineMsg(getString(R.string.record_volice), getString(R.string.make_personal_vocal_lock)));
            // The second success panel's text is set up front so it is ready when the register
            // processor reveals that panel.
            mVocalSuccessSecondMsgView.setText(generate2LineMsg(getString(R.string.vocal_lock_success), getString(R.string.verify_volice_login)));
        } else {
            mFirstVocalSuccessContentView.setVisibility(View.GONE);
            mSecondVocalSuccessContentView.setVisibility(View.GONE);
            mRegisterContentView.setVisibility(View.GONE);
            mRecordContentView.setVisibility(View.VISIBLE);
        }
        mWaveView.setColor(getResources().getColor(R.color.colorAccent));

        // The dialog must be built here because the loading subscription made in bindView may call
        // show() as soon as init runs.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setMessage(getString(R.string.init));
    }


    // The touch is consumed only if the permission result arrives before returning
    @OnTouch({R.id.fab_record})
    protected boolean onTouch(final MotionEvent motionEvent) {
        // Single-element arrays let the subscriber callback write values that the enclosing method
        // can still read after subscribe returns.
        final boolean[] consume = {false};
        final boolean[] returned = {false};
        final VocalVerifyActivity activity = this;
        mDisposable.add(mRxPermissions
                .requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(final Permission permission) throws Exception {
                        if (permission.granted) {
                            // DOWN starts recording; UP and cancel stop it. Move events fall
                            // through unhandled.
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // When the permission result arrives only after this method
                                    // has returned (for example after the system dialog), the
                                    // stale DOWN is skipped so recording does not start without a
                                    // finger on the button; UP and cancel are still handled.
                                    if (returned[0]) {
                                        break;
                                    }
                                    activity.mWaveView.start();
                                    setupRecordView(true, true);
                                    activity.mViewModel.startRecord();
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    activity.mWaveView.stop();
                                    activity.mViewModel.stopRecord();
                                    break;
                                default:
                                    break;
                            }
                            consume[0] = true;
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            ToastTool.show(activity, getString(R.string.record_permission_refuse));
                        }
                    }
                }));

        // Set after subscribe so that any later callback knows the return value below has already
        // been decided.
        returned[0] = true;
        return consume[0];
    }

    @OnClick({R.id.btn_start_record, R.id.tv_re_try, R.id.actv_continue_register, R.id.btn_register_verify})
    protected void click(View view) {
        // The same handler serves four bound views, and the id selects what to do.
        switch (view.getId()) {
            case R.id.btn_start_record:
            case R.id.tv_re_try:
                // The empty second line leaves only the loading title; the retry link is made
                // visible again only by the VocalVerifyPrepareException branch in bindView.
                mRegisterTitleView.setText(generate2LineMsg(getString(R.string.preparing_loading), ""));
                mStartRecordBtn.setVisibility(View.GONE);
                mReRecordView.setVisibility(View.GONE);
                // The result of opening is handled in bindView: the prepare processor shows the
                // record panel, and a prepare exception restores retry.
                mViewModel.open();
                break;
            case R.id.actv_continue_register:
                mRecordErrorMsgView.setText("");
                // Returns to the idle record state without animating, with the error text already
                // cleared.
                setupRecordView(false, false);
                break;
            case R.id.btn_register_verify:
                // Reports success directly instead of going through finish() and mRegistered.
                finishResult(true);
                break;
            default:
                break;
        }
    }


    /**
     * Shows the record panel in either the recording state or the idle state. isStartRecord hides
     * the hints and grows the password, and useAnimation chooses between a 200 ms transition and
     * an instant jump.
     */
    private void setupRecordView(boolean isStartRecord, boolean useAnimation) {
        mFirstVocalSuccessContentView.setVisibility(View.GONE);
        mSecondVocalSuccessContentView.setVisibility(View.GONE);
        mRegisterContentView.setVisibility(View.GONE);
        mRecordContentView.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the message's space, so the layout around the password
        // does not shift while recording.
        mRecordMessageView.setVisibility(isStartRecord ? View.INVISIBLE : View.VISIBLE);
        mPressRecordView.setVisibility(isStartRecord ? View.GONE : View.VISIBLE);
        mRecordErrorMsgView.setVisibility(!isStartRecord ? View.VISIBLE : View.GONE);
        // Pivot at the horizontal centre and the bottom edge, so scaling grows the text upward;
        // integer division means a width of 301 gives a pivot of 150.
        mPasswordView.setPivotX(mPasswordView.getWidth() / 2);
        mPasswordView.setPivotY(mPasswordView.getHeight());
        AnimatorSet set = new AnimatorSet();
        // Recording scales from 1.0 to 1.5, and idle scales from 1.5 back to 1.0; the Y animator
        // reaches the same end values through the negated test.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mPasswordView, "scaleX", isStartRecord ? 1.0f : 1.5f, isStartRecord ? 1.5f : 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mPasswordView, "scaleY", isStartRecord ? 1.0f : 1.5f, !isStartRecord ? 1.0f : 1.5f);
        // A duration of 0 still runs the animators, so the password lands on its final scale at
        // once.
        set.setDuration(useAnimation ? 200 : 0);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(scaleXAnimator).with(scaleYAnimator);
        set.start();
    }


    private void bindView() {
        // The extras are read again here because the view model and the init handler need them;
        // type is captured by the anonymous consumer below.
        String userID = getIntent().getStringExtra(EXTRA_USER_ID);
        int type = getIntent().getIntExtra(EXTRA_VOCAL_TYPE, -1);
        mViewModel = new VocalVerifyViewModel(getApplication(), userID, type);

        final VocalVerifyActivity activity = this;
        mDisposable.add(mViewModel.getLoadingProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (b) {
                            activity.mLoadingDialog.show();
                        } else {
                            activity.mLoadingDialog.dismiss();
                        }
                    }
                })));

        mDisposable.add(mViewModel.getInitProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // For check flows, verification starts as soon as init reports
                            // success; in the register flow the user must press start first.
                            if (type != VocalVerifyViewModel.SST_REGISTER) {
                                activity.mViewModel.check();
                            }
                        }
                    }
                })));

        mDisposable.add(mViewModel.getExceptionProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new Consumer<Exception>() {
                    @Override
                    public void accept(Exception exception) throws Exception {
                        // Exception types other than these three are received and ignored.
                        if (exception instanceof VocalVerifyPrepareException) {
                            activity.mReRecordView.setVisibility(View.VISIBLE);
                            activity.mRegisterTitleView.setText(activity.generate2LineMsg(exception.getMessage(),
                                    activity.getString(R.string.please_try_again)));
                        } else if (exception instanceof RecordErrorException) {
                            // A record error stops the wave and the recording before animating
                            // back to the idle state, so the user can press and record again.
                            activity.mWaveView.stop();
                            activity.mViewModel.stopRecord();
                            activity.mRecordErrorMsgView.setText(exception.getMessage());
                            setupRecordView(false, true);
                        } else if (exception instanceof FinishException) {
                            String message = exception.getMessage();
                            // Non-cancellable, so the only way out is the button, which also
                            // closes the screen; finish() then reports mRegistered.
                            new MaterialDialog.Builder(VocalVerifyActivity.this).cancelable(false)
                                    .content(message)
                                    .canceledOnTouchOutside(false)
                                    .positiveText("关闭")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            activity.finish();
                                        }
                                    }).build().show();
                        }
                    }
                })));

        mDisposable.add(mViewModel.getPrepareProcessor().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        activity.mRecordErrorMsgView.setText("");
                        // Reaching the prepare stage puts the screen into the idle record state
                        // with no leftover error text.
                        setupRecordView(false, false);
                    }
                })));

        mDisposable.add(
                mViewModel.getPasswordShowProcessor().subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                activity.mPasswordView.setText(s);
                            }
                        }))
        );

        mDisposable.add(
                mViewModel.getVocalSuccessProcessor().subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // Only the value 1 reveals the first success panel; any other
                                // value leaves the panels as they are.
                                if (integer == 1) {
                                    activity.mRecordContentView.setVisibility(View.GONE);
                                    activity.mRegisterContentView.setVisibility(View.GONE);
                                    activity.mSecondVocalSuccessContentView.setVisibility(View.GONE);
                                    activity.mFirstVocalSuccessContentView.setVisibility(View.VISIBLE);
                                }
                            }
                        })));

        mDisposable.add(mViewModel.getRegisterProcessor().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        activity.mRecordContentView.setVisibility(View.GONE);
                        activity.mRegisterContentView.setVisibility(View.GONE);
                        activity.mFirstVocalSuccessContentView.setVisibility(View.GONE);
                        activity.mSecondVocalSuccessContentView.setVisibility(View.VISIBLE);
                        // From here on, any exit through finish() reports true.
                        activity.mRegistered = true;
                    }
                }));

        mDisposable.add(
                mViewModel.getVerifyProcessor().subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // A successful verification signs the user in through the
                                // inherited autoLogin.
                                activity.autoLogin();
                            }
                        })
        );

        mDisposable.add(mViewModel.getUnRegisterProcessor()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        ToastTool.show(activity, s);
                        // Reports true directly, bypassing mRegistered.
                        activity.finishResult(true);
                    }
                }));

        mDisposable.add(mViewModel.getVolumeProcessor().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Each volume sample drives the wave animation.
                        activity.mWaveView.postVolume(integer);
                    }
                }));

        // Called last so that events emitted during init already have their subscribers above in
        // place.
        mViewModel.init();
    }


    private Spanned generate2LineMsg(String msg1, String msg2) {
        // Builds two lines separated by a blank line: msg1 large in dark grey and msg2 in lighter
        // grey. The strings are inserted as they are, and an empty msg2, as used while preparing,
        // leaves just the title and the breaks.
        return Html.fromHtml("<font color='#333333'>" + "<big>" + msg1 + "</big></font><br><br>" + "<font color='#666666' >" + msg2 + "</font>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view model after the base class has torn down.
        mViewModel.destroy();
    }

    @Override
    public void finish() {
        finishResult(mRegistered);
    }

    private void finishResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_VOCAL_VERIFY_SETTING_RESULT, result);
        setResult(RESULT_OK, intent);
        // super.finish() is needed here, because calling finish() would re-enter the override and
        // loop.
        super.finish();
    }

    /**
     * Fills the user id and type extras that initView and bindView read; the base builder opens
     * the class returned by getTargetClazz.
     */
    public static final class VocalVerifyIntentBuilder extends BaseIntentBuilder {

        public VocalVerifyIntentBuilder(Context context) {
            super(context);
        }

        public VocalVerifyIntentBuilder setUserID(String userID) {
            getIntent().putExtra(EXTRA_USER_ID, userID);
            return this;
        }

        public VocalVerifyIntentBuilder setType(int type) {
            getIntent().putExtra(EXTRA_VOCAL_TYPE, type);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return VocalVerifyActivity.class;
        }

    }

}
