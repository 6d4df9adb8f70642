package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.view.TabView;
import com.dravevo.redcore.viewmodel.LoginViewModel;
import com.netease.nim.uikit.common.activity.UI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The main screen: five tabs switched by the bottom TabView, each tab's fragment added once and
 * then hidden or shown. Without the disable flag it first logs in again with the stored account.
 */
public class MainActivity extends UI implements TabView.OnTabChangeListener {

    private static final String EXTRA_DISABLE_AUTO_LOGIN = "disable.auto.login";

    @BindView(R.id.tab_view)
    TabView mTabView;

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private final Fragment[] mFragments = new Fragment[5];
    private LoginViewModel mLoginViewModel;
    private UserProfile mUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mLoginViewModel = new LoginViewModel(getApplication());
        mTabView.setOnTabChangeListener(this);

        mDisposable.add(RxBus.getDefault().toFlowable(Event.ActivityFinish.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> finish()));
        mDisposable.add(RxBus.getDefault().toFlowable(Event.RefreshTokenExpired.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> startActivity(new LoginActivity.LoginIntentBuilder(this)
                        .setRefreshTokenExpired().getIntent())));

        if (getIntent().getBooleanExtra(EXTRA_DISABLE_AUTO_LOGIN, false)) {
            loadUserProfile();
        } else {
            mDisposable.add(mLoginViewModel.autoLogin(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> loadUserProfile(), throwable -> {
                        // an empty message means nothing is stored: the login screen asks for it
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            ToastTool.show(this, throwable.getMessage());
                        }
                        startActivity(new LoginActivity.LoginIntentBuilder(this).getIntent());
                        finish();
                    }));
        }
    }

    private void loadUserProfile() {
        mDisposable.add(mLoginViewModel.multiFactorLogin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    mUserProfile = profile;
                    mTabView.setCurrentTab(0);
                }, throwable -> ToastTool.show(this, throwable.getMessage())));
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * The fragment of a tab, made on first use; null for a tab that has none.
     */
    private Fragment makeFragment(int index) {
        return null;
    }

    @Override
    public void onTabChange(int curIndex, int lastIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (lastIndex >= 0 && mFragments[lastIndex] != null) {
            transaction.hide(mFragments[lastIndex]);
        }
        if (mFragments[curIndex] == null) {
            mFragments[curIndex] = makeFragment(curIndex);
            if (mFragments[curIndex] != null) {
                transaction.add(R.id.main_container, mFragments[curIndex], String.valueOf(curIndex));
            }
        } else {
            transaction.show(mFragments[curIndex]);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDoubleClick(int index) {
    }

    @Override
    protected void onDestroy() {
        mDisposable.clear();
        super.onDestroy();
    }

    public static class MainIntentBuilder extends BaseIntentBuilder {

        public MainIntentBuilder(Context context) {
            super(context);
        }

        /**
         * The caller has just logged in, so the stored-account login is skipped.
         */
        public MainIntentBuilder setDisableAutoLogin() {
            getIntent().putExtra(EXTRA_DISABLE_AUTO_LOGIN, true);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return MainActivity.class;
        }
    }
}
