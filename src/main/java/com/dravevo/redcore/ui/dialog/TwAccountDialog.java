/*
 * Non-cancelable account picker. setListData loads account entries from XCloudSDKManager into a
 * RecyclerView and preselects the first one, and the adapter's onChecked callback keeps loginName
 * in step with the user's choice. The login button hands the selected name to the listener given
 * at construction, while the cancel button only dismisses the dialog.
 */
package com.dravevo.redcore.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valtaren.pt.crm.CRMNameBean;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.adapter.TwAccountAdapter;

import java.util.List;

public class TwAccountDialog extends Dialog implements TwAccountAdapter.OnCheckedChange {

    private RecyclerView recyclerView;
    private Context mContext;
    private View view;
    private TwAccountAdapter twAccountAdapter;
    private Button tw_dialog_btn_cancle;
    private Button tw_dialog_btn_login;
    private String loginName = "";//记录当前选中账号
    private TwAccountOnClickListener twAccountOnClickListener;

    public TwAccountDialog(@NonNull Context context, TwAccountOnClickListener twAccountOnClickListener) {
        super(context, R.style.dialog);
        mContext = context;
        this.twAccountOnClickListener = twAccountOnClickListener;
        // With setCancelable(false) the back key does not close the dialog, so only the cancel
        // button or code can close it.
        this.setCancelable(false);
        initView();
    }

    private void initView() {
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(mContext).inflate(R.layout.tw_account_dialog, null);
        setContentView(view);

        if (twAccountAdapter == null) {
            twAccountAdapter = new TwAccountAdapter(mContext);
            twAccountAdapter.setOnCheckedChange(this);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.tw_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(twAccountAdapter);

        tw_dialog_btn_cancle = (Button) this.findViewById(R.id.tw_dialog_btn_cancle);
        tw_dialog_btn_cancle.setOnClickListener(view -> this.dismiss());
        tw_dialog_btn_login = (Button) this.findViewById(R.id.tw_dialog_btn_login);
        // The dialog stays open after the callback, so closing it is left to the listener. If
        // setListData was never called, loginName is still empty here.
        tw_dialog_btn_login.setOnClickListener(view -> {
            if (twAccountOnClickListener != null) {
                twAccountOnClickListener.onTwAccountBtnClick(loginName);
            }
        });
    }

    public void setListData() {
        List<CRMNameBean.BodyBean> bodyBeans = XCloudSDKManager.getInstance().getBodyBeans();
        // Marks only the first entry as checked and clears the rest, which changes the beans in
        // the list the manager returned. With an empty list, loginName keeps its previous value.
        for (int i = 0; i < bodyBeans.size(); i++) {
            if (i == 0) {
                bodyBeans.get(i).setCheck(true);
                loginName = bodyBeans.get(i).getLoginName();
            } else {
                bodyBeans.get(i).setCheck(false);
            }
        }
        twAccountAdapter.setNewData(bodyBeans);
    }

    @Override
    public void onChecked(String loginName) {
        this.loginName = loginName;
    }

    public interface TwAccountOnClickListener {
        void onTwAccountBtnClick(String loginName);
    }
}
