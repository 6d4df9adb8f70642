package com.tallatix.im.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tallatix.im.R;
import com.tallatix.im.main.bean.NewOfficeListBean;

/**
 * Rows of the address-book directory's department list (layout item_office_list): the name and
 * an icon, the department icon or the person's avatar. A tap on a row goes to the child-click
 * listener with the id item_office_list_ll_root.
 */
public class NewOfficeListAdapter extends BaseQuickAdapter<NewOfficeListBean.BodyBean, BaseViewHolder> {

    private Context mContext;

    public NewOfficeListAdapter(Context context) {
        super(R.layout.item_office_list);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewOfficeListBean.BodyBean item) {
        helper.setText(R.id.item_office_list_tv_remarks, item.getNameDesc());
        ImageView icon = helper.getView(R.id.item_office_list_iv_icon);
        // People show their avatar and departments the fixed department icon.
        if (item.isUser()) {
            int placeholder = R.drawable.head_icon;
            // The placeholder is also the error image, so a failed load still shows the default
            // head.
            if (!TextUtils.isEmpty(item.getHeadPicture())) {
                Glide.with(mContext).load(item.getHeadPicture())
                        .apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(icon);
            } else {
                // Set even with no picture, so a reused row does not keep the previous person's
                // avatar.
                icon.setImageResource(placeholder);
            }
        } else {
            icon.setImageResource(R.drawable.nim_list_icon);
        }
        helper.addOnClickListener(R.id.item_office_list_ll_root);
    }
}
