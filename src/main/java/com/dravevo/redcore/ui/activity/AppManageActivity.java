/*
 * Reads the profile and app groups from the intent, and the view model turns the groups into the
 * grid's data and a stream of loading messages. A tapped app is sent to manageApp on an io thread,
 * and only when the request succeeds is the tile's local isVisible flag flipped. finish always
 * sets the result, using whether the view model holds any change records, so back and toolbar
 * exits report the same way.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.core.model.AppGroup;
import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.adapter.AppManageAdapter;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.viewmodel.AppManageViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * "Manage my apps": the user's app groups as a grid; a tap adds an app to the home page or removes
 * it. The result (always RESULT_OK) carries "extra.app.group.changed", true when some app's
 * visibility differs from what it was on opening, so HomeFragment (request 86) reloads its data.
 */
public class AppManageActivity extends ToolbarActivity implements AppManageAdapter.OnAppClickListener {
    /**
     * The caller reads this boolean from the result to decide whether to reload its data.
     */
    public static final String EXTRA_APP_GROUP_CHANGED = "extra.app.group.changed";
    private static final String EXTRA_APP_GROUPS = "extra.app.groups";

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.recycler_view_app_manage)
    protected RecyclerView mRecyclerView;

    private AppManageViewModel mViewModel;
    private AppManageAdapter mAdapter;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manage);
        // Must follow setContentView, because it binds mToolbar and mRecyclerView from the
        // inflated layout and both are used right below.
        ButterKnife.bind(this);

        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setStatusBarColor(getResources().getColor(R.color.white), false, false);
        initToolBar(mToolbar);
        mToolbar.setTitle(R.string.app_manage_title);

        UserProfile userProfile = getIntent().getParcelableExtra(UserProfileIntentBuilder.EXTRA_USER_PROFILE);
        ArrayList<AppGroup> appGroups = getIntent().getParcelableArrayListExtra(EXTRA_APP_GROUPS);
        if (appGroups == null) {
            // the view model's Flowable.just cannot carry null
            appGroups = new ArrayList<>();
        }
        mViewModel = new AppManageViewModel(getApplication(), userProfile, appGroups);

        mAdapter = new AppManageAdapter(this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // The user cannot cancel the dialog; only an empty message from the processor, a failed
        // request, or onDestroy closes it.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // A message shows the dialog with it, "" hides it again.
        mDisposable.add(mViewModel.getMLoadingProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    if (TextUtils.isEmpty(message)) {
                        mLoadingDialog.dismiss();
                    } else {
                        mLoadingDialog.setMessage(message);
                        mLoadingDialog.show();
                    }
                }));

        // The list is built on the computation scheduler and set on the main thread. If loading
        // fails, the error's message is toasted and the grid stays empty.
        mDisposable.add(mViewModel.getManageApps()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(manageApps -> mAdapter.setData(manageApps),
                        throwable -> ToastTool.show(this, throwable.getMessage())));
    }

    @Override
    public void onAppClick(AppInfo appInfo) {
        // Both the profile and its user are checked, so a missing one stops the tap before any
        // request is made.
        if (mViewModel.getUserProfile() == null || mViewModel.getUserProfile().user == null) {
            // manageApp needs the user's id
            ToastTool.show(this, R.string.user_profile_missing);
            return;
        }
        // manageApp runs on the io scheduler. Its success and error handlers both run on the main
        // thread, where the adapter and dialog may be touched.
        mDisposable.add(mViewModel.manageApp(appInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The server took the change; the tile flips its badge.
                    appInfo.isVisible = !appInfo.isVisible;
                    // The tapped tile's position is not known here, so the whole grid is redrawn.
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    // Closed here so a failed request does not leave the non-cancelable dialog on
                    // screen.
                    mLoadingDialog.dismiss();
                    ToastTool.show(this, throwable.getMessage());
                }));
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // True only when the view model holds at least one change record. mViewModel is null if
        // finish runs before onCreate has created it, and then false is reported.
        data.putExtra(EXTRA_APP_GROUP_CHANGED, mViewModel != null && !mViewModel.getChangeRecords().isEmpty());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed first.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the launch intent with the user profile; the groups are added through setAppGroups.
     */
    public static final class AppManageIntentBuilder extends UserProfileIntentBuilder {

        public AppManageIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        /**
         * The groups whose apps are offered (AppGroup is Parcelable).
         */
        public AppManageIntentBuilder setAppGroups(ArrayList<AppGroup> appGroups) {
            // Stored under the key onCreate reads; if it is absent, onCreate falls back to an
            // empty list.
            getIntent().putParcelableArrayListExtra(EXTRA_APP_GROUPS, appGroups);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return AppManageActivity.class;
        }
    }
}
