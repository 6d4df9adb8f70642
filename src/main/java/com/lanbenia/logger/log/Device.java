/*
 * Builds device and app strings for log entries from Build fields and the package manager, using
 * "" for any missing value.
 */
package com.lanbenia.logger.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 日志中的设备信息。
 */
public class Device {

    /**
     * 移动设备型号，如 "Xiaomi MI 8"。
     */
    public static String getInfo(Context context) {
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Avoids repeating the brand, ignoring case: brand "Xiaomi" with model "Xiaomi MI 8" or
        // "MI 8" both give "Xiaomi MI 8". An empty brand always returns the model.
        if (model.toLowerCase().startsWith(brand.toLowerCase())) {
            return model;
        }
        return (brand + " " + model).trim();
    }

    /**
     * 应用版本名，取不到时为 ""。
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
