/*
 * Shows a caller-supplied view as a dialog anchored to the bottom of the screen, using
 * BaseDialog's full-width setting and its layout params.
 */
package com.dravevo.redcore.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dravevo.redcore.base.BaseDialog;

public class BottomItemChooseDialog extends BaseDialog {
    public BottomItemChooseDialog(Context context, View view) {
        super(context);
        setFullScreenWidth();
        mLayoutParams.gravity = Gravity.BOTTOM;
        setContentView(view);
    }
}
