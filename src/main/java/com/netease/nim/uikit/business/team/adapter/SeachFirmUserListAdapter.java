/*
 * Binds firm search results of two row kinds, chosen by the bean's tag. Tag "0" rows show a person
 * with an avatar, a name, an office/station line and a checkbox. Tag "1" rows show only a name
 * with a fixed icon. The checkbox state is derived from idList (selected ids), and ids already in
 * the group override it. Clicks on both row roots and on the checkbox go to the child-click
 * listener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.SeachFirmBean;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.List;

public class SeachFirmUserListAdapter extends BaseQuickAdapter<SeachFirmBean.ObjBean.UserListBean, BaseViewHolder> {

    private Context mContext;
    /**
     * Selected ids, read on every bind. The reference is stored, not copied.
     */
    private List<String> idList;


    /**
     * Ids already in the team. They are filled by copying in the two-argument constructor and
     * compared ignoring case.
     */
    private List<String> inGroupedTeamMember;



    public SeachFirmUserListAdapter(Context context,List<String> inGroupedTeamMember) {
        // Delegates first to the one-argument constructor, which creates this field's list so the
        // addAll below has a target.
        this(context);


        // A null argument is treated as no members. This reassigns the parameter, not the field.
        if(inGroupedTeamMember==null){
            inGroupedTeamMember=new ArrayList<>();
        }

        this.inGroupedTeamMember.addAll(inGroupedTeamMember);
    }

    public SeachFirmUserListAdapter(Context mContext) {
        super(R.layout.item_office_and_user);
        this.mContext = mContext;
        if(inGroupedTeamMember==null){
            inGroupedTeamMember=new ArrayList<>();
        }

    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    @Override
    public void setNewData(@Nullable List<SeachFirmBean.ObjBean.UserListBean> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SeachFirmBean.ObjBean.UserListBean item) {
        helper.setIsRecyclable(false);
        // Rows whose tag is neither "0" nor "1" bind no content and only get the click listeners.
        if (item.getBean().getTag().equals("0")){

            // Only this branch's root is made visible. The other root keeps the layout default,
            // and the holder is never recycled.
            helper.setVisible(R.id.item_office_list_rl_root,true);
            if (!TextUtils.isEmpty(item.getTlusername())) {
                helper.setText(R.id.item_office_list_tv_remarks,item.getTlusername());
                helper.setVisible(R.id.item_office_list_tv_remarks,true);
            }else {
                helper.setVisible(R.id.item_office_list_tv_remarks,false);
            }

            if (!TextUtils.isEmpty(item.getTlstationname())){
                // The office name is prefixed as is, so office "Sales" with station "Lead" shows
                // "Sales/Lead". The line is shown only when the station is non-empty.
                helper.setText(R.id.item_office_list_tv_tlstationname,item.getOfficename()+"/"+item.getTlstationname());
                helper.setVisible(R.id.item_office_list_tv_tlstationname,true);
            }else {
                helper.setVisible(R.id.item_office_list_tv_tlstationname,false);
            }

            // Selection is matched on the lower-cased id, so idList must hold lower-case ids.
            if (idList!=null&&idList.size()>0){
                if (idList.contains(item.getId().toLowerCase())){
                    helper.setChecked(R.id.item_office_list_cb, true);
                }else {
                    helper.setChecked(R.id.item_office_list_cb, false);
                }

            }else {
                helper.setChecked(R.id.item_office_list_cb, false);
            }

            // Visibility is set independently of the checked state, so a hidden box can still be
            // checked.
            if (item.isShowChecked()){
                helper.setVisible(R.id.item_office_list_cb,true);
            }else {
                helper.setVisible(R.id.item_office_list_cb,false);
            }

            // This runs after the idList check so group membership wins. For example, id "AB" with
            // group member "ab" and an empty idList ends up checked and disabled.
            if(isInGrouped(item.getId())){
                helper.getView(R.id.item_office_list_cb).setEnabled(false);
                helper.setChecked(R.id.item_office_list_cb, true);
            }else{
                // Re-enabled explicitly for ids outside the group.
                helper.getView(R.id.item_office_list_cb).setEnabled(true);
            }
            HeadImageView icon=helper.getView(R.id.item_office_list_iv_icon);
            if (!TextUtils.isEmpty(item.getId())){
                icon.loadBuddyAvatar(item.getId().toLowerCase());
            }else {
                icon.setImageResource(R.drawable.icon_logo2);
            }

        }else if (item.getBean().getTag().equals("1")){
            helper.setVisible(R.id.item_user_list_rl_root,true);
            if (!TextUtils.isEmpty(item.getBean().getName())) {
                helper.setText(R.id.item_user_list_tv_remarks,item.getBean().getName());
                Log.e("getBeangetName",item.getBean().getName());
                helper.setVisible(R.id.item_user_list_tv_remarks,true);
            }else {
                helper.setVisible(R.id.item_user_list_tv_remarks,false);
            }
            helper.setImageResource(R.id.item_user_list_iv_icon,R.drawable.nim_list_icon);

        }


        CheckBox checkBox= helper.getView(R.id.item_office_list_cb);

        // All three listeners are registered whatever the tag, including on the root that the
        // branch did not show.
        helper.addOnClickListener(R.id.item_office_list_rl_root).addOnClickListener(R.id.item_user_list_rl_root).addOnClickListener(R.id.item_office_list_cb);
    }

    /**
     * Linear scan that lower-cases both sides, so "Ab" matches "aB". It costs one pass over the
     * group list per bound row.
     */
    private boolean isInGrouped(String id){
       for(String accid :inGroupedTeamMember){
           if(accid.toLowerCase().equals(id.toLowerCase())){
               return true;
           }
       }
       return false;
    }
}
