package com.garsadex.ssl.service.utils;

import android.os.Build;

public class RomUtils {

    /** True on Huawei and Honor devices. */
    public static boolean checkIsHuaweiRom() {
        // A constant receiver for equalsIgnoreCase means a null MANUFACTURER gives false instead
        // of throwing.
        String maker = Build.MANUFACTURER;
        return "HUAWEI".equalsIgnoreCase(maker) || "HONOR".equalsIgnoreCase(maker);
    }
}
