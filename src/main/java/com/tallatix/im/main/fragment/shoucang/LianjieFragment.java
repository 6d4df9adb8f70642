/*
 * Shows saved entries in a RecyclerView and lets the user open, delete or forward each one. The
 * host passes the entries in through setObjBean. A tap opens a detail activity for that entry, and
 * a long press opens a three-item dialog. Forwarding first stores a message built from the entry's
 * text in forwardMessage, then opens a user or team picker. The picker's result comes back through
 * onActivityResult, which asks for confirmation and sends one copy per selected contact. Deleting
 * blanks the entry's text locally and posts its id to a server endpoint.
 */
package com.tallatix.im.main.fragment.shoucang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.team.activity.WelcomeUserAndOfficeActivity;
import com.netease.nim.uikit.business.team.bean.SuccessBean;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nimlib.o.a;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.tallatix.im.R;
import com.tallatix.im.main.activity.ShouCangXiangQingActivity;
import com.tallatix.im.main.fragment.shoucang.adapter.LianjieAdapter;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;
import com.tallatix.im.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class LianjieFragment extends ShoucangBaseFragment{

    private RecyclerView mShoucangLianjieFragmentRecyclerView;
    private LianjieAdapter mLianjieAdapter;
    /**
     * Holds the list last passed to setObjBean; it is stored only once the adapter exists.
     */
    private List<ShouCangBean.ObjBean> mShouCangBean;
    /**
     * Written by selectUser and read later by doForwardMessage and buildForwardRobotMessage, so it
     * must be set before a picker result arrives.
     */
    private IMMessage forwardMessage; // 转发的消息
    /**
     * Passed as the request code when launching the person or team picker and matched in
     * onActivityResult to choose a P2P or Team session.
     */
    private static final int REQUEST_CODE_FORWARD_PERSON = 1; // 转发个人
    private static final int REQUEST_CODE_FORWARD_TEAM = 2; // 转发群
    @Override
    public int intiViewId() {
        return R.layout.lianjie_fragment;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // mView and mContext must already be set when this runs, since the list and adapter are
        // built from them.
        mShoucangLianjieFragmentRecyclerView = (RecyclerView) mView.findViewById(R.id.shoucang_lianjie_fragment_recyclerView);
        mShoucangLianjieFragmentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mLianjieAdapter = new LianjieAdapter(mContext);
        mShoucangLianjieFragmentRecyclerView.setAdapter(mLianjieAdapter);
        mLianjieAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the row root open the detail screen; clicks on other child views
                // are ignored.
                if (view.getId() == R.id.lianjie_root){
                    ShouCangBean.ObjBean mObjBean = (ShouCangBean.ObjBean)adapter.getData().get(position);
                    Intent mIntent = new Intent(mContext, ShouCangXiangQingActivity.class);
                    // The whole entry travels as an intent extra, so the detail activity gets its
                    // own serialized copy rather than this list's object.
                    mIntent.putExtra("ShouCangBean",mObjBean);
                    startActivity(mIntent);
                }
            }
        });
        // Returning true consumes the long press, so the same gesture is not also handled as a
        // click.
        mLianjieAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                ShouCangBean.ObjBean mObjBean =  (ShouCangBean.ObjBean)adapter.getData().get(position);
               onNormalLongClick(mObjBean);
                return true;
            }
        });
    }

    @Override
    public void setObjBean(List<ShouCangBean.ObjBean> mShouCangBean) {
        // Before initView the adapter is null, so entries passed in that early are neither shown
        // nor kept, and the caller must pass them again after the view exists.
        if (mLianjieAdapter != null){
            this.mShouCangBean = mShouCangBean;
            mLianjieAdapter.setNewData(this.mShouCangBean);
        }
        // Logged on every call, whether or not the adapter was ready.
        Log.e("mLianjieAdapter","F执行了");
    }

    private void onNormalLongClick(ShouCangBean.ObjBean mObjBean) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        prepareDialogItems(mObjBean,alertDialog);
        alertDialog.show();
    }
    /**
     * The call order fixes the order of the dialog items: delete, then forward to person, then
     * forward to team.
     */
    private void prepareDialogItems(ShouCangBean.ObjBean mObjBean, CustomAlertDialog alertDialog) {
        // 消息删除
        longClickItemDelete(mObjBean, alertDialog);
        // 消息转发个人
        longClickItemForwardToPerson(mObjBean, alertDialog);
        // 消息转发群
        longClickItemForwardToTeam(mObjBean, alertDialog);
    }
    private void longClickItemDelete(ShouCangBean.ObjBean mObjBean, CustomAlertDialog alertDialog) {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                 // The id is turned into a string when the delete item is tapped, before the
                 // confirmation dialog appears.
                 String tId = mObjBean.getTlId()+"";
                // A second confirmation dialog guards the delete; choosing cancel does nothing.
                EasyAlertDialogHelper.createOkCancelDiolag(mContext, "删除操作", "确定要删除吗？", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }
                    @Override
                    public void doOkAction() {
                        if (mObjBean == null){
                            MyToast.show(mContext,"删除失败");
                            return;
                        }
                        if (TextUtils.isEmpty(tId))
                         {
                             MyToast.show(mContext,"删除失败");
                             return;
                         }
                         // 删除逻辑

                        mObjBean.setTlTxt("");
                        // The row shows blank text at once, before the network request is sent;
                        // the request is tagged with the context.
                        mLianjieAdapter.notifyDataSetChanged();
                        // Sends the entry id as the form field tlid; the only feedback wired here
                        // is a toast when the request succeeds.
                        OkGo.<SuccessBean>post("http://im.example/im/tl/api/removecollection")
                                .tag(mContext)
                                .params("tlid",tId)
                                .execute(new AbsCallback<SuccessBean>() {
                                    @Override
                                    public void onSuccess(Response<SuccessBean> response) {
                                        MyToast.show(mContext,"删除成功");
                                    }
                                    @Override
                                    public SuccessBean convertResponse(okhttp3.Response response) throws Throwable {
                                        return null;
                                    }
                                });
                    }
                }).show();
            }
        });
    }
    private void longClickItemForwardToPerson(ShouCangBean.ObjBean mObjBean, CustomAlertDialog alertDialog) {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_person), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
               // Both forward items go through selectUser, and the boolean picks the person picker
               // or the team picker.
               selectUser(mObjBean, false);
            }
        });
    }
    private void longClickItemForwardToTeam(ShouCangBean.ObjBean mObjBean, CustomAlertDialog alertDialog) {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_team), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                // Same path as forwarding to a person, but with isTeam true, so the team selector
                // opens.
                selectUser(mObjBean, true);
            }
        });
    }
    private void selectUser(ShouCangBean.ObjBean mObjBean, boolean isTeam) {
        // Builds the message to forward: its content is the entry's text, with the default
        // attachment status and an empty custom config.
        a msg =new a();
        msg.a(0);
        msg.a(290L);
        msg.setContent(mObjBean.getTlTxt());
        msg.setAttachStatus(AttachStatusEnum.def);
        msg.setConfig(new CustomMessageConfig());
        forwardMessage = msg;
        // 转发群
        if (isTeam) {
            // Teams are picked through the UI kit's contact selector in multi-select mode,
            // allowing up to 10000 teams.
            ContactSelectActivity.Option option = new ContactSelectActivity.Option();
            option.title = "选择群";
            option.type = ContactSelectActivity.ContactSelectType.TEAM;
            option.multi = true;
            option.maxSelectNum = 10000;

            NimUIKit.startContactSelector(mActivity, option, REQUEST_CODE_FORWARD_TEAM);
        } else {
            // People are picked in a separate activity, whose result is read back under
            // REQUEST_CODE_FORWARD_PERSON.
            Intent i = new Intent(mActivity, WelcomeUserAndOfficeActivity.class);
            i.putExtra("addmember", 2);//人
            startActivityForResult(i, REQUEST_CODE_FORWARD_PERSON);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with a non-empty RESULT_DATA list goes on; a cancelled pick or
        // an empty selection does nothing.
        if (resultCode == Activity.RESULT_OK) {
            final ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {
                switch (requestCode) {
                    case REQUEST_CODE_FORWARD_PERSON:
                        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(mActivity);
                        // The count shown comes from the selection; picking 3 people gives
                        // "已选择(3人)   确定转发？".
                        builder.content("已选择(" + selected.size() + "人)   确定转发？");
                        builder.contentGravity(com.afollestad.materialdialogs.GravityEnum.CENTER);
                        builder.negativeColor(Color.parseColor("#BDBDBD"));
                        builder.positiveColor(Color.parseColor("#4798D9"));
                        builder.negativeText("取消");
                        builder.positiveText("确定");
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The send happens only on the positive button, and the toast
                                // appears as soon as doForwardMessage returns.
                                doForwardMessage(selected,SessionTypeEnum.P2P);
                                Toast.makeText(mActivity, "转发成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.build().show();
                        break;
                    case REQUEST_CODE_FORWARD_TEAM:
                        com.afollestad.materialdialogs.MaterialDialog.Builder builderq = new com.afollestad.materialdialogs.MaterialDialog.Builder(mActivity);
                        // Same confirmation as for people, but the text counts teams and the send
                        // uses the Team session type.
                        builderq.content("已选择(" + selected.size() + "个群)   确定转发？");
                        builderq.contentGravity(com.afollestad.materialdialogs.GravityEnum.CENTER);
                        builderq.negativeColor(Color.parseColor("#BDBDBD"));
                        builderq.positiveColor(Color.parseColor("#4798D9"));
                        builderq.negativeText("取消");
                        builderq.positiveText("确定");
                        builderq.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                doForwardMessage(selected,SessionTypeEnum.Team);
                                Toast.makeText(mActivity, "转发成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builderq.build().show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    // 执行转发
    private void doForwardMessage(ArrayList<String> list, SessionTypeEnum sessionType) {

        // Each selected id gets its own message; for example, three team ids produce three sends,
        // each with the Team session type.
        for (int i = 0; i < list.size(); i++) {
            String contactId = list.get(i);

            IMMessage message;
            // Robot-type messages are rebuilt by buildForwardRobotMessage, and all other types are
            // copied through MessageBuilder.createForwardMessage.
            if (forwardMessage.getMsgType() == MsgTypeEnum.robot) {
                message = buildForwardRobotMessage(contactId,sessionType);
            } else {
                message = MessageBuilder.createForwardMessage(forwardMessage, contactId,sessionType);
            }

            // A null message ends the whole loop: contacts earlier in the list have already been
            // sent to, and later ones are skipped.
            if (message == null) {
                Toast.makeText(mActivity, "该类型不支持转发", Toast.LENGTH_SHORT).show();
                return;
            }

            // Passing false sends the message as a new message, not as a resend.
            NIMClient.getService(MsgService.class).sendMessage(message, false);
        }
    }

    /**
     * Returns null if the message is not robot-type, has no attachment, or its robot attachment
     * was sent by the robot. Otherwise it returns a plain text message with the same content for
     * the given contact and session type.
     */
    private IMMessage buildForwardRobotMessage(String contactId, SessionTypeEnum sessionType) {
        IMMessage message = null;
        if (forwardMessage.getMsgType() == com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.robot
                && forwardMessage.getAttachment() != null) {
            RobotAttachment forwardAttachment = (RobotAttachment) forwardMessage.getAttachment();
            if (forwardAttachment.isRobotSend()) {
                message = null;
            } else {
                message = MessageBuilder.createTextMessage(contactId, sessionType, forwardMessage.getContent());
            }
        }
        return message;
    }
}
