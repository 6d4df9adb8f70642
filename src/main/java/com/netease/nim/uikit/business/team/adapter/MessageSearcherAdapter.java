/*
 * Binds notification search results to rows. Each row shows a title, a formatted creation time, an
 * icon chosen from the type name, and an unread marker. Taps on the row root go to the adapter's
 * child-click listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.bean.MessageSeacherBean;

import java.text.SimpleDateFormat;
import java.util.Date;


public class MessageSearcherAdapter extends BaseQuickAdapter<MessageSeacherBean.BodyBean.ListBean, BaseViewHolder> {

    public MessageSearcherAdapter() {
        super(R.layout.tongzhi_list_item);

    }
    /**
     * Uses the device's default locale and time zone. One instance is shared by every row this
     * adapter binds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void convert(BaseViewHolder helper, MessageSeacherBean.BodyBean.ListBean item) {

        boolean read = item.isRead();
        helper.setText(R.id.itme_mingcheng,item.getTitle());
        // createTime is treated as epoch milliseconds and printed as year-month-day hour:minute.
        helper.setText(R.id.itme_mingcheng_tiem,dateFormat.format(new Date(item.getCreateTime())));
        String typeName=item.getTypeName();
        // Substring tests run in this order and the first match wins, so a type containing both
        // "BMC" and "HR" gets the BMC icon. If nothing matches, the row keeps the layout's image.
        if (typeName.contains("BMC")){
            helper.setImageResource(R.id.tongzhiliebiao_imag,R.drawable.icon_tongzhi_bmc);
        }else if (typeName.contains("BPM")){
            helper.setImageResource(R.id.tongzhiliebiao_imag,R.drawable.icon_tongzhi_bpm);
        }else if (typeName.contains("HR")){
            helper.setImageResource(R.id.tongzhiliebiao_imag,R.drawable.icon_tongzhi_hr);
        }else if (typeName.contains("VCRM")){
            helper.setImageResource(R.id.tongzhiliebiao_imag,R.drawable.icon_tongzhi_vcrm);
        }else if (typeName.contains("会议")){
            helper.setImageResource(R.id.tongzhiliebiao_imag,R.drawable.icon_tongzhi_hui);
        }
        // The inner dot is always hidden. Read state is shown only by toggling its root container.
        helper.setVisible(R.id.tongzhi_xiaohongdian,false);
        if (!read){
            helper.setVisible(R.id.tongzhi_xiaohongdian_root,true);
        }else {
            helper.setVisible(R.id.tongzhi_xiaohongdian_root,false);
        }

        helper.addOnClickListener(R.id.tongzhiliebiao_root);

    }
}
