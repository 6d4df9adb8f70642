package com.tallatix.im.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tallatix.im.R;
import com.tallatix.im.main.bean.NewOfficeListBean;

/**
 * Mixed rows of people and departments of the address-book directory (layout
 * item_office_and_user). A person shows as the person row (item_office_list_rl_root: avatar, name,
 * post), a department as the department row (item_user_list_rl_root: name and an arrow) with its
 * folded sub-list item_office_list_rl_list / item_office_list_rv_list under it. Both rows report
 * taps to the child-click listener. The directory has no selection, so the check box is hidden.
 */
public class OfficeUserListAdapter extends BaseQuickAdapter<NewOfficeListBean.BodyBean, BaseViewHolder> {

    private Context mContext;

    /** Nesting level of this list: 0 for a top list, 1 for a list unfolded under a department. */
    private int groupTag = 0;

    public OfficeUserListAdapter(Context context) {
        super(R.layout.item_office_and_user);
        this.mContext = context;
    }

    /**
     * Marks the list as unfolded under a department (1) or a top list (0); nested rows are indented.
     */
    public void setGroupTag(int groupTag) {
        this.groupTag = groupTag;
        // Rebinds every row, so rows already on screen get the new indent.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, NewOfficeListBean.BodyBean item) {
        View personRow = helper.getView(R.id.item_office_list_rl_root);
        View deptRow = helper.getView(R.id.item_user_list_rl_root);
        // For example level 1 on a density-2 screen gives 32 px, so the row's left padding is 32 +
        // 32 = 64 px.
        int indent = groupTag * dp(16);
        // Both rows share one layout. Each branch sets both visibilities and the padding again,
        // because a reused view may have shown the other kind of row.
        if (item.isUser()) {
            personRow.setVisibility(View.VISIBLE);
            deptRow.setVisibility(View.GONE);
            helper.getView(R.id.item_office_list_rl_list).setVisibility(View.GONE);
            personRow.setPadding(dp(16) + indent, personRow.getPaddingTop(), personRow.getPaddingRight(), personRow.getPaddingBottom());
            helper.setText(R.id.item_office_list_tv_remarks, item.getNameDesc());
            helper.setText(R.id.item_office_list_tv_tlstationname, item.getPostName());
            helper.getView(R.id.item_office_list_cb).setVisibility(View.GONE);
            ImageView icon = helper.getView(R.id.item_office_list_iv_icon);
            if (!TextUtils.isEmpty(item.getHeadPicture())) {
                Glide.with(mContext).load(item.getHeadPicture())
                        .apply(new RequestOptions().placeholder(R.drawable.head_icon).error(R.drawable.head_icon))
                        .into(icon);
            } else {
                icon.setImageResource(R.drawable.head_icon);
            }
        } else {
            personRow.setVisibility(View.GONE);
            deptRow.setVisibility(View.VISIBLE);
            deptRow.setPadding(dp(16) + indent, deptRow.getPaddingTop(), deptRow.getPaddingRight(), deptRow.getPaddingBottom());
            helper.setText(R.id.item_user_list_tv_remarks, item.getNameDesc());
        }
        // Both ids are registered on every row, but only the visible row can take a tap.
        helper.addOnClickListener(R.id.item_office_list_rl_root);
        helper.addOnClickListener(R.id.item_user_list_rl_root);
    }

    private int dp(int value) {
        // Rounded to the nearest pixel. For example 16 dp at density 1.5 gives 24 px.
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}
