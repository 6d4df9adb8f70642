/* Stand-in for the VPN SDK's bug-report logger (com.garsadex.bugreport, not served by any registry): only the
   members the SDK sources in this app call, handing the lines on to android.util.Log. */
package com.garsadex.bugreport.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Log {

    private Log() {
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String format, Object... args) {
        android.util.Log.e(tag, String.format(Locale.US, format, args));
    }

    /** Current local time, millisecond precision, for log lines. */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * The bug-report service that would collect and upload the log is not part of this build; the
     * request is only written to the log, which android.util.Log already keeps.
     */
    public static void uploadLogDelay(int seconds) {
        android.util.Log.i("bugreport", "log upload requested in " + seconds + " s; no upload service in this build");
    }
}
