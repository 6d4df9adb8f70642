/*
 * Shows entries that carry a video URL as shipin_item rows with an embedded JzvdStd player, and
 * collapses all others. For each bound ObjBean, convert resolves a display name and fills the name
 * and tlExtra views. It sets up the player with the URL and tlMark, then has Glide fill the
 * player's thumbnail from the same URL. Only long clicks on the root are registered here, not
 * plain clicks.
 */
package com.tallatix.im.main.fragment.shoucang.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;

import java.util.List;

public class ShipinAdapter extends BaseQuickAdapter<ShouCangBean.ObjBean, BaseViewHolder> {
    private Context mContext;

    public ShipinAdapter(Context mContext) {
        super(R.layout.shipin_item);
        this.mContext = mContext;
    }

    @Override
    public void setNewData(@Nullable List<ShouCangBean.ObjBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShouCangBean.ObjBean item) {
        // With a non-recyclable holder, each row keeps its own player view instead of receiving
        // one that was set up for another entry.
        helper.setIsRecyclable(false);
        RelativeLayout relativeLayout=helper.getView(R.id.shipin_root);
        if (!TextUtils.isEmpty(item.getTlVideourl())){
            // Uses the same fallback as the other adapters: the lookup for the entry's tlUsername,
            // then the alias, then the display name of the DemoCache account.
            String name= MyUserInfo.getUserName(item.getTlUsername(),mContext);
            if (TextUtils.isEmpty(name)) {
                name = NimUIKit.getContactProvider().getAlias(DemoCache.getAccount());
                if (TextUtils.isEmpty(name)){
                    name = UserInfoHelper.getUserDisplayName(DemoCache.getAccount());
                }
            }
            helper.setText(R.id.shipin_item_name,name)
                    .setText(R.id.shipin_item_time,item.getTlExtra());
            JzvdStd shipin_videoplayer=helper.getView(R.id.shipin_item_videoplayer);
            // tlMark is passed as the player's title argument.
            shipin_videoplayer.setUp(item.getTlVideourl(), item.getTlMark(), 0);

            Glide.with(mContext).load(item.getTlVideourl()).into(shipin_videoplayer.thumbImageView);
            relativeLayout.setVisibility(View.VISIBLE);
        }else {
            relativeLayout.setVisibility(View.GONE);
        }
        helper.addOnLongClickListener(R.id.shipin_root);
    }
}
