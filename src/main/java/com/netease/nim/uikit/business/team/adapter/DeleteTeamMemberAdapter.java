/*
 * Shows member account ids as rows with an avatar, a resolved name and a selection checkbox. The
 * checkbox state is read at bind time from the list given to setAddList, so rows bound before that
 * call keep their old state until they are bound again. Clicks on the checkbox and on the whole
 * row go to the adapter's child-click listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.List;

public class DeleteTeamMemberAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Holds the ids currently selected. They are matched against the raw item, not the lower-cased
     * one, so their case must match the adapted list.
     */
    private List<String> mAddList;


    public DeleteTeamMemberAdapter(ArrayList<String> mList) {
        super(R.layout.item_member_delete);

    }

    @Override
    public void setNewData(List<String> data) {
        super.setNewData(data);

    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setIsRecyclable(false);
        HeadImageView headImageView = helper.getView(R.id.team_memeber_iv_delete_hread);
        if (!TextUtils.isEmpty(item)){
            // Avatar and name lookups all use the lower-cased id.
            headImageView.loadBuddyAvatar(item.toLowerCase());
            String userName=MyUserInfo.getUserName(item.toLowerCase(),mContext);
            String uikitName=NimUIKit.getContactProvider().getAlias(item.toLowerCase());
            // Name priority is MyUserInfo, then the contact alias, then the UIKit display name.
            if(!TextUtils.isEmpty(userName)){
                helper.setText(R.id.team_memeber_tv_delete_name,userName);
            }else if(!TextUtils.isEmpty(uikitName)){
                helper.setText(R.id.team_memeber_tv_delete_name,uikitName);
            }else {
                helper.setText(R.id.team_memeber_tv_delete_name, UserInfoHelper.getUserDisplayName(item.toLowerCase()));
            }

        }else {
            headImageView.setImageResource(R.drawable.head_icon);
            helper.setText(R.id.team_memeber_tv_delete_name,item);
        }
        // When this list is null or empty the checkbox is never set, so it keeps the layout
        // default.
        if (mAddList != null && !mAddList.isEmpty()) {
            if (mAddList.contains(item)) {
                helper.setChecked(R.id.team_memeber_cb_delete_select, true);
            } else {
                helper.setChecked(R.id.team_memeber_cb_delete_select, false);
            }
        }
        helper.addOnClickListener(R.id.team_memeber_cb_delete_select).addOnClickListener(R.id.team_memeber_rl_item);

    }

    public void setAddList(ArrayList<String>  alist){
// Stores the reference itself, so later changes to the caller's list show up on the next bind.
this.mAddList=alist;
    }
}
