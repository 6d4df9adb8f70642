/*
 * Dialog with cancel and login buttons whose clicks go to the listener given at construction. The
 * constructor reads the screen width from the Activity, which must be the context passed in.
 * onCreate inflates the layout and sizes the inner card to 90% of that width. Neither button
 * dismisses the dialog itself, so closing it is up to the listener.
 */
package com.dravevo.redcore.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravevo.redcore.R;

public class VPNPromptDialog extends Dialog {
    private Context mContext;
    private int mWidthPixels;
    private VpnPromptDialogBtnOnClickListener vpnPromptDialogBtnOnClickListener;
    private LinearLayout vpn_prompt_linearlayout;
    private View view;

    public VPNPromptDialog(@NonNull Context context, VpnPromptDialogBtnOnClickListener vpnPromptDialogBtnOnClickListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mWidthPixels = displayMetrics.widthPixels;
        this.vpnPromptDialogBtnOnClickListener = vpnPromptDialogBtnOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the layout parameters of the XML root are not applied.
        // initView sets width params on the inner layout instead.
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_vpn_prompt, null);
        // requestWindowFeature above must come before this call.
        setContentView(view);
        initView();
    }

    private void initView() {
        // Looked up on the inflated view, which exists only after onCreate, so initView cannot run
        // earlier.
        vpn_prompt_linearlayout = (LinearLayout) view.findViewById(R.id.vpn_prompt_linearlayout);
        view.findViewById(R.id.vpn_prompt_btn_cancle).setOnClickListener(v -> {
            if (vpnPromptDialogBtnOnClickListener != null) {
                vpnPromptDialogBtnOnClickListener.onVPNCancelBtnClick();
            }
        });
        view.findViewById(R.id.vpn_prompt_btn_login).setOnClickListener(v -> {
            if (vpnPromptDialogBtnOnClickListener != null) {
                vpnPromptDialogBtnOnClickListener.onLoginBtnClick();
            }
        });
        // For example, a screen 720 px wide gives 648 px.
        vpn_prompt_linearlayout.setLayoutParams(new FrameLayout.LayoutParams((int) (mWidthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public interface VpnPromptDialogBtnOnClickListener {
        void onLoginBtnClick();

        void onVPNCancelBtnClick();
    }
}
