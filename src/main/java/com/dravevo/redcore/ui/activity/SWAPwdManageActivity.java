/*
 * Reads the app description and its list position from the launch intent, then fills the form from
 * them. Confirm validates both fields and writes the SWAData row on the io scheduler. Back on the
 * main thread it sets the result and finishes, or re-enables the button on failure. The launch
 * extras are written only by SWAPwdManageIntentBuilder, under private keys shared with onCreate.
 * The save is added to mDisposable from the base class.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.AppSWAAccount;
import com.dravevo.redcore.entity.AppSWAInfo;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.view.TextWatcherAdapter;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Sets the account and password an SWA (form single-sign-on) web app gets filled in with. With
 * loginType 1 the app uses the login account (alias) and login password, shown read-only; with
 * loginType 2 the user enters them. Confirm keeps them in the SWAData box (the password encrypted
 * with the device id, as MainRepository reads it, one row per url) and returns RESULT_OK with the
 * app (appSWAAccount filled, plain password) under "respone.extra.data" and its list position
 * under "respone.extra.data.position". Nothing goes to the server.
 */
public class SWAPwdManageActivity extends ToolbarActivity {
    /**
     * Callers read the result under these exact strings, so both sides must use the same
     * constants.
     */
    public static final String RESPONSE_EXTRA_DATA = "respone.extra.data";
    public static final String RESPONSE_EXTRA_DATA_POSITION = "respone.extra.data.position";
    /**
     * Private: only the nested builder writes these extras and only onCreate reads them.
     */
    private static final String EXTRA_SWA_APP_INFO = "extra.swa.app.info";
    private static final String EXTRA_APP_POSITION = "extra.app.position";

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.aciv_app_icon)
    protected AppCompatImageView mAppIconView;
    @BindView(R.id.input_account)
    protected EditText mUserNameView;
    @BindView(R.id.input_password)
    protected EditText mPasswordView;
    @BindView(R.id.btn_green)
    protected AppCompatButton mConfirmButtonView;
    @BindView(R.id.til_password)
    protected TextInputLayout mPasswordContainerView;
    @BindView(R.id.ll_op_area)
    protected LinearLayout mOperatorArea;
    @BindView(R.id.fl_op_root_view)
    protected FrameLayout mOperatorRootView;

    private AppSWAInfo mAppSWAInfo;
    /**
     * Defaults to 0 when the caller never called setAppPosition, so the result then reports
     * position 0.
     */
    private int mAppPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swa_pwd_manage);
        ButterKnife.bind(this);

        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setStatusBarColor(getResources().getColor(R.color.white), false, false);
        initToolBar(mToolbar);

        mAppSWAInfo = getIntent().getParcelableExtra(EXTRA_SWA_APP_INFO);
        mAppPosition = getIntent().getIntExtra(EXTRA_APP_POSITION, 0);
        // Without app info the screen closes with the default cancelled result. The return keeps
        // initView from dereferencing null.
        if (mAppSWAInfo == null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        // An empty or null app name falls back to the generic SWA title.
        mToolbar.setTitle(TextUtils.isEmpty(mAppSWAInfo.appName) ? getString(R.string.swa_title) : mAppSWAInfo.appName);
        if (!TextUtils.isEmpty(mAppSWAInfo.appIconUrl)) {
            GlideApp.with(this).load(mAppSWAInfo.appIconUrl)
                    .placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(mAppIconView);
        } else {
            mAppIconView.setImageResource(R.drawable.ic_default);
        }

        // Any other loginType shows a previously saved account when one exists; otherwise both
        // fields start empty and editable.
        if (mAppSWAInfo.loginType == 1) {
            // The login account and password: shown, not editable.
            mUserNameView.setText(mAppSWAInfo.alias);
            // When no login password is stored this is "". Because the field is disabled,
            // confirm() then stops at the empty-password check.
            mPasswordView.setText(queryLoginPassword());
            mUserNameView.setEnabled(false);
            mPasswordView.setEnabled(false);
        } else if (mAppSWAInfo.appSWAAccount != null) {
            mUserNameView.setText(mAppSWAInfo.appSWAAccount.userName);
            mPasswordView.setText(mAppSWAInfo.appSWAAccount.password);
        }
        // Puts the cursor after any prefilled account text.
        mUserNameView.setSelection(mUserNameView.getText().length());

        mUserNameView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clears the account error as soon as the user edits, so a stale message does not
                // linger.
                mUserNameView.setError(null);
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mPasswordContainerView.setError(null);
                // Turning error display off as well removes the space the error line took in the
                // layout.
                mPasswordContainerView.setErrorEnabled(false);
            }
        });
    }

    /**
     * The stored login password in plain text, or "" when none is stored.
     */
    private String queryLoginPassword() {
        BoxStore boxStore = RStorage.getInstance().getBoxStore();
        // Uses the first LoginInfo row the query returns; if there are several, the others are
        // ignored.
        LoginInfo loginInfo = boxStore.boxFor(LoginInfo.class).query().build().findFirst();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.password)) {
            return "";
        }
        // Decrypted with the device id as key, the same key confirm() encrypts with. A null result
        // is mapped to "".
        String password = EncTool.decrypt(DeviceTool.getDevicesID(getApplicationContext()), loginInfo.password);
        return password == null ? "" : password;
    }

    @OnClick(R.id.btn_green)
    void confirm() {
        // Only the account is trimmed ("  bob " becomes "bob"); the password is kept exactly as
        // typed.
        final String userName = mUserNameView.getText().toString().trim();
        final String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            mUserNameView.setError(getString(R.string.swa_account_empty));
            mUserNameView.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordContainerView.setError(getString(R.string.swa_password_empty));
            mPasswordView.requestFocus();
            return;
        }
        // Disabled so a second tap cannot start a parallel save; only the error path enables it
        // again.
        mConfirmButtonView.setEnabled(false);
        final AppSWAInfo info = mAppSWAInfo;
        // Read on the main thread before the switch to io; the lambda uses this captured copy.
        final String deviceID = DeviceTool.getDevicesID(getApplicationContext());
        mDisposable.add(Completable.fromAction(() -> {
            Box<SWAData> box = RStorage.getInstance().getBoxStore().boxFor(SWAData.class);
            // The account is stored in plain text and only the password is encrypted.
            SWAData swaData = new SWAData(info.url, info.type, info.loginType, info.userNameXPath,
                    info.passwordXPath, info.btnXPath, userName, EncTool.encrypt(deviceID, password));
            // One credential per site: older rows of the same url go first.
            List<SWAData> stored = box.query().build().find();
            // Loads every row and compares urls. TextUtils.equals also matches two null urls, so
            // those rows are replaced too.
            for (SWAData data : stored) {
                if (TextUtils.equals(data.url, swaData.url)) {
                    box.remove(data);
                }
            }
            // Inserted after the removals, so this save leaves exactly one row for the url.
            box.put(swaData);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Mutates mAppSWAInfo itself; the caller gets the plain password, while
                    // storage keeps only the encrypted one.
                    info.appSWAAccount = new AppSWAAccount(info.url, userName, password);
                    Intent data = new Intent();
                    data.putExtra(RESPONSE_EXTRA_DATA, info);
                    data.putExtra(RESPONSE_EXTRA_DATA_POSITION, mAppPosition);
                    setResult(RESULT_OK, data);
                    ToastTool.show(this, R.string.swa_saved);
                    finish();
                }, throwable -> {
                    mConfirmButtonView.setEnabled(true);
                    // The form stays open with its input intact, so the user can retry.
                    ToastTool.show(this, throwable.getMessage());
                }));
    }

    /**
     * Collects the launch extras on the intent from the base builder; each setter returns this so
     * calls can be chained.
     */
    public static final class SWAPwdManageIntentBuilder extends UserProfileIntentBuilder {

        public SWAPwdManageIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        /**
         * The app's position in the caller's list, handed back with the result.
         */
        public SWAPwdManageIntentBuilder setAppPosition(int position) {
            // Stored so onResult handlers can update the right list item without searching.
            getIntent().putExtra(EXTRA_APP_POSITION, position);
            return this;
        }

        public SWAPwdManageIntentBuilder setSWAAppInfo(AppSWAInfo appSWAInfo) {
            getIntent().putExtra(EXTRA_SWA_APP_INFO, appSWAInfo);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            // Names the activity the built intent starts.
            return SWAPwdManageActivity.class;
        }
    }
}
