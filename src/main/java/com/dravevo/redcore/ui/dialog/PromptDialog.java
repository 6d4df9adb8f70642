/*
 * Centered message dialog with an icon, a text and one button. It can be set up through its
 * setters after construction, or through Builder, which collects values and applies them to a
 * fresh dialog in build. Both setOnCancelListener and setButtonListener set the click listener of
 * the same button view, so whichever is called last decides what a click does.
 */
package com.dravevo.redcore.ui.dialog;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseDialog;

public class PromptDialog extends BaseDialog{
    private AppCompatImageView mIconView;
    private AppCompatTextView mContentTextView;
    private AppCompatTextView mConfirmButton;

    public PromptDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.dialog_fingerprint_recongize, null);
        mIconView = (AppCompatImageView) contentView.findViewById(R.id.aciv_status_icon);
        mContentTextView = (AppCompatTextView) contentView.findViewById(R.id.actv_message);
        mConfirmButton = (AppCompatTextView) contentView.findViewById(R.id.actv_cancel);
        setContentView(contentView);
        setCommonSizeDialog();
    }

    /**
     * Overloads Dialog's setOnCancelListener with a View.OnClickListener parameter. It handles
     * button clicks, not dialog cancellation, and does not close the dialog by itself.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        mConfirmButton.setOnClickListener(listener);
    }

    public void setContent(int stringResourceId) {
        setContent(mContext.getResources().getString(stringResourceId));
    }

    public void setContent(String content) {
        mContentTextView.setText(content);
    }

    public void setIcon(int iconResourceId) {
        mIconView.setImageResource(iconResourceId);
    }

    public void setButtonText(String text) {
        mConfirmButton.setText(text);
    }

    /**
     * Wraps the listener so that it also receives this dialog, letting the caller dismiss it from
     * the click.
     */
    public void setButtonListener(ButtonListener listener) {
        mConfirmButton.setOnClickListener(v -> listener.click(this, v));
    }


    /**
     * Defaults are empty content and button text, no listener, and a dialog that neither the back
     * key nor an outside touch can close.
     */
    public static final class Builder {
        private Context mContext;
        private int mIcoResource;
        private String mContentText = "";
        private String mButtonText = "";
        private ButtonListener mButtonListener;
        private boolean mCancelable = false;
        private boolean mCanceledOnTouchOutside = false;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconResource(int resourceId) {
            mIcoResource = resourceId;
            return this;
        }

        public Builder setContentText(String text) {
            mContentText = text;
            return this;
        }

        /**
         * The int overloads resolve the string right away, so mContext must be non-null when they
         * are called.
         */
        public Builder setContentText(int textResourceId) {
            mContentText = mContext.getResources().getString(textResourceId);
            return this;
        }

        public Builder setButtonText(String text) {
            mButtonText = text;
            return this;
        }

        public Builder setButtonText(int textResourceId) {
            mButtonText = mContext.getResources().getString(textResourceId);
            return this;
        }


        public Builder setButtonListener(ButtonListener listener) {
            mButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call builds a new PromptDialog from the current values. The listener is set only
         * when it is non-null, so without one no click handler is attached to the button here.
         */
        public PromptDialog build() {
            PromptDialog dialog = new PromptDialog(mContext);
            dialog.setIcon(mIcoResource);
            dialog.setContent(mContentText);
            dialog.setButtonText(mButtonText);
            if (mButtonListener != null) {
                dialog.setButtonListener(mButtonListener);
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }

    /**
     * Receives the dialog along with the clicked view so the callback can dismiss or update it.
     */
    public interface ButtonListener {
        void click(PromptDialog dialog, View view);
    }
}
