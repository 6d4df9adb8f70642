package com.tallatix.im.main.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tallatix.im.R;
import com.tallatix.im.main.bean.ZiXunBean;

/**
 * Rows of the news list (layout item_zixun): title, date and an unread dot that goes away once
 * remarks is "1". A tap on a row goes to the child-click listener with the id zixun_root.
 */
public class ZiXunAdapter extends BaseQuickAdapter<ZiXunBean.ObjBean.OaNotifiesBean, BaseViewHolder> {

    public ZiXunAdapter(Activity activity) {
        super(R.layout.item_zixun);
        // BaseQuickAdapter takes its context from the list it is shown in.
        mContext = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, ZiXunBean.ObjBean.OaNotifiesBean item) {
        helper.setText(R.id.zixun_item_title, item.getTitle());
        helper.setText(R.id.zixun_item_time, item.getCreateDate());
        helper.setVisible(R.id.zixun_item_unread, !"1".equals(item.getRemarks()));
        helper.addOnClickListener(R.id.zixun_root);
    }
}
