/*
 * Binds office results from the firm search to the same row layout used for office lists. Each row
 * shows the name and an icon that Glide loads from the relative path or falls back to the list
 * icon. Taps on the row root go to the child-click listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.SeachFirmBean;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;


public class SeachFirmOfficeListAdapter extends BaseQuickAdapter<SeachFirmBean.ObjBean.OfficeListNewBean, BaseViewHolder> {

    /**
     * Shadows the base adapter's context and is used for Glide loads.
     */
    private Context mContext;

    public SeachFirmOfficeListAdapter(Context mContext) {
        super(R.layout.item_office_list);
        this.mContext = mContext;

    }


    @Override
    public void setNewData(@Nullable List<SeachFirmBean.ObjBean.OfficeListNewBean> data) {
        super.setNewData(data);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, SeachFirmBean.ObjBean.OfficeListNewBean item) {
        helper.setIsRecyclable(false);
        // An empty name hides the label. The placeholder text is set but stays invisible.
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.item_office_list_tv_remarks,item.getName());
            helper.setVisible(R.id.item_office_list_tv_remarks,true);
        }else {
            helper.setVisible(R.id.item_office_list_tv_remarks,false);
            helper.setText(R.id.item_office_list_tv_remarks,"（Null）");
        }



        HeadImageView icon=helper.getView(R.id.item_office_list_iv_icon);
        if (!TextUtils.isEmpty(item.getIconurl())){
            // The relative icon path is appended to a fixed files base address, for example
            // "b.png" gives that base plus "b.png".
            Glide.with(mContext).load("http://im.example/files/"+item.getIconurl()).apply(new RequestOptions().placeholder(R.drawable.nim_list_icon)).into(icon);
        }else {
            // An empty path loads the placeholder drawable through Glide rather than leaving the
            // view unset.
            Glide.with(mContext).load(R.drawable.nim_list_icon).apply(new RequestOptions().placeholder(R.drawable.nim_list_icon)).into(icon);
        }
        helper.addOnClickListener(R.id.item_office_list_ll_root);
    }
}
