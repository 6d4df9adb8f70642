/*
 * Binds office entries to rows with a name and an icon loaded through Glide. Taps on the row root
 * go to the child-click listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.bean.OfficeListBean;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class OfiiceListAdapter extends BaseQuickAdapter<OfficeListBean.ObjBean.ListBean, BaseViewHolder> {

    /**
     * This adapter's own context field shadows the base one and is the context Glide uses for the
     * icon loads.
     */
    private Context mContext;

    public OfiiceListAdapter(Context mContext) {
        super(R.layout.item_office_list);
        this.mContext = mContext;

    }


    @Override
    public void setNewData(@Nullable List<OfficeListBean.ObjBean.ListBean> data) {
        super.setNewData(data);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, OfficeListBean.ObjBean.ListBean item) {
        helper.setIsRecyclable(false);
        // An empty name hides the text view. The placeholder text is still written but is not
        // visible.
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.item_office_list_tv_remarks,item.getName());
            helper.setVisible(R.id.item_office_list_tv_remarks,true);
        }else {
            helper.setVisible(R.id.item_office_list_tv_remarks,false);
            helper.setText(R.id.item_office_list_tv_remarks,"（Null）");
        }



        HeadImageView icon=helper.getView(R.id.item_office_list_iv_icon);
        if (!TextUtils.isEmpty(item.getIconurl())){
            // The icon value is a relative path appended to a fixed files base address, so "a.png"
            // loads that base followed by "a.png", with the list icon shown while loading.
            Glide.with(mContext).load("http://im.example/files/"+item.getIconurl()).apply(new RequestOptions().placeholder(R.drawable.nim_list_icon)).into(icon);
        }else {
            // With no path, the placeholder drawable itself is loaded through Glide into the same
            // view.
            Glide.with(mContext).load(R.drawable.nim_list_icon).apply(new RequestOptions().placeholder(R.drawable.nim_list_icon)).into(icon);
        }
        helper.addOnClickListener(R.id.item_office_list_ll_root);
    }
}
