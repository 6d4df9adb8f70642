/*
 * Dialog with a title, a message, and cancel and update buttons whose clicks go to the listener
 * given at construction. The constructor measures the screen width from the Activity. onCreate
 * inflates the layout, and initView copies the stored title and message into it and sizes the card
 * to 90% of that width. setTitle and setMessage only store values, so they must be called before
 * onCreate builds the views to be shown.
 */
package com.dravevo.redcore.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevo.redcore.R;

public class UpgradeDialog extends Dialog {
    private Context mContext;
    private int mWidthPixels;
    private LinearLayout upgrade_layout;
    private TextView textView;
    private TextView upgrade_message;
    private String title;
    private String message;
    private Button upgrade_btn_cancle;
    private Button upgrade_btn_confirm;
    public UpgradeDialogBtnOnClickListener upgradeDialogBtnOnClickListener;

    public UpgradeDialog(@NonNull Context context , UpgradeDialogBtnOnClickListener upgradeDialogBtnOnClickListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidthPixels = displayMetrics.widthPixels;
        this.upgradeDialogBtnOnClickListener = upgradeDialogBtnOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade);
        initView();
    }


    private void initView(){
        upgrade_layout= (LinearLayout) findViewById(R.id.upgrade_layout);
        textView= (TextView) findViewById(R.id.upgrade_title);
        upgrade_message= (TextView) findViewById(R.id.upgrade_message);
        upgrade_btn_cancle= (Button) findViewById(R.id.upgrade_btn_cancle);
        upgrade_btn_cancle.setText("取消");
        // Neither button dismisses the dialog; closing it is left to the listener. The listener
        // field is read at click time, so replacing it later takes effect.
        upgrade_btn_cancle.setOnClickListener(v1 -> {
            if (upgradeDialogBtnOnClickListener != null){
                upgradeDialogBtnOnClickListener.onCancelBtnClick();
            }
        });
        upgrade_btn_confirm= (Button) findViewById(R.id.upgrade_btn_confirm);
        upgrade_btn_confirm.setText("更新");
        upgrade_btn_confirm.setOnClickListener(v -> {
            if (upgradeDialogBtnOnClickListener != null){
                upgradeDialogBtnOnClickListener.onConfirmBtnClick();
            }
        });
        upgrade_message.setText(message);
        textView.setText(title);
        // FrameLayout params are used because the content view sits in the window's content frame.
        // For example, a screen 1080 px wide gives 972 px.
        upgrade_layout.setLayoutParams(new FrameLayout.LayoutParams((int) (mWidthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public UpgradeDialog setTitle(String title){
        this.title=title;
        return this;
    }
    public UpgradeDialog setMessage(String message){
        this.message=message;
        return this;
    }

    public interface UpgradeDialogBtnOnClickListener {
        void onConfirmBtnClick();
        void onCancelBtnClick();
    }
}
