/*
 * Lists team members with an avatar and a resolved name. Members found in the manager list get a
 * label suffix and a checked box. setNewData drops the first entry before handing the list to the
 * base adapter. Clicks on the row and on the checkbox go to the child-click listener.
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

public class MemberAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Manager ids, matched case-sensitively against the raw item. Replacing it through
     * setManagerList only affects rows bound afterwards.
     */
    private ArrayList<String> mManagerList;

    public MemberAdapter(ArrayList<String> managerList) {
        super(R.layout.item_member);
        this.mManagerList=managerList;

    }


    public void setManagerList(ArrayList<String> managerList){
        this.mManagerList=managerList;
    }


    @Override
    public void setNewData(List<String> data) {
        // The first entry of the list is not shown
        if (data != null && data.size() >0 ){
            // Removes the entry from the caller's own list, so for example [x, a, b] becomes [a,
            // b] for both the caller and the adapter.
            data.remove(0);
        }
        super.setNewData(data);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setIsRecyclable(false);
        HeadImageView headImageView = helper.getView(R.id.team_memeber_iv_delete_hread);
        if (!TextUtils.isEmpty(item)){
            headImageView.loadBuddyAvatar(item.toLowerCase());
            String userName=MyUserInfo.getUserName(item.toLowerCase(),mContext);
            String uikitName=NimUIKit.getContactProvider().getAlias(item.toLowerCase());
            if(TextUtils.isEmpty(userName)){
                // When MyUserInfo has no name, the contact alias is used, and if that is also
                // empty the UIKit display name is used.
                userName=!TextUtils.isEmpty(uikitName)?uikitName:UserInfoHelper.getUserDisplayName(item.toLowerCase());
            }
            if (mManagerList.contains(item)){
                // The label is appended after the name is resolved, so it follows whichever
                // fallback supplied the name.
                userName=userName+" (副群主)";
                helper.setChecked(R.id.team_memeber_cb_select,true);
            }else {
                helper.setChecked(R.id.team_memeber_cb_select,false);
            }
            helper.setText(R.id.team_memeber_tv_delete_name,userName);

        }else {
            headImageView.setImageResource(R.drawable.head_icon);
            helper.setText(R.id.team_memeber_tv_delete_name,item);
        }

        helper.addOnClickListener(R.id.team_memeber_rl_item).addOnClickListener(R.id.team_memeber_cb_select);

    }
}
