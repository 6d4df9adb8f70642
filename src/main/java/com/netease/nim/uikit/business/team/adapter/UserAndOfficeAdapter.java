/*
 * Shows people and departments in one layout, where each row turns on one of two root views
 * according to the item's tag. Tag "0" makes a person row with name, office and station, avatar
 * and a checkbox. Any other tag makes a department row with a name and a fixed icon. The checkbox
 * is checked when the lowercased id is in idList. Ids already in the team are forced checked and
 * disabled.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.bean.UserAndOfficeListBean;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户或者部门列表adapter
 *  用一个adapter实现两个itemView
 */
@Deprecated
public class UserAndOfficeAdapter extends BaseQuickAdapter<UserAndOfficeListBean.ObjBean,BaseViewHolder> {

    private Context mContext;
    /**
     * Selected ids; setIdList replaces the reference, so the caller's list is read directly on
     * each bind.
     */
    private List<String> idList;
    /**
     * Ids already in the team, compared case-insensitively by isInGrouped.
     */
    private List<String> inGroupedTeamMember;

    public UserAndOfficeAdapter(Context context) {
        super(R.layout.item_office_and_user);
        this.mContext = context;
        idList = new ArrayList<>();
        // The field has no initializer, so at this point it is still null and a new list is always
        // created.
        if (inGroupedTeamMember == null) {
            inGroupedTeamMember = new ArrayList<>();
        }
    }


    public UserAndOfficeAdapter(Context context,List<String> inGroupedTeamMember) {
        this(context);
        // A null argument is treated as an empty list, and the given ids are copied rather than
        // kept by reference.
        this.inGroupedTeamMember.addAll(inGroupedTeamMember == null?new ArrayList<String>():inGroupedTeamMember);
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    @Override
    public void setNewData(@Nullable List<UserAndOfficeListBean.ObjBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserAndOfficeListBean.ObjBean item) {
        helper.setIsRecyclable(false);
        if (item.getBean().getTag().equals("0")) {
            helper.setVisible(R.id.item_office_list_rl_root, true);
            if (!TextUtils.isEmpty(item.getTlusername())) {
                helper.setText(R.id.item_office_list_tv_remarks, item.getTlusername());
            }else{
                helper.setText(R.id.item_office_list_tv_remarks, "（Null）");
            }

            if (!TextUtils.isEmpty(item.getTlstationname())) {
                // Shown as office and station joined by a slash, for example "Sales/Lead"; when
                // the station is empty the whole line falls back to the placeholder.
                helper.setText(R.id.item_office_list_tv_tlstationname, item.getOfficename() + "/" + item.getTlstationname());
            }else{
                helper.setText(R.id.item_office_list_tv_tlstationname,"（Null）");
            }
            // Selection is matched on the lowercased id, so the id list must hold lowercase
            // entries.
            if (idList != null && idList.size() > 0 &&idList.contains(item.getId().toLowerCase())) {
                helper.setChecked(R.id.item_office_list_cb, true);
            }else{
                helper.setChecked(R.id.item_office_list_cb,false);
            }

            // This runs after the selection check, so membership in the team overrides it: a
            // member is shown checked and cannot be toggled.
            if (isInGrouped(item.getId())) {
                helper.getView(R.id.item_office_list_cb).setEnabled(false);
                helper.setChecked(R.id.item_office_list_cb, true);
                CheckBox view = helper.getView(R.id.item_office_list_cb);
            }else{
                helper.getView(R.id.item_office_list_cb).setEnabled(true);
            }

            HeadImageView headImageView = helper.getView(R.id.item_office_list_iv_icon);
            if (!TextUtils.isEmpty(item.getId())) {
                // The avatar is looked up by the lowercased id, the same form used for selection
                // matching.
                headImageView.loadBuddyAvatar(item.getId().toLowerCase());
            }else{
                headImageView.setImageResource(R.drawable.head_icon);
            }
        }else{
            helper.setVisible(R.id.item_user_list_rl_root, true);
            if (!TextUtils.isEmpty(item.getBean().getName())) {
                helper.setText(R.id.item_user_list_tv_remarks, item.getBean().getName());
            }else{
                helper.setText(R.id.item_user_list_tv_remarks, "（Null）");
            }
            //设置图片
            helper.setImageResource(R.id.item_user_list_iv_icon,R.drawable.nim_list_icon);
        }

        // Listeners go on both roots and the checkbox in every row; only the root made visible for
        // the row's tag can receive a click.
        helper.addOnClickListener(R.id.item_office_list_rl_root)
               .addOnClickListener(R.id.item_user_list_rl_root)
               .addOnClickListener(R.id.item_office_list_cb);
    }

    /**
     * Linear scan that lowercases both sides, so "ABC" matches "abc"; it returns false when the
     * team list is empty.
     */
    private boolean isInGrouped(String id) {
        boolean isInGrouped = false;
        for (String inGroupedId : inGroupedTeamMember) {
            if (inGroupedId.toLowerCase().equals(id.toLowerCase())) {
                isInGrouped = true;
                break;
            }
        }
        return isInGrouped;
    }
}
