/*
 * Reads device and app details: a per-install device ID, version strings, device names, an IPv4
 * address and fingerprint capability. After the first call, the device ID is cached in the static
 * sDeviceID, so later calls skip the preferences. The other methods query the system on each call,
 * and most of them turn failures into an empty string, a fallback value or false instead of
 * throwing.
 */
package com.dravevo.redcore.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * 类描述：设备信息工具类（设备 ID、版本号、系统版本、设备名称、IP、指纹能力）。
 */
public class DeviceTool {

    /**
     * 设备 ID 单独存放在自己的配置文件中：退出登录时会清空默认 SharedPreferences，
     * 而设备 ID 是本地加密数据的密钥，必须在整个安装周期内保持不变。
     */
    private static final String PREFS_NAME = "redcore_device";
    /**
     * Renaming this key would make existing installs find no stored ID and generate a new one.
     */
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Process-wide cache, written only inside the synchronized getDevicesID.
     */
    private static String sDeviceID;

    /**
     * 返回本次安装的设备 ID：第一次调用时生成 32 位十六进制串并保存，之后一直返回同一个值。
     */
    public static synchronized String getDevicesID(Context context) {
        // The method is synchronized, so two concurrent first calls within a process cannot
        // generate two different IDs.
        if (!TextUtils.isEmpty(sDeviceID)) {
            return sDeviceID;
        }
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceID = preferences.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceID)) {
            // A UUID string minus its four dashes leaves 32 hex characters.
            deviceID = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the ID is stored before it is returned and cached.
            preferences.edit().putString(KEY_DEVICE_ID, deviceID).commit();
        }
        sDeviceID = deviceID;
        return deviceID;
    }

    /**
     * 当前应用的版本名，读取失败时返回空串。
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 request no extra package details; only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 系统版本号，例如 "9"。
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备型号，例如 "Pixel 3"。
     */
    public static String getDevicesName() {
        return Build.MODEL;
    }

    /**
     * 用户可见的设备名称（设置中的"设备名称"），取不到时依次退回到蓝牙名称和设备型号。
     */
    public static String getDeviceName(Context context) {
        String name = null;
        try {
            // DEVICE_NAME exists from API 25 (N_MR1). Older devices go straight to the bluetooth
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            }
            if (TextUtils.isEmpty(name)) {
                // A failure reading either setting is caught below and ends in the model fallback.
                name = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty also covers null, so any missing setting falls back to Build.MODEL.
        return TextUtils.isEmpty(name) ? getDevicesName() : name;
    }

    /**
     * 本机第一个非回环的 IPv4 地址，没有网络时返回空串。
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces are scanned in the order the system lists them, and the first match is
            // returned. If the enumeration is null, Collections.list throws a
            // NullPointerException, which the RuntimeException catch turns into an empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | RuntimeException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备是否有指纹识别硬件。
     */
    public static boolean isSupportFingerprintRecognize(Context context) {
        try {
            // Any runtime failure while querying is reported as no hardware.
            return FingerprintManagerCompat.from(context).isHardwareDetected();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设备是否已录入指纹。
     */
    public static boolean hasFingerprint(Context context) {
        try {
            // Any runtime failure while querying is reported as no enrolled fingerprint.
            return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
