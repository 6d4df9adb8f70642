package com.dravevo.redcore.lock.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the gesture lock password. Only a SHA-256 digest of the pattern is stored, in a
 * preferences file of its own, so clearing the default preferences at logout keeps it.
 */
public class Utils {

    /**
     * A pattern must join at least this many points.
     */
    public static final int MIN_POINT_COUNT = 4;

    private static final String PREFS_NAME = "gesture_lock";
    private static final String KEY_GESTURE_PASSWORD = "gesture_password";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Hex SHA-256 of the pattern string (the points' digits in drawing order).
     */
    public static String digest(String pattern) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // UTF-8 is fixed so the digest does not depend on the device's default charset.
            byte[] bytes = md.digest(pattern.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking gives 0..255, so each byte is exactly two digits: -1 gives ff and 10
                // gives 0a. The 32 bytes make 64 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }

    public static void saveGesturePassword(Context context, String pattern) {
        // commit writes synchronously, so the digest is on disk before this returns. It blocks the
        // calling thread meanwhile.
        prefs(context).edit().putString(KEY_GESTURE_PASSWORD, digest(pattern)).commit();
    }

    public static boolean isGesturePasswordSet(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString(KEY_GESTURE_PASSWORD, null));
    }

    /**
     * True when the pattern is the stored one; false when it differs or none is stored.
     */
    public static boolean checkGesturePassword(Context context, String pattern) {
        String saved = prefs(context).getString(KEY_GESTURE_PASSWORD, null);
        // An empty pattern is refused before hashing.
        return !TextUtils.isEmpty(saved) && !TextUtils.isEmpty(pattern) && saved.equals(digest(pattern));
    }

    public static void clearGesturePassword(Context context) {
        // Removes only the digest; other preference files are untouched.
        prefs(context).edit().remove(KEY_GESTURE_PASSWORD).commit();
    }
}
