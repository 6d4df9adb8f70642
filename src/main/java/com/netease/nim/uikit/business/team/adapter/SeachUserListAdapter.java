/*
 * Binds user search results to rows with a name, an "office/station" line and an avatar. Rows with
 * no username hide their content block. Taps on the row root go to the child-click listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.SeachFirmBean;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class SeachUserListAdapter extends BaseQuickAdapter<SeachFirmBean.ObjBean.UserListBean, BaseViewHolder> {

    /**
     * Shadows the base adapter's context. Only the constructor assigns it.
     */
    private Context mContext;

    public SeachUserListAdapter(Context mContext) {
        super(R.layout.search_office_and_user);
        this.mContext = mContext;

    }


    @Override
    public void setNewData(@Nullable List<SeachFirmBean.ObjBean.UserListBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SeachFirmBean.ObjBean.UserListBean item) {
        helper.setIsRecyclable(false);
        if (!TextUtils.isEmpty(item.getTlusername())) {
            helper.setText(R.id.item_office_list_tv_remarks,item.getTlusername());

        }else {
            // An empty username hides the whole content container, not just the name text.
            helper.setVisible(R.id.item_office_and_user_list_ll,false);
        }

        if (!TextUtils.isEmpty(item.getTlstationname())){
            // Office "Sales" with station "Lead" gives "Sales/Lead". The office name is used as
            // is.
            helper.setText(R.id.item_office_list_tv_tlstationname,item.getOfficename()+"/"+item.getTlstationname());
        }else {
            // Cleared to empty text rather than hidden, so the row keeps its layout space.
            helper.setText(R.id.item_office_list_tv_tlstationname,"");
        }
        HeadImageView icon=helper.getView(R.id.item_office_list_iv_icon);
        if (!TextUtils.isEmpty(item.getId())){
            // The avatar lookup uses the lower-cased id. An empty id shows the fixed logo instead.
            icon.loadBuddyAvatar(item.getId().toLowerCase());
        }else {
            icon.setImageResource(R.drawable.icon_logo1);
        }
        helper.addOnClickListener(R.id.item_office_list_rl_root);
    }
}
