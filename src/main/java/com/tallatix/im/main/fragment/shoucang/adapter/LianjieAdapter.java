/*
 * Shows entries that carry text as lianjie_item rows and collapses all others. BaseQuickAdapter
 * calls convert for each bound position with its ObjBean. convert picks a display name, fills the
 * content, name and tlExtra views, and registers the root view so click and long-click callbacks
 * reach the adapter's listeners.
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
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;

import java.util.List;

public class LianjieAdapter extends BaseQuickAdapter<ShouCangBean.ObjBean, BaseViewHolder> {
    private Context mContext;

    public LianjieAdapter(Context mContext) {
        super(R.layout.lianjie_item);
        this.mContext = mContext;
    }

    @Override
    public void setNewData(@Nullable List<ShouCangBean.ObjBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShouCangBean.ObjBean item) {
        // Opts this holder out of RecyclerView reuse. Visibility is still set on both branches, so
        // every bind decides whether the row is shown.
        helper.setIsRecyclable(false);
        RelativeLayout relativeLayout=helper.getView(R.id.lianjie_root);
        if (!TextUtils.isEmpty(item.getTlTxt())){
            // Tries the lookup for the entry's tlUsername first, then the alias, then the display
            // name of the DemoCache account.
            String name= MyUserInfo.getUserName(item.getTlUsername(),mContext);
            if (TextUtils.isEmpty(name)) {
                name = NimUIKit.getContactProvider().getAlias(DemoCache.getAccount());
                if (TextUtils.isEmpty(name)){
                    name = UserInfoHelper.getUserDisplayName(DemoCache.getAccount());
                }
            }
            helper.setText(R.id.lianjie_item_content,item.getTlTxt())
                    .setText(R.id.lianjie_item_name,name)
                    .setText(R.id.lianjie_item_time,item.getTlExtra());
            relativeLayout.setVisibility(View.VISIBLE);
        }else {
            // getTlTxt returns an empty string for null, so missing and blank text both hide the
            // row.
            relativeLayout.setVisibility(View.GONE);
        }
        helper.addOnClickListener(R.id.lianjie_root)
                .addOnLongClickListener(R.id.lianjie_root);
    }
}
