/*
 * Distinct integer codes 1 to 5 choosing the splash target: one of four verification screens or
 * normal login.
 */
package com.dravevo.redcore.common.constant;

public class SplashTo {
    public static final int FACE_DETECTION_VERIFY = 1;
    public static final int FINGERPRINT_LOCK_VERIFY = 2;
    public static final int GESTURE_LOCK_VERIFY = 3;
    public static final int VOCAL_LOCK_VERIFY = 4;
    public static final int NORMAL_LOGIN = 5;
}
