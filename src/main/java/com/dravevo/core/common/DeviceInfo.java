/*
 * Gathers basic device facts into a single JSON string. Each lookup is delegated to SystemUtils or
 * FileSizeUtils, and the manufacturer comes from Build. The constructor keeps only the application
 * context, and every lookup reuses it. getDevicesID returns the device id alone, without building
 * the full object.
 */
package com.dravevo.core.common;

import android.content.Context;
import android.os.Build;

import com.dravevo.core.utils.FileSizeUtils;
import com.dravevo.core.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备类；提供设备的基本信息，例如设备Id ...
 */

public final class DeviceInfo {
    private Context context;
    public DeviceInfo(Context context) {

        // Holding the application context instead of the one passed in means this object never
        // keeps an Activity alive.
        this.context = context.getApplicationContext();
    }

    public String allInfo(){
        JSONObject object = new JSONObject();
        // If any lookup or put throws, the remaining keys are skipped, but the partly filled
        // object is still returned as a string.
        try {
            object.put("devicePlatform", SystemUtils.isPad(context) ? "Android Pad" : "Android");
            object.put("deviceName", SystemUtils.getDevicesName());
            object.put("appVersion", SystemUtils.getVersionName(context));
            object.put("systemVersion", SystemUtils.getSystemVersion());
            object.put("deviceId", SystemUtils.getDevicesID(context));
            JSONArray phoneNumbers = new JSONArray();
            phoneNumbers.put(SystemUtils.getPhoneNumber(context));
            object.put("phoneNums", phoneNumbers);
            object.put("IMSI", SystemUtils.getSubscriberId(context));
            object.put("operator", SystemUtils.getMobileOperator(context));
            object.put("isRoot", SystemUtils.isDeviceRooted());
            object.put("total", FileSizeUtils.getTotalMemorySize(context));
            object.put("used", FileSizeUtils.getAvailableMemory(context));
            object.put("MAC", SystemUtils.getMacAddress(context));
            object.put("deviceBrand", Build.MANUFACTURER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String getDevicesID(){
        return SystemUtils.getDevicesID(context);
    }
}
