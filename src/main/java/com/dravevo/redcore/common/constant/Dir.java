/*
 * Builds relative directory paths under one root folder using the platform separator; log and
 * crash paths nest inside it, and only the crash, apk and file paths are public.
 */
package com.dravevo.redcore.common.constant;

import java.io.File;

public class Dir {
    private static final String REDCORE_PATH = "redcore";

    private static final String REDCORE_LOG_PATH = REDCORE_PATH + File.separator + "log";
    public static final String REDCORE_CRASH_LOGO_PATH = REDCORE_LOG_PATH + File.separator + "crash";

    public static final String REDCORE_APK_PATH = REDCORE_PATH + File.separator + "apk";
    public static final String REDCORE_FILE_DOWNLOAD_PATH = REDCORE_PATH + File.separator + "file";
}
