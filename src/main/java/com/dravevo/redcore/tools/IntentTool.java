/*
 * Launches system settings screens and other apps. Every launch goes through start, which adds the
 * new-task flag for non-Activity contexts and reports a missing or refused target as false instead
 * of throwing.
 */
package com.dravevo.redcore.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 类描述：跳转系统页面或其他应用的工具类。
 */
public class IntentTool {

    /**
     * 打开系统的安全设置（指纹、锁屏密码在这里设置），没有该页面时打开系统设置首页。
     */
    public static void startSetting(Context context) {
        // When the security settings screen cannot be opened, the general settings screen is tried
        // instead; a second failure is silent.
        if (!start(context, new Intent(Settings.ACTION_SECURITY_SETTINGS))) {
            start(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * 用其他应用打开非 http 协议的地址（tel:、mailto:、应用自定义协议等）。
     */
    public static void intentActionView(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The user is told when no installed app handles the URI's scheme.
        if (!start(context, intent)) {
            ToastTool.show(context, "没有可以打开该链接的应用");
        }
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as an Application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
