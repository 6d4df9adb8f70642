package com.garsadex.ssl.l3vpn.service.networkInfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app(s) behind a uid: several packages may share one uid. leaderAppName is the label of the
 * first package, allAppName all labels joined by ','.
 */
public class AppInfo {
    public int uid;
    public String leaderAppName;
    public String allAppName;
    public List<String> pkgs = new ArrayList<String>();

    /**
     * Returns null when no package has this uid.
     */
    public static AppInfo createFromUid(Context ctx, int uid) {
        // Returns a new AppInfo per call, or null.
        PackageManager pm = ctx.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        if (null == packages || packages.length == 0) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.uid = uid;
        StringBuilder all = new StringBuilder();
        for (String pkg : packages) {
            // A package whose info cannot be read keeps its package name as its label.
            String label = pkg;
            try {
                ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                label = String.valueOf(pm.getApplicationLabel(ai));
            } catch (PackageManager.NameNotFoundException e) {
                // keep the package name as label
            }
            // The first package leads. Packages p1 and p2 labelled A and B give leader "A" and
            // allAppName "A,B".
            if (null == info.leaderAppName) {
                info.leaderAppName = label;
            } else {
                all.append(',');
            }
            all.append(label);
            info.pkgs.add(pkg);
        }
        info.allAppName = all.toString();
        return info;
    }
}
