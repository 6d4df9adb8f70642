package com.dravevo.redcore.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dravevo.redcore.R;

/**
 * Dialog without title or window background; the size and gravity set through mLayoutParams or
 * the setters are applied when it is shown.
 */
public class BaseDialog extends Dialog {

    protected Context mContext;
    protected Window mWindow;
    protected WindowManager.LayoutParams mLayoutParams;

    public BaseDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        mWindow = getWindow();
        // The window's own attributes object: the setters below only change its fields, and
        // nothing reaches the window until show() calls setAttributes.
        mLayoutParams = mWindow.getAttributes();
    }

    public void setFullScreenWidth() {
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void setFullScreen() {
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Centred, 80 % of the screen width, as high as its content.
     */
    public void setCommonSizeDialog() {
        // Truncated to whole pixels: a 1080 px wide screen gives 864, and 1081 px gives 864 too.
        mLayoutParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f);
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.CENTER;
    }

    public void setBottom() {
        mLayoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    public void show() {
        // Changes made while the dialog is already up take effect only on the next show().
        mWindow.setAttributes(mLayoutParams);
        super.show();
    }
}
