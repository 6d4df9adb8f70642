/*
 * Shows a list of saved video items and lets a long press on an item delete it or forward it as a
 * video message to picked people or groups. initView builds the RecyclerView and adapter, and
 * setObjBean later fills it. The long-press dialog either posts the item's id for removal or calls
 * selectUser. selectUser reads the remote video's size on a background thread, stores a built
 * message in forwardMessage, then opens a picker on the main thread. onActivityResult asks for
 * confirmation and doForwardMessage sends a copy of forwardMessage to each picked id, so
 * forwardMessage must be set before a picker result arrives.
 */
package com.tallatix.im.main.fragment.shoucang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.netease.nim.avchatkit.teamavchat.holder.MD5;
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
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.tallatix.im.R;
import com.tallatix.im.main.fragment.shoucang.adapter.ShipinAdapter;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;
import com.tallatix.im.utils.MyToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShipinFragment extends ShoucangBaseFragment
{
    private RecyclerView mShoucangShipinFragmentRecyclerView;
    private List<ShouCangBean.ObjBean> mShouCangBean;
    private ShipinAdapter mShipinAdapter;
    private Gson mGson;
    /**
     * Each request code is passed to a picker so onActivityResult can tell which picker returned
     * and pick the matching session type.
     */
    private static final int REQUEST_CODE_FORWARD_PERSON = 1; // 转发给个人
    private static final int REQUEST_CODE_FORWARD_TEAM = 2; // 转发给群
    /**
     * Set by selectUser and read by doForwardMessage. It stays null until a selectUser run
     * finishes building a message, and each new forward replaces the previous one.
     */
    private IMMessage forwardMessage = null;

    @Override
    public int intiViewId()
    {
        return R.layout.shipin_fragment;
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void initView()
    {
        mGson = new Gson();
        mShoucangShipinFragmentRecyclerView = (RecyclerView) mView.findViewById(R.id.shoucang_shipin_fragment_recyclerView);
        mShoucangShipinFragmentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mShipinAdapter = new ShipinAdapter(mContext);
        mShoucangShipinFragmentRecyclerView.setAdapter(mShipinAdapter);

        // Only long presses on child views registered by the adapter reach this. The position
        // indexes the adapter's current data, so the bean is the one shown in that row. Returning
        // true consumes the press.
        mShipinAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                ShouCangBean.ObjBean objBean = (ShouCangBean.ObjBean) adapter.getData().get(position);
                onNormalLongClick(objBean);
                return true;
            }
        });
    }

    private void onNormalLongClick(ShouCangBean.ObjBean objBean)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // Items are added in the order delete, forward to person, forward to team.
        prepareDialogItems(objBean, alertDialog);
        alertDialog.show();
    }

    private void prepareDialogItems(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog)
    {
        // 删除操作
        longClickItemDelete(objBean,alertDialog);
        // 转发给个人
        longClickItemForwardToPerson(objBean,alertDialog);
        // 转发到群
        longClickItemForwardToTeam(objBean,alertDialog);
    }

    @Override
    public void setObjBean(List<ShouCangBean.ObjBean> mShouCangBean)
    {
        // If the adapter does not exist yet because initView has not run, the list is dropped:
        // neither the field nor the adapter keeps it.
        if (mShipinAdapter != null)
        {
            this.mShouCangBean = mShouCangBean;
            mShipinAdapter.setNewData(mShouCangBean);
        }
        Log.e("mShipinAdapter", "F执行了");
    }


    //---------------------------------长按弹框函数---------------------------------

    /**
     * 删除操作
     */
    private void longClickItemDelete(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog)
    {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {

                // The id is read when the menu item is tapped, before the confirmation dialog, and
                // is captured for the OK action.
                final String tlId = String.valueOf(objBean.getTlId());
                EasyAlertDialogHelper.createOkCancelDiolag(mContext, "删除操作", "确定要删除吗？", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {

                    }
                    @Override
                    public void doOkAction() {

                        if (objBean == null)
                        {
                            MyToast.show(mContext,"删除失败");
                            return;
                        }

                        if (TextUtils.isEmpty(tlId))
                        {
                            MyToast.show(mContext,"删除失败");
                            return;
                        }
                        // Clearing the bean's video URL and refreshing the adapter changes the row
                        // at once, before the removal request is sent. The item stays in the list.
                        objBean.setTlVideourl("");
                        mShipinAdapter.notifyDataSetChanged();


                        // The id is sent as the form field "tlid", and the request is tagged with
                        // the context so it can be grouped under that tag.
                        PostRequest<SuccessBean> request = OkGo.<SuccessBean>post("http://im.example/app-IM/tl/api/removecollection")
                                .tag(mContext)//
                                .params("tlid",tlId);
                        request.execute(new AbsCallback<SuccessBean>() {
                            @Override
                            public SuccessBean convertResponse(okhttp3.Response response) throws Throwable {
                                return null;
                            }

                            @Override
                            public void onSuccess(Response<SuccessBean> response) {
                                MyToast.show(mContext,"删除成功");
                            }
                        });
                    }
                }).show();
            }
        });
    }

    /**
     * 转发给个人
     */
    private void longClickItemForwardToPerson(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog)
    {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_person), new CustomAlertDialog.onSeparateItemClickListener()
        {
            @Override
            public void onClick() {
                // 转发给个人
                selectUser(objBean,false);
            }
        });
    }

    /**
     * 转发到群
     */
    private void longClickItemForwardToTeam(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog)
    {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_team), new CustomAlertDialog.onSeparateItemClickListener()
        {
            @Override
            public void onClick()
            {
                // 转发到群
                selectUser(objBean,true);
            }
        });
    }

    //---------------------------------长按弹框逻辑函数---------------------------------

    /**
     * 在子线程读取视频大小，构造待转发的视频消息后回到主线程选择转发对象
     */
    private void selectUser(ShouCangBean.ObjBean objBean, final boolean isGroup)
    {
        // Opening an HTTP connection is not allowed on Android's main thread, so the size lookup
        // and message building run on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String path = objBean.getTlVideourl();
                URL url = null;
                try {
                    url = new URL(path);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A malformed URL ends the thread quietly: no message is built and no picker
                // opens.
                if (url == null) {
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // This makes the connection and reads the Content-Length header. It is -1 when
                    // the server does not send one, and that value is used as the size as it
                    // stands.
                    final int length = connection.getContentLength();
                    a customMessage = new a();
                    customMessage.a(3);
                    JsonObject jsonObject = new JsonObject();
                    // The hash is taken from the current time in milliseconds, not from the file,
                    // so each forward gets a fresh value.
                    String md5 = MD5.getStringMD5(String.valueOf(System.currentTimeMillis()));

                    String tlMark = objBean.getTlMark();
                    // A name with no extension gets the item's extension appended with dots
                    // stripped, so "clip" with ".mp4" becomes "clip.mp4".
                    if (!tlMark.contains("."))
                    {
                        tlMark = tlMark + "." + objBean.getTlExtra2().replace(".","");
                    }
                    jsonObject.addProperty("md5", md5);
                    jsonObject.addProperty("name", tlMark);
                    jsonObject.addProperty("url", objBean.getTlVideourl());
                    jsonObject.addProperty("size", length);
                    jsonObject.addProperty("ext", objBean.getTlExtra2().replace(".",""));
                    customMessage.c(jsonObject.toString());

                    JsonObject jsonObject2 = new JsonObject();
                    // Serialized as {"KEY_ENABLE_ROUTE":false} and handed to the message as a
                    // second JSON string.
                    jsonObject2.addProperty("KEY_ENABLE_ROUTE", false);
                    customMessage.d(jsonObject2.toString());
                    customMessage.setAttachStatus(AttachStatusEnum.def);
                    // The attachment repeats the md5, URL, name, extension and size written into
                    // the JSON above, so both describe the same file.
                    VideoAttachment videoAttachment = new VideoAttachment();
                    videoAttachment.setMd5(md5);
                    videoAttachment.setUrl(objBean.getTlVideourl());
                    videoAttachment.setDisplayName(tlMark);
                    videoAttachment.setExtension(objBean.getTlExtra2().replace(".",""));
                    videoAttachment.setSize(length);
                    customMessage.setAttachment(videoAttachment);

                    CustomMessageConfig customMessageConfig = new CustomMessageConfig();
                    customMessage.setConfig(customMessageConfig);
                    forwardMessage = customMessage;

                    // Starting an activity must happen on the UI thread, so the picker launch is
                    // posted to the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isGroup)
                            {
                                ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                                option.title = "选择群";
                                option.type = ContactSelectActivity.ContactSelectType.TEAM;
                                // Many groups can be picked at once, up to 10000.
                                option.multi = true;
                                option.maxSelectNum = 10000;
                                NimUIKit.startContactSelector(mActivity, option, REQUEST_CODE_FORWARD_TEAM);
                            }
                            else
                            {
                                Intent intent = new Intent(mActivity,WelcomeUserAndOfficeActivity.class);
                                intent.putExtra("addmember",2);
                                // Started from the fragment so the result comes back to this
                                // fragment's onActivityResult with REQUEST_CODE_FORWARD_PERSON.
                                startActivityForResult(intent,REQUEST_CODE_FORWARD_PERSON);
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns here, and nothing is sent.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        // Both pickers return ids under the same key. A null or empty list shows no dialog.
        final ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
        if (selected != null && !selected.isEmpty()) {
            switch (requestCode) {
                case REQUEST_CODE_FORWARD_PERSON: {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
                    // The count comes from the returned list, so three picked ids give "已选择(3人)".
                    builder.content("已选择("+selected.size()+"人)   确定转发？").contentGravity(GravityEnum.CENTER);
                    builder.negativeColor(Color.parseColor("#BDBDBD")).positiveColor(Color.parseColor("#4798D9"));
                    builder.negativeText("取消");
                    builder.positiveText("确定");
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The toast is shown right after the sends are queued. It does not
                            // wait for delivery.
                            doForwardMessage(selected, SessionTypeEnum.P2P);
                            Toast.makeText(mActivity,"转发成功",Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.build().show();
                }
                break;
                // Same confirmation flow as for people, but the ids are sent as team sessions.
                case REQUEST_CODE_FORWARD_TEAM: {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
                    builder.content("已选择("+selected.size()+"个群)   确定转发？").contentGravity(GravityEnum.CENTER);
                    builder.negativeColor(Color.parseColor("#BDBDBD")).positiveColor(Color.parseColor("#4798D9"));
                    builder.negativeText("取消");
                    builder.positiveText("确定");
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            doForwardMessage(selected, SessionTypeEnum.Team);
                            Toast.makeText(mActivity,"转发成功",Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.build().show();
                }
                break;
            }
        }
    }

    private void doForwardMessage(ArrayList<String> selected, SessionTypeEnum sessionType) {
        // Each picked id gets its own message, built from the same forwardMessage.
        for (int i = 0; i < selected.size(); i++) {
            String sessionId = selected.get(i); //可以是uid也可以是tid
            IMMessage message;
            // send message
            if (forwardMessage.getMsgType() == MsgTypeEnum.robot) {
                message = buildForwardRobotMessage(sessionId, sessionType);
            } else {
                message = MessageBuilder.createForwardMessage(forwardMessage, sessionId, sessionType);
            }

            // A null message stops the loop, so ids later in the list get nothing while earlier
            // ones have already been sent.
            if (message == null) {
                Toast.makeText(mActivity,"该类型不支持转发",Toast.LENGTH_SHORT).show();

                return;
            }

            // The false flag sends this as a new message rather than a resend.
            NIMClient.getService(MsgService.class).sendMessage(message, false);
        }
    }

    private IMMessage buildForwardRobotMessage(String sessionId, SessionTypeEnum sessionType) {
        // Returns null when forwardMessage is not a robot message or has no attachment.
        if (forwardMessage.getMsgType() != MsgTypeEnum.robot || forwardMessage.getAttachment() == null) {
            return null;
        }
        // Robot messages sent by the robot itself are not forwarded. Ones sent to it become a
        // plain text message with the same content.
        if (((RobotAttachment) forwardMessage.getAttachment()).isRobotSend()) {
            return null;
        } else {
            return MessageBuilder.createTextMessage(sessionId, sessionType, forwardMessage.getContent());
        }
    }

}
