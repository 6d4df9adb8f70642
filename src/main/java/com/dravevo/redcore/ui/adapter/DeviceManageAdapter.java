/*
 * Shows a RecyclerView list of devices, each wrapped in a DeviceManage that carries per-row flags
 * for whether the selection checkbox is shown and whether it is ticked. onBindViewHolder fills a
 * row from its entry and wires the checkbox to flip that flag and keep mSelectedDevice in step.
 * setShowSelect switches selection mode for all rows, while deleteDevice and notifyDataChanged
 * change the backing list and then redraw. The row for the device this app runs on, identified
 * through DeviceTool at construction, gets a disabled checkbox.
 */
package com.dravevo.redcore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravevo.redcore.R;
import com.dravevo.redcore.entity.Device;
import com.dravevo.redcore.entity.DeviceManage;
import com.dravevo.redcore.tools.DeviceTool;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, which may be null; getItemCount then reports 0. deleteDevice and
     * notifyDataChanged modify it in place, so a list passed in by the caller changes too.
     */
    private List<DeviceManage> mDeviceManageList;
    private Context mContext;
    /**
     * ID of the current device, read once in the constructor and compared against each row's
     * device in onBindViewHolder.
     */
    private String mDeviceID;

    /**
     * Entries are added and removed here only by checkbox clicks. setShowSelect changes the
     * entries' flags but leaves this list as it is.
     */
    private List<DeviceManage> mSelectedDevice = new ArrayList<>();

    public DeviceManageAdapter(Context context, List<DeviceManage> dataList) {
        mContext = context;
        mDeviceManageList = dataList;
        mDeviceID = DeviceTool.getDevicesID(mContext.getApplicationContext());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_device_manage, null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        view.setTag(view);
        return myViewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final DeviceManage deviceManage = mDeviceManageList.get(position);
            Device device = deviceManage.device;

            myViewHolder.mSelectCheckBox.setVisibility(deviceManage.showSelectCheckBox ? View.VISIBLE : View.GONE);
            // Ticked only while shown, so a recycled row in non-select mode never keeps a stale
            // tick.
            myViewHolder.mSelectCheckBox.setChecked(deviceManage.showSelectCheckBox && deviceManage.selected);
            // Platform value 1 gets the PC icon; any other value gets the phone icon.
            myViewHolder.mDeviceLogo.setImageResource(device.platform == 1 ? R.drawable.ic_mine_device_pc : R.drawable.ic_mine_device_phone);
            myViewHolder.mDeviceTitle.setText(device.model);
            myViewHolder.mDeviceSubTitle.setText(device.operatingSystem);
            myViewHolder.mDeviceIDView.setText("设备ID：" + device.deviceID);
            myViewHolder.mVersionView.setText("版本：" + device.clientVersion);

            // The current device's row cannot be clicked, so it never enters mSelectedDevice
            // through this listener.
            if (mDeviceID.equals(device.deviceID)) {
                myViewHolder.mSelectCheckBox.setEnabled(false);
            } else {
                myViewHolder.mSelectCheckBox.setEnabled(true);
            }
            // The listener is replaced on every bind so a recycled holder acts on the entry now
            // bound. Flipping false to true adds the entry, and true to false removes it.
            myViewHolder.mSelectCheckBox.setOnClickListener(v -> {
                deviceManage.selected = !deviceManage.selected;
                if (deviceManage.selected) {
                    mSelectedDevice.add(deviceManage);
                } else {
                    mSelectedDevice.remove(deviceManage);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDeviceManageList == null ? 0 : mDeviceManageList.size();
    }

    /**
     * Unticks every entry whether selection mode is being turned on or off, then rebinds all rows.
     * Does nothing when the list is null.
     */
    public void setShowSelect(boolean show) {
        if (mDeviceManageList != null) {
            for (DeviceManage deviceManage : mDeviceManageList) {
                deviceManage.showSelectCheckBox = show;
                deviceManage.selected = false;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller affect what the
     * adapter holds.
     */
    public List<DeviceManage> getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * Removes the first entry whose device ID matches and returns at once, so the loop never
     * continues over the modified list. With no match, the list stays as it is and nothing is
     * redrawn.
     */
    public void deleteDevice(Device device) {
        for (DeviceManage deviceManage : mDeviceManageList) {
            if (deviceManage.device.deviceID.equals(device.deviceID)) {
                mDeviceManageList.remove(deviceManage);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * With no list yet, adopts the given one. Otherwise it replaces the contents of the existing
     * list, keeping the same list object.
     */
    public void notifyDataChanged(List<DeviceManage> deviceManageList) {
        if (mDeviceManageList == null) {
            mDeviceManageList = deviceManageList;
        } else {
            mDeviceManageList.clear();
            mDeviceManageList.addAll(deviceManageList);
        }
        notifyDataSetChanged();
    }

    /**
     * Fields are filled by ButterKnife.bind in the constructor through the binding class, and each
     * must exist in item_device_manage.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_selected_device)
        CheckBox mSelectCheckBox;

        @BindView(R.id.aciv_device_logo)
        AppCompatImageView mDeviceLogo;

        @BindView(R.id.actv_client_version)
        AppCompatTextView mVersionView;

        @BindView(R.id.actv_device_title)
        AppCompatTextView mDeviceTitle;

        @BindView(R.id.actv_device_sub_title)
        AppCompatTextView mDeviceSubTitle;

        @BindView(R.id.actv_device_id_des)
        AppCompatTextView mDeviceIDView;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
