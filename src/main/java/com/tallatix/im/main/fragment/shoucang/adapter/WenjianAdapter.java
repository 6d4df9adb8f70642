/*
 * Shows entries that carry a document URL as wenjian_item rows and collapses all others. For each
 * bound ObjBean, convert resolves a display name, fills the name, tlExtra and tlMark views, and
 * picks an icon from FileIcons based on tlExtra2. The root view is registered for click and
 * long-click callbacks.
 */
package com.tallatix.im.main.fragment.shoucang.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.file.FileIcons;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;

import java.util.List;

public class WenjianAdapter extends BaseQuickAdapter<ShouCangBean.ObjBean, BaseViewHolder> {
    private Context mContext;

    public WenjianAdapter(Context mContext) {
        super(R.layout.wenjian_item);
        this.mContext = mContext;
    }

    @Override
    public void setNewData(@Nullable List<ShouCangBean.ObjBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShouCangBean.ObjBean item) {
        helper.setIsRecyclable(false);
        RelativeLayout relativeLayout=helper.getView(R.id.wenjian_root);
        if (!TextUtils.isEmpty(item.getTlDocurl())){
            // Falls back from the lookup for the entry's tlUsername to the alias, then to the
            // display name, of the DemoCache account.
            String name= MyUserInfo.getUserName(item.getTlUsername(),mContext);
            if (TextUtils.isEmpty(name)) {
                name = NimUIKit.getContactProvider().getAlias(DemoCache.getAccount());
                if (TextUtils.isEmpty(name)){
                    name = UserInfoHelper.getUserDisplayName(DemoCache.getAccount());
                }
            }
            // The icon key is a fixed prefix ending in a dot, followed by tlExtra2. A tlExtra2 of
            // "pdf" gives a name ending in ".pdf", and an empty tlExtra2 leaves the name ending at
            // the dot.
            helper.setText(R.id.wenjian_item_name,name)
                    .setText(R.id.wenjian_item_time,item.getTlExtra())
            .setText(R.id.wenjian_item_content,item.getTlMark())
            .setImageResource(R.id.wenjian_item_imag,FileIcons.bigIcon("2018."+item.getTlExtra2()));
            relativeLayout.setVisibility(View.VISIBLE);
        }else {
            relativeLayout.setVisibility(View.GONE);
        }
        helper.addOnClickListener(R.id.wenjian_root)
                .addOnLongClickListener(R.id.wenjian_root);
    }
}
