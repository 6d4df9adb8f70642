/*
 * Builds on the second list layout with the same two row shapes, chosen by whether the item's type
 * is empty. The unread badge here is driven by the count value. In category rows, the latest
 * notification's title and creation date come from the nested content object, and the row is
 * hidden when the type name is "资讯". In meeting rows, the badge is forced off and the meeting
 * content, name, time and type label are shown.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class TongZhiListAdapter2 extends BaseQuickAdapter<TongZhiListBean.ObjBean,BaseViewHolder>{

    private Context mContext;
    private String mType = "";

    private final SimpleDateFormat dateFormat;

    public TongZhiListAdapter2(Context context) {
        super(R.layout.tongzhi_list_item_2);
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
        // Reset on every bind because "资讯" rows set the root to GONE, and a reused holder would
        // otherwise stay hidden.
        helper.getView(R.id.tongzhiliebiao_root).setVisibility(View.VISIBLE);
        String inteStr = item.getCount();
            // A count of "5" shows the badge with that text, while an empty count or one of 0 or
            // below hides it.
            if (!TextUtils.isEmpty(inteStr) && Integer.parseInt(inteStr) > 0) {
                helper.setVisible(R.id.tongzhi_xiaohongdian_root, true);
                helper.setText(R.id.tongzhi_xiaohongdian, item.getCount());
            } else {
                helper.setVisible(R.id.tongzhi_xiaohongdian_root, false);
            }
            if (!TextUtils.isEmpty(mType)) {
                if ("资讯".equals(item.getTypename())){
                    helper.getView(R.id.tongzhiliebiao_root).setVisibility(View.GONE);
                }
                //mType为空则是会议列表，不为空则是BMC,BPM,HR的通知列表
                String contentStr = item.getContent().getTitle();
                String timeStr = item.getContent().getCreatedate();
                // A null title hides the whole content-and-time block, while an empty title keeps
                // it visible.
                if (contentStr == null) {
                    helper.getView(R.id.itme_neirong_time_root).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.itme_neirong_time_root).setVisibility(View.VISIBLE);
                }
                // The creation date is shown exactly as received, with no parsing or formatting.
                helper.setText(R.id.itme_mingcheng_tiem,timeStr);//最新通知时间
                helper.setText(R.id.itme_mingcheng,item.getTypename());//最新通知类型名称
                helper.setText(R.id.itme_neirong,contentStr);//最新通知内容
                ImageView imageView  = helper.getView(R.id.tongzhiliebiao_imag);
                Glide.with(mContext).load(item.getIconurl()).into(imageView);
            } else {
                // This runs after the count check above, so meeting rows never show the badge,
                // whatever their count.
                helper.setVisible(R.id.tongzhi_xiaohongdian_root, false);
                helper.setVisible(R.id.itme_neirong,true);
                helper.setVisible(R.id.itme_neirong_time_root, true);
                //会议
                helper.setText(R.id.itme_neirong,item.getMeetingcontent());//会议最新内容
                helper.setImageResource(R.id.tongzhiliebiao_imag,R.drawable.tl000);//会议图片
                helper.setText(R.id.itme_mingcheng,item.getName());//会议名称
                if (TextUtils.isEmpty(item.getName())){
                    helper.setVisible(R.id.itme_mingcheng,false);
                }
                String timeStr = item.getTime().trim();//最新通知时间
                // An empty time is replaced by "0", so it renders as the epoch instant in the
                // local time zone rather than as blank text.
                helper.setText(R.id.itme_mingcheng_tiem,dateFormat.format(new Date(Long.parseLong(StringUtil.isEmpty(timeStr) ? "0" : timeStr))));
                Log.e("timeStr", item.getTime());
                // Same code-to-label mapping as the other list adapter, except that unmatched
                // codes set no text at all.
                String type = item.getMeetingtype().trim();//会议类型
                if ("1".equals(type)) {
                    helper.setText(R.id.itme_mingcheng_type, "音频");
                } else if ("2".equals(type)) {
                    helper.setText(R.id.itme_mingcheng_type, "视频");
                } else if ("3".equals(type)) {
                    helper.setText(R.id.itme_mingcheng_type, "现场");
                }
            }
            helper.addOnClickListener(R.id.tongzhiliebiao_root);

    }


}
