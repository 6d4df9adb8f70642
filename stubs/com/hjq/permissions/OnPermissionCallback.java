/* Stand-in for XXPermissions (com.hjq.permissions, not served by any registry): only the members this app calls. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the granted permissions when at least one is granted; all tells whether none was refused. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the refused permissions; never is true when one of them can no longer be asked for. */
    void onDenied(List<String> permissions, boolean never);
}
