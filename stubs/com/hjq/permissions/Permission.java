/* Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): only the members this app calls. */
package com.hjq.permissions;

import android.Manifest;

/** Permission names. */
public final class Permission {

    private Permission() {
    }

    public static final class Group {

        private Group() {
        }

        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
