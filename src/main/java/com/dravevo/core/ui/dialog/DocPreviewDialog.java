/*
 * Shows a preview message in a modal dialog that neither the back key nor outside touches can
 * close. Closing is left to the click listener the caller attaches to the cancel button, which
 * setCancleButton can hide. The two public constructors inflate the layout and wire the views, and
 * the setters return the dialog for chaining.
 */
package com.dravevo.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravevo.core.R;

public class DocPreviewDialog extends Dialog {

    private TextView cancleButton;
    private TextView message_preview;

    public DocPreviewDialog(@NonNull Context context){
        this(context, R.style.dialog_doc_preview);
    }

    public DocPreviewDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        final View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_doc_preview, null);
        setContentView(parentView);
        cancleButton = (TextView) parentView.findViewById(R.id.btn_cancel_preview);
        message_preview = (TextView) parentView.findViewById(R.id.message_preview);
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            //返回键时返回true，阻断该按键事件，
            //即在Dialog中按返回键不会起作用
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key so it never reaches the dialog; every other key keeps
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    /**
     * GONE removes the cancel button from layout entirely, leaving closing to code that calls
     * dismiss().
     */
    public DocPreviewDialog setCancleButton() {
        cancleButton.setVisibility(View.GONE);
        return this;
    }


    public DocPreviewDialog setMessage(String str) {
        message_preview.setText(str);
        return this;
    }

    /**
     * Skips inflation, so cancleButton and message_preview stay null; the setters need one of the
     * public constructors to have run.
     */
    protected DocPreviewDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * The dialog does not dismiss itself on this click, so the given listener must do so.
     */
    public void setOnCancelPreviewListener(View.OnClickListener l) {
        cancleButton.setOnClickListener(l);
    }


}
