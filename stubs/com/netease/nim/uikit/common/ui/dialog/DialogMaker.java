/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.content.Context;

/** One shared progress dialog: showing a new one replaces the one on screen. */
public final class DialogMaker {

    private static EasyProgressDialog progressDialog;

    private DialogMaker() {
    }

    public static EasyProgressDialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, message, true);
    }

    /** Shows a progress dialog with the message; nothing is shown for a finishing activity. */
    public static synchronized EasyProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        EasyProgressDialog dialog = new EasyProgressDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        progressDialog = dialog;
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window is gone (activity finished meanwhile): there is nothing to show on.
            progressDialog = null;
            return null;
        }
        return dialog;
    }

    public static synchronized void dismissProgressDialog() {
        EasyProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // Its window was already torn down with its activity.
            }
        }
    }
}
