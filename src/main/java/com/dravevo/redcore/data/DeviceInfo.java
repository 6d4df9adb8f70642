/*
 * Builds a JSON string describing this device from DeviceTool lookups plus fixed fields:
 * architecture "64", platform 2 and operatingSystemType 2.
 */
package com.dravevo.redcore.data;

import android.content.Context;

import com.dravevo.redcore.tools.DeviceTool;

import org.json.JSONObject;

public final class DeviceInfo {

    public String allInfo(Context context) {
        JSONObject device = new JSONObject();
        // Any exception from DeviceTool or put is only printed, so the fields added before the
        // failure are still returned; on put, a null value removes the key.
        try {
            device.put("appVersion", DeviceTool.getVersionName(context));
            device.put("deviceId", DeviceTool.getDevicesID(context));
            device.put("systemVersion", "Android " + DeviceTool.getSystemVersion());
            device.put("model", DeviceTool.getDevicesName());
            device.put("architecture", "64");
            device.put("platform", 2);
            device.put("name", DeviceTool.getDeviceName(context));
            device.put("operatingSystemType", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device.toString();
    }
}
