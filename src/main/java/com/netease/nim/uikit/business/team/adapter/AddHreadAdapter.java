/*
 * Binds a list of account strings to avatar tiles. Each tile shows that account's avatar and a
 * resolved display name, or a placeholder logo with the name hidden when the trimmed account is
 * empty. Taps on the avatar go to the adapter's child-click listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class AddHreadAdapter extends BaseQuickAdapter<String, BaseViewHolder> {



    public AddHreadAdapter() {
        super(R.layout.item_user_add_hread);
    }

    @Override
    public void setNewData(@Nullable List<String> data) {
        super.setNewData(data);

    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The holder is kept out of recycling, so a tile whose name was hidden in the blank branch
        // is never reused for a real account.
        helper.setIsRecyclable(false);
        HeadImageView addImg = helper.getView(R.id.user_add_hread);

        // A string of only spaces trims to empty and takes the placeholder branch.
        String account= item.trim();
        if (!TextUtils.isEmpty(account)){
            addImg.loadBuddyAvatar(account);
            // The name falls back in order: MyUserInfo, then the contact provider's alias, then
            // the UIKit display name. The first non-empty value wins.
            String userName=MyUserInfo.getUserName(account,mContext);
            if(TextUtils.isEmpty(userName)){
                userName=NimUIKit.getContactProvider().getAlias(account);
                if (TextUtils.isEmpty(userName)){
                    userName=UserInfoHelper.getUserDisplayName(account);
                }
            }
            helper.setText(R.id.user_add_text,userName);
        }else {
            addImg.setImageResource(R.drawable.icon_logo1);
            helper.setVisible(R.id.user_add_text,false);
        }

        helper.addOnClickListener(R.id.user_add_hread);
    }
}
