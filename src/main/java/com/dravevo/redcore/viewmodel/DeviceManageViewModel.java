/*
 * Lists and deletes the devices logged in under the current user through Net, using the profile's
 * user ID. loadData wraps each Device in a DeviceManage. When the tourist flag is set in shared
 * preferences, it then narrows the list to this device. setUserProfile changes the profile used by
 * later calls.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.Device;
import com.dravevo.redcore.entity.DeviceManage;
import com.dravevo.redcore.entity.Empty;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.DeviceTool;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageViewModel extends BaseViewModel {

    private UserProfile mUserProfile;
    private String mDeviceID;

    public DeviceManageViewModel(Application application, UserProfile userProfile) {
        super(application);

        mUserProfile = userProfile;
        // Read once at construction; it is used only for the tourist-mode filter.
        mDeviceID = DeviceTool.getDevicesID(mApplication);
    }

    public Flowable<List<DeviceManage>> loadData() {

        // The user ID is read when loadData is called, so a profile set later affects only later
        // calls.
        return Net.fetchLoginDevice(mUserProfile.user.userID)
                .map(new Function<List<Device>, List<DeviceManage>>() {
                    @Override
                    public List<DeviceManage> apply(List<Device> devices) {
                        List<DeviceManage> result = new ArrayList<>();
                        for(Device device : devices) {
                            result.add(new DeviceManage(device));
                        }

                        return result;
                    }
                })
                .map(new Function<List<DeviceManage>, List<DeviceManage>>() {
                    @Override
                    public List<DeviceManage> apply(List<DeviceManage> deviceManages) {
                        List<DeviceManage> result = new ArrayList<>();

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mApplication);
                        // Read from the default preferences on each emission; when the flag is
                        // missing it defaults to false, which keeps the full list.
                        boolean isTourist = sp.getBoolean("SP_TOURIST_PATTERN", false);

                        // In tourist mode the result holds at most one entry, the first device
                        // whose ID equals this device's ID, and is empty if the server's list does
                        // not include it.
                        if (isTourist) {
                            for (DeviceManage deviceManage : deviceManages) {
                                if (deviceManage.device.deviceID.equals(mDeviceID)) {
                                    result.add(deviceManage);
                                    break;
                                }
                            }
                        } else {
                            result.addAll(deviceManages);
                        }

                        return result;
                    }
                });
    }

    public Flowable<Empty> deleteDevice(String deviceID) {
        // Uses the user ID of the profile held at call time.
        return Net.deleteDevice(mUserProfile.user.userID, deviceID);
    }

    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
    }
}
