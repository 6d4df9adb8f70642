/*
 * Loading indicator that does not dim the screen behind it. It plays a frame animation from the
 * iv_loading image and shows an optional message. The animation starts when the dialog is shown
 * and stops when it is dismissed.
 */
package com.dravevo.redcore.ui.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseDialog;

public class LoadingDialog extends BaseDialog {
    private ImageView ivLoading;
    private AppCompatTextView mMessageView;

    public LoadingDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // A dim amount of 0 leaves the screen behind the indicator undarkened.
        mWindow.setDimAmount(0);
        View rootView = View.inflate(context, R.layout.dialog_loading,
                null);
        mMessageView = (AppCompatTextView) rootView.findViewById(R.id.actv_loading_message);

        ivLoading = (ImageView) rootView.findViewById(R.id.iv_loading);
        setContentView(rootView);
    }

    /**
     * 设置提示信息
     *
     * @param message
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    /**
     * 设置提示信息
     *
     * @param messageId
     */
    public void setMessage(int messageId) {
        setMessage(mContext.getResources().getString(messageId));
    }

    /**
     * The isShowing guard makes repeated show calls harmless and keeps the animation from
     * restarting. The drawable of iv_loading must be an AnimationDrawable or the cast fails.
     */
    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
            ((AnimationDrawable) ivLoading.getDrawable()).start();
        }
    }

    /**
     * Stops the animation only when the dialog was actually showing, mirroring the guard in show.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
            ((AnimationDrawable) ivLoading.getDrawable()).stop();
        }
    }
}
