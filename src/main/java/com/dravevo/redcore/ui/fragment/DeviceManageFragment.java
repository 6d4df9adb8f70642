/*
 * Lists the user's devices in a swipe-to-refresh RecyclerView and lets the user select and delete
 * them. One TextView toggles between two modes recorded in its view tag: TAG_MANAGE for browsing
 * and TAG_DELETE for selecting. In selecting mode, refresh is disabled, the back icon is replaced
 * by a cancel button and the adapter shows selection marks. Loading and deleting go through
 * DeviceManageViewModel on the io scheduler, results are handled on the main thread, and each
 * subscription is kept in mDisposable. resetView returns the screen to browsing mode after cancel,
 * after back in selecting mode, and after each successful deletion.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseDialog;
import com.dravevo.redcore.base.ToolbarFragment;
import com.dravevo.redcore.entity.Device;
import com.dravevo.redcore.entity.DeviceManage;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.adapter.DeviceManageAdapter;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.ui.view.CoreSwipeRefreshLayout;
import com.dravevo.redcore.viewmodel.DeviceManageViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DeviceManageFragment extends ToolbarFragment {

    /**
     * Values stored as the view tag of mManageDeviceView. The current mode lives in that tag, not
     * in a field.
     */
    private static final int TAG_MANAGE = 1;
    private static final int TAG_DELETE = 2;
    @BindView(R.id.aciv_back)
    protected AppCompatImageView mBackView;
    @BindView(R.id.tv_cancel_manage_device)
    protected TextView mCancelManageView;
    @BindView(R.id.tv_manage_device)
    protected TextView mManageDeviceView;
    @BindView(R.id.srl_device_manage)
    protected CoreSwipeRefreshLayout mCoreRefreshLayoutView;
    @BindView(R.id.rcv_device_manage_list)
    protected RecyclerView mRecyclerView;
    private DeviceManageViewModel mViewModel;
    private DeviceManageAdapter mAdapter;
    private LoadingDialog mLoading;


    /**
     * The profile travels in the arguments under the key that onCreate reads back, so it is there
     * again when the fragment is recreated from its arguments.
     */
    public static DeviceManageFragment newInstance(UserProfile userProfile) {
        DeviceManageFragment manageFragment = new DeviceManageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user.profile", userProfile);
        manageFragment.setArguments(bundle);
        return manageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments() returns null here.
        UserProfile userProfile = getArguments().getParcelable("user.profile");
        mViewModel = new DeviceManageViewModel(getActivity().getApplication(), userProfile);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_manage, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The spinner starts before the first load, and both the success path and the error path
        // of loadData turn it off.
        mCoreRefreshLayoutView.setRefreshing(true);
        mCoreRefreshLayoutView.setOnRefreshListener(this::loadData);
        // resetView sets the initial TAG_MANAGE tag that manageDevice later casts to int, so it
        // has to run before any click.
        resetView();
        loadData();
    }

    private void resetView() {
        mCoreRefreshLayoutView.setEnabled(true);
        mManageDeviceView.setTag(TAG_MANAGE);
        mManageDeviceView.setText("管理");
        mCancelManageView.setVisibility(View.GONE);
        mBackView.setVisibility(View.VISIBLE);
        // The adapter stays null until the first load returns, so selection state exists only
        // after that.
        if (mAdapter != null) {
            mAdapter.setShowSelect(false);
            mAdapter.getSelectedDevice().clear();
        }
    }

    @OnClick({R.id.tv_manage_device, R.id.tv_cancel_manage_device, R.id.aciv_back})
    protected void manageDevice(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.aciv_back:
                onBack();
                break;
            case R.id.tv_cancel_manage_device:
                resetView();
                break;
            case R.id.tv_manage_device:
                // In browsing mode, the first tap enters selecting mode. In selecting mode, the
                // same button asks to delete the selected devices.
                int tag = (int) view.getTag();
                if (tag == TAG_MANAGE) {
                    mCoreRefreshLayoutView.setEnabled(false);
                    mManageDeviceView.setTag(TAG_DELETE);
                    mManageDeviceView.setText("删除");
                    mBackView.setVisibility(View.GONE);
                    mCancelManageView.setVisibility(View.VISIBLE);
                    if (mAdapter != null) {
                        mAdapter.setShowSelect(true);
                    }
                } else {
                    deleteDevice();
                }
                break;
        }
    }

    private void deleteDevice() {
        List<DeviceManage> deviceManages = null;
        if (mAdapter != null) {
            deviceManages = mAdapter.getSelectedDevice();
        }

        // With nothing selected, or before any adapter exists, only a toast appears and no dialog
        // is built.
        if (deviceManages == null || deviceManages.size() == 0) {
            ToastTool.show(mContext, getString(R.string.selecte_delete_device));
            return;
        }


        BaseDialog deleteDialog = new BaseDialog(mContext);
        View deleteDialogView = View.inflate(mContext, R.layout.dialog_delete_device, null);
        TextView deleteConfirm = deleteDialogView.findViewById(R.id.tv_delete_device_confirm);
        // The confirm label embeds the selection size, for example 3 when three devices are
        // selected.
        deleteConfirm.setText(String.format("删除%s台设备", deviceManages.size()));
        List<DeviceManage> finalDeviceManages = deviceManages;
        deleteConfirm.setOnClickListener(v -> {
            deleteDialog.dismiss();
            deleteSelectedDevice(finalDeviceManages);
        });
        deleteDialogView.findViewById(R.id.tv_delete_device_cancel).setOnClickListener(v -> deleteDialog.dismiss());
        deleteDialog.setContentView(deleteDialogView);
        deleteDialog.setBottom();
        deleteDialog.setFullScreenWidth();
        deleteDialog.show();
    }


    private void loadData() {
        mDisposable.add(mViewModel.loadData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceManages -> {
                    mCoreRefreshLayoutView.setRefreshing(false);
                    // The first successful load creates and attaches the adapter; later refreshes
                    // hand the new list to that same adapter.
                    if (mAdapter == null) {
                        mAdapter = new DeviceManageAdapter(mContext, deviceManages);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataChanged(deviceManages);
                    }
                }, throwable -> {
                    mCoreRefreshLayoutView.setRefreshing(false);
                    ToastTool.show(mContext, throwable.getMessage());
                }));
    }


    private void deleteSelectedDevice(List<DeviceManage> deviceManages) {
        // Starts one delete request per device without waiting for the previous one, and each
        // result arrives separately on the main thread.
        for (DeviceManage deviceManage : deviceManages) {
            delete(deviceManage);
        }
    }

    //点击返回按钮的处理
    public void onBack() {
        // In selecting mode, back only leaves that mode. Otherwise it finishes the host activity,
        // which mContext must be.
        if (mManageDeviceView.getTag() != null && TAG_DELETE == (int) mManageDeviceView.getTag()) {
            resetView();
            return;
        }
        ((Activity) mContext).finish();
    }

    private void delete(DeviceManage deviceManage) {
        // The loading dialog is built once and then reused. The user cannot dismiss it; only a
        // request result does.
        if (mLoading == null) {
            mLoading = new LoadingDialog(mContext);
            mLoading.setMessage(getString(R.string.delete_device_ing));
            mLoading.setCancelable(false);
            mLoading.setCanceledOnTouchOutside(false);
        }
        mLoading.show();
        Device device = deviceManage.device;
        mDisposable.add(mViewModel.deleteDevice(device.deviceID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(empty -> {
                    mLoading.dismiss();
                    // On success the device leaves the adapter and resetView returns to browsing
                    // mode, which clears the selection.
                    mAdapter.deleteDevice(device);
                    resetView();
                }, throwable -> {
                    mLoading.dismiss();
                    ToastTool.show(mContext, throwable.getMessage());
                }));
    }

    @Override
    public void userProfileChanged(UserProfile userProfile) {
        // The view model exists only after onCreate, so a profile change that arrives before then
        // is dropped.
        if (mViewModel != null) {
            mViewModel.setUserProfile(userProfile);
        }
    }

}
