package com.dravevo.redcore.base;

import android.text.TextUtils;

import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the biometric pages (face, voice) that can unlock the app: after a successful check the
 * stored account logs in again and the main screen opens.
 */
public class FloatAuthActivity extends MultiAuthActivity {

    protected void autoLogin() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        // Neither back nor an outside touch closes it, so the user waits for the login to end;
        // both outcomes dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        mDisposable.add(mLoginViewModel.autoLogin(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    loadingDialog.dismiss();
                    // closes the unlock splash behind this page
                    RxBus.getDefault().post(new Event.FinishSplashAuth());
                    startMain();
                }, throwable -> {
                    loadingDialog.dismiss();
                    String message = throwable.getMessage();
                    // A null message is not this mark: it falls to the toast and is shown as
                    // throwable.toString().
                    if ("".equals(message)) {
                        // LoginViewModel.autoLogin's mark for "no stored account": log in by hand
                        RxBus.getDefault().post(new Event.FinishSplashAuth());
                        startActivity(new LoginActivity.LoginIntentBuilder(this).getIntent());
                        finish();
                    } else {
                        // On other errors the page stays open, so the user can try the check
                        // again.
                        ToastTool.show(this, TextUtils.isEmpty(message) ? throwable.toString() : message);
                    }
                }));
    }
}
