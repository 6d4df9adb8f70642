/* Stand-in for RxPermissions rx2 (com.tbruyelle.rxpermissions2, not served by any registry): only the members this app calls. */
package com.tbruyelle.rxpermissions2;

/** The answer for one permission. */
public class Permission {

    public final String name;
    public final boolean granted;
    /** False after a denial means the user chose "don't ask again" (or a policy forbids it). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * The library's Permission also overrides equals and hashCode; this one does not.
     */
    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + "}";
    }
}
