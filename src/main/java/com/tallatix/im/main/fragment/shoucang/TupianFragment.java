/*
 * Shows the user's favorited image items in a vertical list, opens a zoomable previewer on tap,
 * and offers delete, forward-to-person, forward-to-team and share from a long-press dialog.
 * initView creates the adapter, so it must run before setObjBean, which keeps only favorites with
 * a non-empty picture URL and hands them to the adapter. Forwarding happens in two steps:
 * selectUser builds an image message on a worker thread, stores it in forwardMessage and opens a
 * picker, then onActivityResult confirms the choice and doForwardMessage sends the stored message
 * to each selected session. Deleting blanks the entry's picture URL so the preview list and index
 * counting skip it, then posts the removal to the server.
 */
package com.tallatix.im.main.fragment.shoucang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.tallatix.im.R;
import com.tallatix.im.main.bean.UserViewInfo;
import com.tallatix.im.main.fragment.shoucang.adapter.TupianAdapter;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;
import com.tallatix.im.utils.GlideImageLoader;
import com.tallatix.im.utils.MyToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * mView, mContext and mActivity, used throughout, are not declared here and come from
 * ShoucangBaseFragment.
 */
public class TupianFragment extends ShoucangBaseFragment {


    private TupianAdapter mTupianAdapter;
    private RecyclerView mShoucangTupianFragmentRecyclerView;
    /**
     * Filtered list handed to the adapter; replaced with a fresh list on every setObjBean call
     * that finds the adapter ready.
     */
    private List<ShouCangBean.ObjBean> mShouCangBean;
    /**
     * Shared between the two forwarding steps: written by selectUser's worker thread, read by
     * doForwardMessage after the picker returns; null until the first forward has been prepared.
     */
    private IMMessage forwardMessage;
    /**
     * The two request codes tell onActivityResult which picker returned; the person picker is
     * started from this fragment, the team picker through NimUIKit with mActivity.
     */
    private static final int REQUEST_CODE_FORWARD_PERSON = 1;
    private static final int REQUEST_CODE_FORWARD_TEAM = 2;

