/*
 * Binds NoticeTypeListBean.BodyBean entries to the tongzhi_list_item_2 row in a BaseQuickAdapter.
 * Each row gets a badge view shown or hidden according to readState, an unread count capped at
 * "99+", the type name, and an icon chosen by a substring of that name. Clicks on the row root are
 * registered as child clicks, so an item-child click listener set on the adapter receives them.
 */
package com.dravevo.redcore.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravevo.redcore.R;
import com.dravevo.redcore.bean.NoticeTypeListBean;

public class TongZhiListTypeAdapter extends BaseQuickAdapter<NoticeTypeListBean.BodyBean, BaseViewHolder> {
    private Context mContext;
    public TongZhiListTypeAdapter(Context context) {
        super(R.layout.tongzhi_list_item_2);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NoticeTypeListBean.BodyBean item) {
        boolean readState = item.isReadState();
        if (readState) {
            helper.setVisible(R.id.tongzhi_xiaohongdian_root, true);
        } else {
            helper.setVisible(R.id.tongzhi_xiaohongdian_root, false);
        }
        int unreadCount = item.getUnreadCount();
        String mingcheng = item.getTypeName();

        helper.setText(R.id.itme_mingcheng, mingcheng);

        // Counts above 99 collapse to "99+", and 99 or less is shown as the plain number, so 150
        // gives "99+" and 7 gives "7".
        if (unreadCount > 99) {
            helper.setText(R.id.tongzhi_xiaohongdian, "99+");
        } else {
            helper.setText(R.id.tongzhi_xiaohongdian, unreadCount + "");
        }

        // The checks run in this order and the first substring match wins, so a name containing
        // both "BMC" and "HR" gets the BMC icon. A name matching none leaves the image as it was
        // last bound, and a null name throws at contains.
        if (mingcheng.contains("BMC")) {
            helper.setImageResource(R.id.tongzhiliebiao_imag, R.drawable.icon_tongzhi_bmc);
        } else if (mingcheng.contains("BPM")){
            helper.setImageResource(R.id.tongzhiliebiao_imag, R.drawable.icon_tongzhi_bpm);
        } else if (mingcheng.contains("HR")){
            helper.setImageResource(R.id.tongzhiliebiao_imag, R.drawable.icon_tongzhi_hr);
        } else if (mingcheng.contains("VCRM")){
            helper.setImageResource(R.id.tongzhiliebiao_imag, R.drawable.icon_tongzhi_vcrm);
        } else if (mingcheng.contains("会议")) {
            helper.setImageResource(R.id.tongzhiliebiao_imag, R.drawable.icon_tongzhi_hui);
        }

        helper.addOnClickListener(R.id.tongzhiliebiao_root);
    }


}
