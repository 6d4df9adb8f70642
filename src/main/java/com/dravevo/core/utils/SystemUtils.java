/*
 * Gathers device facts: a platform label from screen size, an ISO timestamp, telephony and Wi-Fi
 * identifiers, and a root check. The telephony getters turn null and empty values into "" through
 * nonNull. The phone number and IMSI getters also catch runtime failures, so these getters return
 * strings rather than null.
 */
package com.dravevo.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dravevo.redcore.tools.DeviceTool;

import java.io.File;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 设备信息；设备 ID、版本号、系统版本和设备名称取自 DeviceTool
 */
public class SystemUtils extends DeviceTool {

    /**
     * "Android Pad" 或 "Android"
     */
    public static String getPlatform(Context context) {
        return isPad(context) ? "Android Pad" : "Android";
    }

    /**
     * 当前时间，ISO 8601 格式，例如 2019-03-01T08:30:00.000+0800
     */
    public static String getISOTimeFormat() {
        // The pattern uses the device's default time zone, and Z writes the offset without a
        // colon, as in +0800. A new formatter is built on each call.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    public static boolean isPad(Context context) {
        // Only the size bits of screenLayout are compared, so both large and xlarge screens count
        // as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 本机号码，没有权限或取不到时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : nonNull(tm.getLine1Number());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * IMSI，没有权限或取不到时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * SIM 卡运营商名称
     */
    public static String getMobileOperator(Context context) {
        // Unlike the two getters above, this one has no catch block.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : nonNull(tm.getSimOperatorName());
    }

    /**
     * 系统是测试签名，或能找到 su 时认为已 root
     */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // Builds signed with test keys count as rooted before any file is probed.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * wlan0 的 MAC 地址，取不到时返回 ""
     */
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is read; if none exists, the loop ends and "" is
            // returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two uppercase hex digits joined by colons, e.g. bytes 02
                    // 00 00 AB CD EF give "02:00:00:AB:CD:EF".
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null and empty both map to "", so the telephony getters never hand back null.
     */
    private static String nonNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