    @Override
    public int intiViewId() {
        return R.layout.tupian_fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        //图片查看器初始化
        ZoomMediaLoader.getInstance().init(new GlideImageLoader());
        mShoucangTupianFragmentRecyclerView = (RecyclerView) mView.findViewById(R.id.shoucang_tupian_fragment_recyclerView);
        mShoucangTupianFragmentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mTupianAdapter = new TupianAdapter(mContext);
        mShoucangTupianFragmentRecyclerView.setAdapter(mTupianAdapter);
        //设置点击监听
        mTupianAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tupian_root://图片预览
                        //设置属性
                        ArrayList<UserViewInfo> userViewInfos = getUserViewInfo();

                        // Bounds of the visible thumbnails are recorded on the preview entries
                        // before the previewer starts, so it knows where each image sits on
                        // screen.
                        int firstVisiblePosition = ((LinearLayoutManager) mShoucangTupianFragmentRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        computeBoundsBackward(firstVisiblePosition, userViewInfos);

                        // Converts the adapter position into an index within userViewInfos, which
                        // skips entries with an empty URL; e.g. with URLs "a", "", "b", "c" at
                        // positions 0 to 3, tapping position 3 counts positions 0 and 2, giving
                        // index 2, which is "c".
                        int currentIndex = 0;
                        List<ShouCangBean.ObjBean> data = mTupianAdapter.getData();
                        for (int i = 0; i < position; i++) {
                            if (!TextUtils.isEmpty(data.get(i).getTlPicurl())) {
                                currentIndex++;
                            }
                        }

                        GPreviewBuilder.from(mActivity)
                                .setData(userViewInfos)
                                .setCurrentIndex(currentIndex)
                                .setSingleFling(true)
                                .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                                .start();//启动
                        break;
                }
            }
        });
        //设置长点击
        mTupianAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

                // Returning true consumes the long press so no plain click follows it.
                ShouCangBean.ObjBean objBean = (ShouCangBean.ObjBean) adapter.getData().get(position);
                onNormalLongClick(objBean);
                return true;
            }
        });

    }

    @Override
    public void setObjBean(List<ShouCangBean.ObjBean> objBean) {
        // Data delivered before initView has created the adapter is dropped, not kept for later.
        if (mTupianAdapter != null) {
            mShouCangBean = new ArrayList<>();
            for (ShouCangBean.ObjBean bean : objBean) {
                // Only entries carrying a picture URL are kept, so this list holds image favorites
                // only.
                if (!TextUtils.isEmpty(bean.getTlPicurl())) {
                    mShouCangBean.add(bean);
                }
            }
            mTupianAdapter.setNewData(mShouCangBean);
        }
        Log.e("mTupianAdapter", "F执行了");

    }

    private void onNormalLongClick(ShouCangBean.ObjBean objBean) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        prepareDialogItems(objBean, alertDialog);

        alertDialog.show();
    }

    /**
     * Dialog items appear in call order: delete, forward to person, forward to team, then share.
     */
    private void prepareDialogItems(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog) {

        longClickItemDelete(objBean, alertDialog);
        longClickItemForwardToPerson(objBean, alertDialog);
        longClickItemForwardToTeam(objBean, alertDialog);

        longClickItemshare(objBean, alertDialog);//分享
    }

    private void longClickItemshare(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog) {
        alertDialog.addItem("分享", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                //获取下载地址
                String tlPicurl = objBean.getTlPicurl();

                // Sharing hands the picture URL to DonwloadSaveImg, which downloads the image
                // using this context.
                DonwloadSaveImg.donwloadImg(getContext(), tlPicurl);

            }
        });
    }

    private void longClickItemDelete(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog) {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                // The id is turned into a string by concatenation so it can be sent as the "tlid"
                // request parameter.
                String tlId = "" + objBean.getTlId();

                EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                        return;
                    }

                    @Override
                    public void doOkAction() {
                        if (objBean == null) {
                            MyToast.show(mContext, "删除失败");
                            return;
                        }
                        if (TextUtils.isEmpty(tlId)) {
                            MyToast.show(mContext, "删除失败");
                            return;
                        }
                        // The entry is blanked locally before the server answers; getUserViewInfo
                        // and the preview index loop both skip empty URLs, so it drops out of
                        // previews at once.
                        objBean.setTlPicurl("");
                        mTupianAdapter.notifyDataSetChanged();
                        // 网络请求，删除这条收藏bean
                        PostRequest<SuccessBean> request = OkGo.<SuccessBean>post("http://im.host.example/im-server/tl/api/removecollection")//
                                .tag(mContext)
                                .params("tlid", tlId);
                        // The request is tagged with mContext; convertResponse returns null so the
                        // server body is never parsed, and onSuccess only shows a toast.
                        request.execute(new AbsCallback<SuccessBean>() {
                            @Override
                            public SuccessBean convertResponse(okhttp3.Response response) throws Throwable {
                                return null;
                            }

                            @Override
                            public void onSuccess(Response<SuccessBean> response) {
                                MyToast.show(mContext, "删除成功");

                            }
                        });
                    }

                };
                // The delete runs only from the OK action of this confirmation dialog; cancel does
                // nothing.
                EasyAlertDialogHelper.createOkCancelDiolag(mContext, "删除操作", "确定要删除吗？", true, listener).show();

            }
        });
    }

    private void longClickItemForwardToPerson(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog) {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_person), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                selectUser(objBean, false);
            }
        });
    }

    private void longClickItemForwardToTeam(ShouCangBean.ObjBean objBean, CustomAlertDialog alertDialog) {
        alertDialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_team), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                selectUser(objBean, true);
            }
        });
    }

    private void selectUser(ShouCangBean.ObjBean objBean, final boolean isGroup) {

        // Runs on a new thread because opening an HttpURLConnection to read the content length is
        // network I/O, which Android does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tlPicurl = objBean.getTlPicurl();
                //URL网络路径
                URL url = null;
                try {
                    // An unparsable URL ends the thread quietly: no message is built,
                    // forwardMessage keeps its old value and no picker opens.
                    url = new URL(tlPicurl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    //获取URL网络路径长度
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is then stored as the size unchanged.
                    long length = con.getContentLength();//返回文档的内容长度
                    //手动构造一条图片消息用于转发
                    a msg = new a();
                    msg.a(1);

                    JsonObject o = new JsonObject();
                    // The md5 value is a hash of the current time in milliseconds, not of the
                    // image bytes.
                    String stringMD5 = MD5.getStringMD5(String.valueOf(System.currentTimeMillis()));
                    String tlMark = objBean.getTlMark();
                    // Adds an extension to a mark that has none; e.g. mark "photo" with extra2
                    // ".jpg" becomes "photo.jpg", and the same dot-stripped extra2 gives the ext
                    // "jpg".
                    if (!tlMark.contains(".")) {
                        tlMark = tlMark + "." + objBean.getTlExtra2().replace(".", "");
                    }
                    o.addProperty("md5", stringMD5);
                    o.addProperty("name", tlMark);
                    o.addProperty("url", objBean.getTlPicurl());
                    o.addProperty("size", (int) length);
                    o.addProperty("ext", objBean.getTlExtra2().replace(".", ""));

                    // The same md5, name, URL, size and extension are written both into this JSON
                    // and into the ImageAttachment below, so the two stay consistent.
                    msg.c(o.toString());
                    JsonObject j = new JsonObject();
                    // A JSON object holding KEY_ENABLE_ROUTE set to false is passed to msg.d as a
                    // string.
                    j.addProperty("KEY_ENABLE_ROUTE", false);
                    msg.d(j.toString());
                    msg.setAttachStatus(AttachStatusEnum.def);
                    ImageAttachment attachment = new ImageAttachment();
                    attachment.setMd5(stringMD5);
                    attachment.setUrl(objBean.getTlPicurl());
                    attachment.setDisplayName(tlMark);
                    attachment.setExtension(objBean.getTlExtra2().replace(".", ""));
                    attachment.setSize((int) length);
                    msg.setAttachment(attachment);
                    CustomMessageConfig config = new CustomMessageConfig();
                    msg.setConfig(config);
                    // The message is stored before the picker opens so onActivityResult can
                    // forward it later; the write happens on the worker thread.
                    forwardMessage = msg;
                    // Starting activities touches the UI, so it is posted to the main looper
                    // rather than run on this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isGroup) {
                                ContactSelectActivity.Option option = new ContactSelectActivity.Option();

                                option.title = "选择群";
                                option.type = ContactSelectActivity.ContactSelectType.TEAM;
                                option.multi = true;
                                // The team picker allows multiple selection of up to 10000 teams.
                                option.maxSelectNum = 10000;

                                NimUIKit.startContactSelector(mActivity, option, REQUEST_CODE_FORWARD_TEAM);
                            } else {
                                Intent intent = new Intent(mActivity, WelcomeUserAndOfficeActivity.class);
                                // The person picker is the app's own activity; its result is read
                                // under ContactSelectActivity.RESULT_DATA, the same key as the
                                // team picker.
                                intent.putExtra("addmember", 2);
                                startActivityForResult(intent, REQUEST_CODE_FORWARD_PERSON);
                            }


                        }
                    });
                } catch (IOException e) {
                    // I/O failures are only logged; the user sees no message and no picker opens.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled pickers and empty selections end here, so no confirmation dialog is shown.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        final ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
        if (selected == null || selected.isEmpty()) {
            return;
        }

        // Both branches show the same confirmation dialog, differing only in the count label and
        // the session type passed to doForwardMessage.
        switch (requestCode) {
            case REQUEST_CODE_FORWARD_PERSON: {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
                builder.content("已选择(" + selected.size() + "人)   确定转发？");
                builder.contentGravity(GravityEnum.CENTER);
                builder.negativeColor(Color.parseColor("#BDBDBD"));
                builder.positiveColor(Color.parseColor("#4798D9"));
                builder.negativeText("取消");
                builder.positiveText("确定");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doForwardMessage(selected, SessionTypeEnum.P2P);
                        // The toast appears as soon as the send calls are issued, without waiting
                        // for any send result.
                        Toast.makeText(mActivity, "转发成功", Toast.LENGTH_SHORT).show();
                    }
                });
                MaterialDialog dialog = builder.build();
                dialog.show();
                break;
            }
            case REQUEST_CODE_FORWARD_TEAM: {

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
                builder.content("已选择(" + selected.size() + "个群)   确定转发？");
                builder.contentGravity(GravityEnum.CENTER);
                builder.negativeColor(Color.parseColor("#BDBDBD"));
                builder.positiveColor(Color.parseColor("#4798D9"));
                builder.negativeText("取消");
                builder.positiveText("确定");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        doForwardMessage(selected, SessionTypeEnum.Team);
                        Toast.makeText(mActivity, "转发成功", Toast.LENGTH_SHORT).show();
                    }
                });
                MaterialDialog dialog = builder.build();
                dialog.show();
                break;
            }
            default:
                break;
        }
    }

    private void doForwardMessage(ArrayList<String> selected, SessionTypeEnum sessionTypeEnum) {
        for (int i = 0; i < selected.size(); i++) {
            String sessionId = selected.get(i);
            IMMessage message;

            // Robot messages are rebuilt as text through buildForwardRobotMessage; any other type
            // is copied for each session by MessageBuilder.createForwardMessage.
            if (forwardMessage.getMsgType() == MsgTypeEnum.robot) {
                message = buildForwardRobotMessage(sessionId, sessionTypeEnum);
            } else {
                message = MessageBuilder.createForwardMessage(forwardMessage, sessionId, sessionTypeEnum);
            }

            // A null message stops the loop: sessions earlier in the list have already been sent
            // to, later ones are skipped.
            if (message == null) {
                Toast.makeText(mActivity, "该类型不支持转发", Toast.LENGTH_SHORT).show();
                return;
            }


            // 发送消息。如果需要关心发送结果，可以注册发送状态监听者。
            NIMClient.getService(MsgService.class).sendMessage(message, false);
        }
    }

    private IMMessage buildForwardRobotMessage(String sessionId, SessionTypeEnum sessionTypeEnum) {
        // Gives null when the message has no attachment or its robot attachment reports
        // isRobotSend, otherwise a text message carrying the original content.
        if (forwardMessage.getMsgType() == MsgTypeEnum.robot && forwardMessage.getAttachment() != null) {
            RobotAttachment attachment = (RobotAttachment) forwardMessage.getAttachment();
            if (attachment.isRobotSend()) {
                return null;
            }
            return MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, forwardMessage.getContent());
        }
        return null;
    }

    //图片预览的数据列表
    private ArrayList<UserViewInfo> getUserViewInfo() {
        // Built in adapter order, skipping empty URLs, so its indices match the currentIndex
        // computed in the click handler.
        ArrayList<UserViewInfo> userViewInfos = new ArrayList<>();
        List<ShouCangBean.ObjBean> data = mTupianAdapter.getData();

        for (ShouCangBean.ObjBean bean : data) {
            if (!TextUtils.isEmpty(bean.getTlPicurl())) {
                UserViewInfo userViewInfo = new UserViewInfo(bean.getTlPicurl());
                userViewInfos.add(userViewInfo);
            }

        }
        return userViewInfos;
    }

    /**
     * 计算不是屏幕中的图片范围信息
     */
    private void computeBoundsBackward(int firstVisiblePosition, ArrayList<UserViewInfo> infos) {
        // Walks from the first visible position; findViewByPosition returns null for items not
        // laid out, which leaves an empty Rect; i serves both as adapter position and as index
        // into infos.
        RecyclerView.LayoutManager layoutManager = mShoucangTupianFragmentRecyclerView.getLayoutManager();
        for (int i = firstVisiblePosition; i < infos.size(); i++) {
            View itemView = layoutManager.findViewByPosition(i);
            Rect bounds = new Rect();
            if (itemView != null) {
                itemView.getGlobalVisibleRect(bounds);
            }
            infos.get(i).setBounds(bounds);
        }
    }
}
