/*
 * Shows entries that carry an image URL as tupian_item rows and collapses all others. For each
 * bound ObjBean, convert resolves a display name, fills the name and tlExtra views, and has Glide
 * load tlPicurl into a HeadImageView. The root view is registered for both click and long-click
 * callbacks.
 */
package com.tallatix.im.main.fragment.shoucang.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;

import java.util.List;

public class TupianAdapter extends BaseQuickAdapter<ShouCangBean.ObjBean, BaseViewHolder> {
    private Context mContext;

    public TupianAdapter(Context mContext) {
        super(R.layout.tupian_item);
        this.mContext = mContext;
    }

    @Override
    public void setNewData(@Nullable List<ShouCangBean.ObjBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShouCangBean.ObjBean item) {
        // Opts this holder out of RecyclerView reuse. The row's visibility is still reset on every
        // bind.
        helper.setIsRecyclable(false);
        RelativeLayout relativeLayout=helper.getView(R.id.tupian_root);
        if (!TextUtils.isEmpty(item.getTlPicurl())){
            // Falls back from the lookup for the entry's tlUsername to the alias, then to the
            // display name, of the DemoCache account.
            String name= MyUserInfo.getUserName(item.getTlUsername(),mContext);
            if (TextUtils.isEmpty(name)) {
                name = NimUIKit.getContactProvider().getAlias(DemoCache.getAccount());
                if (TextUtils.isEmpty(name)){
                    name = UserInfoHelper.getUserDisplayName(DemoCache.getAccount());
                }
            }
            helper.setText(R.id.tupian_item_name,name)
                    .setText(R.id.tupian_item_time,item.getTlExtra());
            HeadImageView tupian_item_image=helper.getView(R.id.tupian_item_image);
            // Glide loads the image asynchronously, and the view is filled once the image arrives.
            Glide.with(mContext).load(item.getTlPicurl()).into(tupian_item_image);
            relativeLayout.setVisibility(View.VISIBLE);
        }else {
            // A null tlPicurl and a blank tlPicurl both read as empty here, because the getter
            // returns an empty string for null.
            relativeLayout.setVisibility(View.GONE);
        }
        helper.addOnClickListener(R.id.tupian_root)
                .addOnLongClickListener(R.id.tupian_root);
    }
}
