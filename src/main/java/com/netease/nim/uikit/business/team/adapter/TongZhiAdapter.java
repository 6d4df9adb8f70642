/*
 * Binds notification entries into rows showing a title, a creation time formatted to the minute,
 * an icon and an unread marker. The icon depends only on the type string given to the constructor,
 * so every row in one adapter gets the same icon.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.bean.TongZhiBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TongZhiAdapter extends BaseQuickAdapter<TongZhiBean.BodyBean,BaseViewHolder>{

    private Context mContext;
    private final SimpleDateFormat dateFormat;
    /**
     * Fixed for the adapter's lifetime; convert reads it only to choose the icon.
     */
    private String typeName ="";

    public TongZhiAdapter(Context context,String typeStr ) {
        super(R.layout.tongzhi_list_item);
        this.mContext = context;
        this.typeName = typeStr;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    protected void convert(BaseViewHolder helper, TongZhiBean.BodyBean item) {
        boolean isRead = item.isIsRead();
        helper.setText(R.id.itme_mingcheng,item.getTitle());
        // createTime is treated as epoch milliseconds and formatted in the device's default time
        // zone, for example as 2020-01-31 14:05.
        helper.setText(R.id.itme_mingcheng_tiem,dateFormat.format(new Date(item.getCreateTime())));
        ImageView imageView = helper.getView(R.id.tongzhiliebiao_imag);
        // The checks run in order and the first matching substring wins, so a type string
        // containing both "BMC" and "HR" gets the BMC icon. A string that matches none of them
        // leaves whatever image the view already holds.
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

        // The inner dot is always hidden, so the whole unread marker is driven by its root
        // container alone.
        helper.setVisible(R.id.tongzhi_xiaohongdian, false);
        if (!isRead) {
            helper.setVisible(R.id.tongzhi_xiaohongdian_root, true);
        } else {
            helper.setVisible(R.id.tongzhi_xiaohongdian_root, false);
        }

        // Clicks are reported for the row root, and the handler gets the position from the base
        // adapter.
        helper.addOnClickListener(R.id.tongzhiliebiao_root);
    }


}
