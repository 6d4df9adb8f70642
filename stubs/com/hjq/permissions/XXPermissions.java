/* Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): only the members this app calls. */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tbruyelle.rxpermissions2.RxPermissionsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Runtime permission request: permissions already granted answer at once, the others are asked
 * through a headless fragment in the context's activity. Call on the main thread.
 */
public final class XXPermissions {

    private final Context mContext;
    private final LinkedHashSet<String> mPermissions = new LinkedHashSet<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(final OnPermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> toAsk = new ArrayList<>();
        for (String name : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(name);
            } else {
                toAsk.add(name);
            }
        }
        final Activity activity = findActivity(mContext);
        if (toAsk.isEmpty() || activity == null) {
            // without an activity nothing can be asked: what is missing counts as refused
            deliver(activity, granted, toAsk, callback);
            return;
        }
        RxPermissionsFragment.request(activity, toAsk.toArray(new String[0]), new RxPermissionsFragment.ResultListener() {
            @Override
            public void onResult(String[] permissions, int[] grantResults) {
                List<String> denied = new ArrayList<>();
                for (String name : toAsk) {
                    int index = permissions == null ? -1 : Arrays.asList(permissions).indexOf(name);
                    if (index >= 0 && index < grantResults.length
                            && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(name);
                    } else {
                        denied.add(name);
                    }
                }
                deliver(activity, granted, denied, callback);
            }
        });
    }

    private static void deliver(Activity activity, List<String> granted, List<String> denied,
                                OnPermissionCallback callback) {
        if (callback == null) return;
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            if (activity != null) {
                for (String name : denied) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                        never = true;
                        break;
                    }
                }
            }
            callback.onDenied(denied, never);
        }
    }

    /** Opens the system's settings screen for this app, where the user can grant permissions. */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        Activity activity = findActivity(context);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
