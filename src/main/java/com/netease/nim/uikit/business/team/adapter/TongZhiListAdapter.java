/*
 * Binds list entries in one of two shapes, chosen per row by whether the item's type is empty. A
 * non-empty type gives a category row with the type name and an icon loaded from a URL through
 * Glide. An empty type gives a meeting row with the content, the name, the formatted time and a
 * meeting-type label. The badge is driven by the item's extra value.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.bean.TongZhiListBean;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TongZhiListAdapter extends BaseQuickAdapter<TongZhiListBean.ObjBean,BaseViewHolder>{

    private Context mContext;
    /**
     * Overwritten at the start of every convert call and read only within that same call.
     */
    private String mType = "";

    private final SimpleDateFormat dateFormat;

    public TongZhiListAdapter(Context context) {
        super(R.layout.tongzhi_list_item);
        this.mContext = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public void setNewData(@Nullable List<TongZhiListBean.ObjBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TongZhiListBean.ObjBean item) {
            mType = item.getType();
            String inteStr = item.getExtra();

            // extra is read as an integer. A value of "3" hides the badge root, while an empty
            // value or one of 0 or below shows the badge with the item's count as its text.
            if (!TextUtils.isEmpty(inteStr) && Integer.parseInt(inteStr) > 0) {
                helper.setVisible(R.id.tongzhi_xiaohongdian_root, false);

            } else {
                helper.setVisible(R.id.tongzhi_xiaohongdian_root, true);
                helper.setText(R.id.tongzhi_xiaohongdian, item.getCount());
            }

            if (!TextUtils.isEmpty(mType)) {
                // In a category row, the clickable root stays visible only when the type name
                // equals "资讯", and the time/content block is hidden.
                helper.setVisible(R.id.itme_neirong_time_root, false)
                        .setVisible(R.id.tongzhiliebiao_root,"资讯".equals(item.getTypename()))
                        .setVisible(R.id.itme_mingcheng, true)

                        .setText(R.id.itme_mingcheng, item.getTypename());
                ImageView imageView = helper.getView(R.id.tongzhiliebiao_imag);
                // The icon comes from the item's icon URL and is loaded asynchronously into the
                // view found just above.
                Glide.with(mContext).load(item.getIconurl()).into(imageView);
            } else {
                String timeStr = item.getTime().trim();
                String type = item.getMeetingtype().trim();
                String typeString = "";
                // Meeting type codes 1, 2 and 3 map to the audio, video and on-site labels; any
                // other code leaves the label empty.
                if ("1".equals(type)) {
                    typeString = "音频";
                } else if ("2".equals(type)) {
                    typeString = "视频";
                } else if ("3".equals(type)) {
                    typeString = "现场";
                }
                // An empty time gives blank time text; otherwise the trimmed string is parsed as
                // epoch milliseconds. The name view is visible only when the name is non-empty.
                helper.setVisible(R.id.itme_neirong_time_root, true)
                        .setVisible(R.id.tongzhiliebiao_root, true)
                        .setText(R.id.itme_neirong,item.getMeetingcontent())
                        .setText(R.id.itme_mingcheng,item.getName())
                        .setImageResource(R.id.tongzhiliebiao_imag,R.drawable.tl000)
                        .setVisible(R.id.itme_mingcheng,!TextUtils.isEmpty(item.getName()))
                        .setText(R.id.itme_mingcheng_tiem, StringUtil.isEmpty(timeStr) ? "" : dateFormat.format(new Date(Long.parseLong(timeStr))))
                        .setText(R.id.itme_mingcheng_type,typeString);

            }
            helper.addOnClickListener(R.id.tongzhiliebiao_root);
    }


}
