/*
 * Shows team members followed by two trailing slots, the first for adding members and the second
 * for removing them. setNewData copies the members into the adapter's own list and appends two
 * null placeholders. convert then uses the row's layout position to choose between a member row
 * and one of the two action slots. While member rows are bound, the accounts of owners and
 * managers are collected into mAccountList. The trailing delete slot is shown only if the
 * constructor's mFromAccount was among the accounts collected from rows bound before it.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Team 成员ListView的adapter
 */
public class TeamMemberAdapter1 extends BaseQuickAdapter<TeamMember, BaseViewHolder> {

    /**
     * Backing list handed to the base adapter, so its size, including the two placeholders, is the
     * row count that convert's position checks compare against.
     */
    private ArrayList<TeamMember> mData = new ArrayList<TeamMember>();

    private String mFromAccount;

    private String mAccount;

    /**
     * Filled only by convert, with the account of every owner or manager row it binds.
     */
    private ArrayList<String>  mAccountList;


    public TeamMemberAdapter1(int layoutResId, String FromAccount ) {
        super(layoutResId);
        this.mFromAccount=FromAccount;
        mAccountList=new ArrayList<>();
    }

    /**
     * With 3 members, mData holds 5 entries: positions 0 to 2 are members, position 3 is the add
     * slot and position 4 is the delete slot.
     */
    @Override
    public void setNewData(List<TeamMember> data) {
        mData.clear();
        mData.addAll(data);
        mData.add(null);
        mData.add(null);
        super.setNewData(mData);
        notifyDataSetChanged();
        Log.e("群成员date",String.valueOf(mData));
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamMember item) {
        // Keeps RecyclerView from handing this holder to another position, so visibility set for
        // an action slot does not carry over into a member row.
        helper.setIsRecyclable(false);
        HeadImageView headImageView = helper.getView(R.id.zzjg1_iv_add_hread1);//头像

        // 最后两个位置分别是添加和删除按钮
        if (helper.getLayoutPosition() < mData.size() - 2) {

          // The account is recorded before the tag is set, so it counts toward the delete check
          // even if this row is the only owner.
          if (item.getType() == TeamMemberType.Owner){
              mAccount = item.getAccount();
              mAccountList.add(mAccount);

              helper.setImageResource( R.id.zzjg1_iv_add_tag,R.drawable.icon_qunzhu);
              helper.setVisible(R.id.zzjg1_iv_add_tag,true);
          }

             if (item.getType()==TeamMemberType.Manager){
                 helper.setImageResource(R.id.zzjg1_iv_add_tag,R.drawable.icon_guanliyuan);
                 helper.setVisible(R.id.zzjg1_iv_add_tag,true);
                 mAccount = item.getAccount();
                 mAccountList.add(mAccount);
             }
            helper.setVisible(R.id.nim_team_member_ll,true);


            if (!TextUtils.isEmpty(item.getAccount())) {
                headImageView.loadBuddyAvatar(item.getAccount());
            } else {
                headImageView.setImageResource(R.drawable.head_icon);
            }


            // The display name is taken from the first non-empty source in order: user name,
            // contact alias, team nickname, then UserInfoHelper's name.
            String oAlios = NimUIKit.getContactProvider().getAlias(item.getAccount());//获取备注
            String mUsername =MyUserInfo.getUserName(item.getAccount(),mContext);//昵称
            if (!TextUtils.isEmpty(mUsername)) {
                helper.setText(R.id.zzjg1_tv_add_name1, mUsername);
            } else if(!TextUtils.isEmpty(oAlios)){//如果有备注
                helper.setText(R.id.zzjg1_tv_add_name1, oAlios );
            }else if (!TextUtils.isEmpty(item.getTeamNick())) {//如果有被设置昵称
                helper.setText(R.id.zzjg1_tv_add_name1, item.getTeamNick());
            }else {
                helper.setText(R.id.zzjg1_tv_add_name1, UserInfoHelper.getUserName(item.getAccount()));
            }

            //设置成员删除和添加
            helper.setVisible(R.id.nim_team_member_add, false);
            helper.setVisible(R.id.nim_team_member_delete, false);
        }else{
            //设置成员的list不显示
            helper.setVisible(R.id.nim_team_member_ll,false);
            //设置群成员删除和添加
            helper.setVisible(R.id.nim_team_member_add, false);
            helper.setVisible(R.id.nim_team_member_delete, false);


            // Both buttons were hidden just above, so exactly one is re-shown, depending on which
            // of the last two positions this is.
            if (helper.getLayoutPosition() == mData.size() - 2) {
                //设置成员添加
                helper.setVisible(R.id.nim_team_member_add, true);
            } else if (helper.getLayoutPosition() == mData.size() - 1) {
                //设置成员删除
                helper.setVisible(R.id.nim_team_member_delete, true);
            }
            //只有群主或管理员显示删除
            if (!mAccountList.contains(mFromAccount)){
                // Only owners and managers seen in earlier member rows are in mAccountList, so if
                // mFromAccount is not one of them the delete slot stays hidden.
                helper.setVisible(R.id.nim_team_member_delete, false);
            }
        }


        // The same three click targets are registered on every row; click handlers tell the row
        // types apart by view id.
        helper.addOnClickListener(R.id.nim_team_member_add)
                .addOnClickListener(R.id.nim_team_member_delete)
                .addOnClickListener(R.id.nim_team_member_ll);
    }
}
