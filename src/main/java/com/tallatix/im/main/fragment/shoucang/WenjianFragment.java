/*
 * Lists the user's saved files and acts on taps and long presses. A tap on an office-style file
 * posts its download address to a conversion service and opens the first address it returns in
 * BrowserActivity; any other file opens WenjianXiangQingActivity. A long press adds delete,
 * forward-to-person, forward-to-team and share items; forward and share first build a file message
 * from the item on a worker thread, keep it in forwardMessage, and then continue on the main
 * thread. Forwarding ends in onActivityResult, which sends a copy of that message to each chosen
 * session. Sharing downloads the attachment, and when the status observer sees that message it
 * copies the file to external storage and hands it to ShareFileUtils.
 */
package com.tallatix.im.main.fragment.shoucang;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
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
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.netease.nim.avchatkit.teamavchat.holder.MD5;
import com.netease.nim.avchatkit.teamavchat.holder.MyToast;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.module.list.ShareFileUtils;
import com.netease.nim.uikit.business.team.activity.WelcomeUserAndOfficeActivity;
import com.netease.nim.uikit.business.team.bean.SuccessBean;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nimlib.o.a;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.tallatix.im.R;
import com.tallatix.im.browser.BrowserActivity;
import com.tallatix.im.main.fragment.shoucang.adapter.WenjianAdapter;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;
import com.tallatix.im.session.activity.WenjianXiangQingActivity;
import com.tallatix.im.session.viewholder.MsgViewHolderFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the file tab of the saved-items screen; the base class supplies mView, mContext and
 * mActivity and drives intiViewId, initView and initData.
 */
public class WenjianFragment extends ShoucangBaseFragment {
    private WenjianAdapter mWenjianAdapter;
    private RecyclerView mShoucangWenjianFragmentRecyclerView;
    /**
     * The list last given to setObjBean; the adapter is given the same list object.
     */
    private List<ShouCangBean.ObjBean> mShouCangBean;
    /**
     * The message built by the forward or share items, written from a worker thread and read later
     * by the status observer and by doForwardMessage; each new forward or share replaces it.
     */
    private IMMessage forwardMessage;
    /**
     * Shown only while the conversion request from onItemClick runs.
     */
    private EasyProgressDialog progressDialog;

    @Override
    public int intiViewId() {
        return R.layout.wenjian_fragment;
    }

    @Override
    public void initView() {
        mShoucangWenjianFragmentRecyclerView = (RecyclerView) mView.findViewById(R.id.shoucang_wenjian_fragment_recyclerView);
        mShoucangWenjianFragmentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mWenjianAdapter = new WenjianAdapter(mContext);
        mShoucangWenjianFragmentRecyclerView.setAdapter(mWenjianAdapter);
        // Only taps on the row view with id wenjian_root open an item; taps on other child views
        // fall through the switch and do nothing.
        mWenjianAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.wenjian_root:
                        ShouCangBean.ObjBean bean = (ShouCangBean.ObjBean) adapter.getData().get(position);
                        onItemClick(bean);
                        break;
                }
            }
        });
        // Unlike the tap listener, the long-press listener does not check the view id, so a long
        // press on any registered child view opens the action dialog; returning true consumes the
        // event.
        mWenjianAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, final int position) {
                ShouCangBean.ObjBean bean = (ShouCangBean.ObjBean) adapter.getData().get(position);
                onNormalLongClick(bean);
                return true;
            }
        });

        progressDialog = new EasyProgressDialog(mActivity);
        // Dismissing the dialog, by the user or by the request callbacks, cancels every OkGo
        // request tagged with this fragment, so backing out of the spinner aborts a pending
        // conversion.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OkGo.getInstance().cancelTag(WenjianFragment.this);
            }
        });

    }

    @Override
    public void initData() {
        // Registered here and removed in onDestroy, so the observer lives exactly as long as the
        // fragment's data phase.
        registerObservers(true);
    }


    @Override
    public void setObjBean(List<ShouCangBean.ObjBean> mShouCangBean) {
        // Before initView has created the adapter the list is neither stored nor shown, so data
        // delivered too early is dropped.
        if (mWenjianAdapter != null) {
            this.mShouCangBean = mShouCangBean;
            mWenjianAdapter.setNewData(this.mShouCangBean);
        }
        Log.e("mWenjianAdapter", "F执行了");
    }

    /**
     * Chooses between the online preview and the detail screen by substring matches on
     * getTlExtra2, not by exact extension.
     */
    protected void onItemClick(ShouCangBean.ObjBean bean) {
        String tlExtra2 = bean.getTlExtra2();
        String tlDocurl = bean.getTlDocurl();
        String fileName = bean.getTlMark();
        // Substring matching means longer extensions qualify too, for example "docx" matches "doc"
        // and "xlsx" matches "xls".
        if (tlExtra2.contains("ppt") || tlExtra2.contains("xls") || tlExtra2.contains("doc") || tlExtra2.contains("pdf") || tlExtra2.contains("txt") || tlExtra2.contains("xlt") || tlExtra2.contains("pot") || tlExtra2.contains("eio") || tlExtra2.contains("wps") || tlExtra2.contains("uot") || tlExtra2.contains("uos") || tlExtra2.contains("uop") || tlExtra2.contains("uof") || tlExtra2.contains("rtf") || tlExtra2.contains("csv")) {
            progressDialog.show();
            // Order decides the value: "pdf" is tested first, so a type containing both "pdf" and
            // "xls" gets "14"; a type matching neither, such as "doc", keeps "0".
            String convertType = "0";
            if (tlExtra2.contains("pdf")) {
                convertType = "14";
            } else if (tlExtra2.contains("xls")) {
                convertType = "1";
            }

            // The request is tagged with the fragment so the dismiss listener above can cancel it.
            PostRequest request = OkGo.post("http://203.0.113.10:8080/dcs.web/onlinefile")
                    .tag(WenjianFragment.this)
                    .params("downloadUrl", tlDocurl, new boolean[0]);
            request.params("convertType", convertType, new boolean[0]);
            // For ppt files the earlier convertType is overwritten with "1" and isShowTitle "0" is
            // added, e.g. "pptx" is sent with convertType "1" whatever the branch above chose.
            if (tlExtra2.contains("ppt")) {
                request.params("isShowTitle", "0", new boolean[0]);
                request.params("convertType", "1", new boolean[0]);
            }
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The dialog is closed before parsing; its dismiss listener then cancels this
                    // already finished request.
                    progressDialog.dismiss();
                    Gson gson = new Gson();
                    // The body is parsed twice: first into PdfileBean for the result code and
                    // message, then, when the result is 0, into YZFileBean for the list of
                    // returned addresses.
                    MsgViewHolderFile.PdfileBean pdfileBean = gson.fromJson(response.body(), MsgViewHolderFile.PdfileBean.class);
                    if (pdfileBean.getResult() == 0) {
                        MsgViewHolderFile.YZFileBean bean = gson.fromJson(response.body(), MsgViewHolderFile.YZFileBean.class);
                        // Only the first returned address is opened; an empty or absent list
                        // leaves the screen unchanged with no message.
                        if (null != bean.getData() && !bean.getData().isEmpty()) {
                            BrowserActivity.actionStart(getActivity(), bean.getData().get(0), fileName);
                        }
                    } else {
                        // A non-zero result shows the server's message as a toast.
                        MyToast.show("" + pdfileBean.getMessage());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    progressDialog.dismiss();
                    System.out.println(response);
                }
            });
        } else {
            // Files not in the preview list open the detail screen, which receives the whole bean
            // under the key "ShouCangBean".
            Intent intent = new Intent(mContext, WenjianXiangQingActivity.class);
            intent.putExtra("ShouCangBean", bean);
            startActivity(intent);
        }


    }


    /**
     * 弹出对话框
     *
     * @param bean
     */
    private void onNormalLongClick(ShouCangBean.ObjBean bean) {
        // The dialog can be closed by back or by touching outside; its items come from
        // prepareDialogItems.
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        prepareDialogItems(bean, alertDialog);
        alertDialog.show();
    }

    /**
     * Items are added in this order, so the dialog lists delete, forward to person, forward to
     * team, then share.
     */
    private void prepareDialogItems(ShouCangBean.ObjBean bean, CustomAlertDialog dialog) {
        longClickItemDelete(bean, dialog);
        longClickItemForwardToPerson(bean, dialog);
        longClickItemForwardToTeam(bean, dialog);
        longClickItemShare(bean, dialog);
    }

    /**
     * 删除
     */
    private void longClickItemDelete(final ShouCangBean.ObjBean objBean, CustomAlertDialog dialog) {
        // Picking delete first asks for confirmation; only the OK action changes the list and
        // calls the server.
        dialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                // The id is turned into text by concatenation, so a numeric id such as 42 becomes
                // "42" before the empty check below.
                final String tlid = objBean.getTlId() + "";

                EasyAlertDialogHelper.createOkCancelDiolag(
                        mContext, "删除操作", "确定要删除吗？",
                        true, new EasyAlertDialogHelper.OnDialogActionListener() {
                            @Override
                            public void doCancelAction() {
                            }

                            @Override
                            public void doOkAction() {
                                if (objBean == null) {
                                    com.tallatix.im.utils.MyToast.show(mContext, "删除失败");
                                    return;
                                } else if (TextUtils.isEmpty(tlid)) {
                                    com.tallatix.im.utils.MyToast.show(mContext, "删除失败");
                                    return;
                                }


                                // The item is not removed from the list; its document address is
                                // cleared and the adapter redrawn, and this happens before the
                                // server call, without waiting for its answer.
                                objBean.setTlDocurl("");

                                mWenjianAdapter.notifyDataSetChanged();

                                // This request is tagged with mContext rather than the fragment,
                                // so dismissing the preview dialog does not cancel it.
                                PostRequest postRequest = OkGo.post("http://api.example/im/api/removecollection")
                                        .tag(mContext);
                                postRequest.params("tlid", tlid, new boolean[0]);
                                // convertResponse returns no bean, so onSuccess only reports that
                                // the call completed; it reads nothing from the reply.
                                postRequest.execute(new AbsCallback<SuccessBean>() {
                                    @Override
                                    public SuccessBean convertResponse(okhttp3.Response response) throws Throwable {
                                        return null;
                                    }

                                    @Override
                                    public void onSuccess(Response<SuccessBean> response) {
                                        com.tallatix.im.utils.MyToast.show(mContext, "删除成功");
                                    }
                                });
                            }
                        }).show();

            }
        });
    }

    /**
     * 发送给个人
     */
    private void longClickItemForwardToPerson(final ShouCangBean.ObjBean objBean, CustomAlertDialog dialog) {
        // Both forward items lead to selectUser and differ only in the isGroup flag.
        dialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_person), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                selectUser(objBean, false);
            }
        });
    }

    /**
     * 发送到群
     */
    private void longClickItemForwardToTeam(final ShouCangBean.ObjBean objBean, CustomAlertDialog dialog) {
        dialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.forward_to_team), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                selectUser(objBean, true);
            }
        });
    }

    /**
     * 分享
     */
    private void longClickItemShare(final ShouCangBean.ObjBean objBean, CustomAlertDialog dialog) {
        // Share builds the message off the main thread because getImessage opens a network
        // connection to read the file size.
        dialog.addItem(mActivity.getString(com.netease.nim.uikit.R.string.share_other), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {

                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The message is built on this thread; the progress dialog and the
                                // download are started back on the main thread, so this thread
                                // ends afterwards.
                                forwardMessage = getImessage(objBean);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogMaker.showProgressDialog(getActivity(),
                                                "loading");
                                        // The true argument asks the SDK for the attachment file
                                        // itself; completion is reported through
                                        // messageStatusObserver, which then calls shareFile.
                                        NIMClient.getService(MsgService.class).downloadAttachment(forwardMessage, true);
                                    }
                                });
                            }
                        }
                ).start();
            }
        });
    }


    /**
     * *********************************** 转发 **********************************
     */
    private static final int REQUEST_CODE_FORWARD_PERSON = 1;
    /**
     * Request codes for the two pickers started by selectUser; onActivityResult uses them to
     * choose a P2P or Team forward.
     */
    private static final int REQUEST_CODE_FORWARD_TEAM = 2;


    /**
     * Passing true subscribes and false unsubscribes the same observer instance, which is why the
     * field must not be reassigned between the two calls.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
    }


    /**
     * 消息状态变化观察者
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        // Runs for status changes of every message, not just the one built here.
        @Override
        public void onEvent(IMMessage message) {
            // The loading dialog from the share item is closed on any status event, before the
            // check below, so an unrelated message can close it early.
            DialogMaker.dismissProgressDialog();
            // Only the status of the message built by the share or forward item (forwardMessage)
            // counts; events of other messages, such as those a forward sends, are ignored.
            if (forwardMessage == null || !forwardMessage.getUuid().equals(message.getUuid())) {
                return;
            }
            try {
                // Exceptions from copying or sharing are caught here and reported with a toast
                // instead of reaching the SDK's callback.
                shareFile(message);
            } catch (Exception e) {
                MyToast.show("文件分享失败");
                e.printStackTrace();
            }
        }
    };


    /**
     * Returns false when there is no local path, when the target would fall outside the share
     * folder, or when copying fails; a message without a FileAttachment returns true without
     * sharing anything.
     */
    private boolean shareFile(IMMessage forwardMessage) {
        if (forwardMessage.getAttachment() instanceof FileAttachment) {
            FileAttachment attachment = (FileAttachment) forwardMessage.getAttachment();
            String path = attachment.getPath();
            if (path == null || path.length() == 0) {
                return false;
            } else {
                // The copy goes into a fixed folder under external storage, created on first use.
                String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/putianli/";
                File file = new File(fileName);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The target name is the attachment's display name, which getImessage set from the
                // saved item's mark plus extension.
                fileName += attachment.getDisplayName();
                // A display name containing path parts such as "../" could point outside the
                // folder, so the canonical target is checked before anything is written.
                if (!isInsideFolder(file, new File(fileName))) {
                    return false;
                }
                if (!copyFile(path, fileName)) {
                    return false;
                }
                Log.e("lq", "shareFile: " + fileName);
                ShareFileUtils.shareFile(getActivity(), fileName);
            }
        }
        return true;
    }

    /**
     * Compares canonical paths so that "..", "." and links are resolved first; an IOException
     * while resolving counts as outside.
     */
    private boolean isInsideFolder(File folder, File target) {
        try {
            // The trailing separator stops a sibling folder with the same prefix from passing,
            // e.g. base "/sdcard/putianli/" rejects "/sdcard/putianlix/a.pdf", and
            // "/sdcard/putianli/../a.pdf" resolves to "/sdcard/a.pdf" and is rejected too.
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies byte for byte and returns false only when an exception is thrown; an existing target
     * file is overwritten.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // When the source does not exist nothing is copied and the method still returns true.
            if (oldfile.exists()) {
                // 读入原文件
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                // Reads in 1444-byte chunks; a 3000-byte file is read as 1444, 1444 and 112 bytes,
                // and bytesum prints 1444, 2888 and 3000.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
            return true;
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must start a worker thread because getImessage does network I/O; the picker is opened only
     * after forwardMessage has been set, so the result handler always sees the new message.
     */
    private void selectUser(final ShouCangBean.ObjBean objBean, final boolean isGroup) {

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {


                        a message = getImessage(objBean);

                        forwardMessage = message;


                        // 直接在主线程做UI操作
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {


                                        // Teams are picked through the UIKit contact selector with
                                        // multi-select and a cap of 10000; people are picked
                                        // through WelcomeUserAndOfficeActivity with the extra
                                        // addmember set to 2.
                                        if (isGroup) {
                                            ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                                            option.title = "选择群";
                                            option.type = ContactSelectActivity.ContactSelectType.TEAM;
                                            option.multi = true;
                                            option.maxSelectNum = 10000;
                                            NimUIKit.startContactSelector(mActivity, option,
                                                    REQUEST_CODE_FORWARD_TEAM);
                                        } else {
                                            Intent intent = new Intent(mActivity,
                                                    WelcomeUserAndOfficeActivity.class);
                                            intent.putExtra("addmember",2);
                                            // Started from the fragment, so the result arrives in
                                            // this fragment's onActivityResult with
                                            // REQUEST_CODE_FORWARD_PERSON.
                                            startActivityForResult(intent,
                                                    REQUEST_CODE_FORWARD_PERSON);
                                        }


                                    }
                                }
                        );
                    }
                }
        ).start();

    }

    /**
     * Called off the main thread only, since reading the size opens an HTTP connection to the
     * item's address.
     */
    private a getImessage(ShouCangBean.ObjBean objBean) {
        a message = new a();
        message.a(MsgTypeEnum.file.getValue());
        String tlDocurl = objBean.getTlDocurl();
        // A malformed address leaves url null, and a failed openConnection leaves conn null;
        // either way the message is returned with only its type set and no attachment.
        URL url = null;
        try {
            url = new URL(tlDocurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        try {
            // 地址无效时不打开连接
            conn = url == null ? null : (HttpURLConnection) url
                    .openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (conn == null) {
            return message;
        }
        // Reading the content length connects to the server; it is -1 when the server sends no
        // length, and that value is stored as the size as is.
        int fileSize = conn.getContentLength();

        JsonObject json4Attachment = new JsonObject();

        // The md5 field is the MD5 of the current time in milliseconds, not of the file contents,
        // so two calls in different milliseconds give different values.
        String markMD5 = MD5.getStringMD5(String.valueOf(System.currentTimeMillis()));

        String tlMark = objBean.getTlMark();
        // A mark without a dot gets the extension appended, e.g. mark "report" with getTlExtra2
        // ".pdf" becomes "report.pdf"; a mark that already has a dot is left as it is.
        if (!tlMark.contains(".")) {
            tlMark += "." + objBean.getTlExtra2().replace(".", "");
        }
        json4Attachment.addProperty("md5", markMD5);
        json4Attachment.addProperty("name", tlMark);
        json4Attachment.addProperty("url", objBean.getTlDocurl());
        json4Attachment.addProperty("size", fileSize);
        json4Attachment.addProperty("ext", objBean.getTlExtra2().replace(".", ""));
        // The same name, address, size, extension and md5 go both into this JSON text and into the
        // FileAttachment below, so both describe the same file.
        message.c(json4Attachment.toString());

        JsonObject json4Config = new JsonObject();
        json4Config.addProperty("KEY_ENABLE_ROUTE", false);
        // KEY_ENABLE_ROUTE is set to false in the config JSON passed to d.
        message.d(json4Config.toString());

        message.setAttachStatus(AttachStatusEnum.def);

        // This attachment is what shareFile reads back, through getPath and getDisplayName, after
        // downloadAttachment completes.
        FileAttachment fileAttachment = new FileAttachment();
        fileAttachment.setMd5(markMD5);
        fileAttachment.setUrl(objBean.getTlDocurl());
        fileAttachment.setDisplayName(tlMark);
        fileAttachment.setExtension(objBean.getTlExtra2().replace(".", ""));
        fileAttachment.setSize(fileSize);
        message.setAttachment(fileAttachment);
        message.setConfig(new CustomMessageConfig());
        return message;
    }

    /**
     * 转发消息方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers return early; both pickers are read through
        // ContactSelectActivity.RESULT_DATA.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        final ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
        // An empty selection ends here without a dialog.
        if (selected == null || selected.isEmpty()) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_FORWARD_PERSON:

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
                // The dialog shows the number of chosen people, e.g. 3 selections read "已选择(3人)";
                // the team case below counts groups instead.
                builder.content("已选择" + "(" + selected.size() + "人)" + "   " + "确定转发？");
                builder.contentGravity(GravityEnum.CENTER);
                builder.negativeColor(Color.parseColor("#BDBDBD"));
                builder.positiveColor(Color.parseColor("#4798D9"));
                builder.negativeText("取消");
                builder.positiveText("确定");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                        doForwardMessage(selected, SessionTypeEnum.P2P);
                        // The success toast is shown right after the send calls are issued, not
                        // after delivery is confirmed.
                        Toast.makeText(mActivity, "转发成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.build().show();


                break;


            case REQUEST_CODE_FORWARD_TEAM:

                MaterialDialog.Builder builder2 = new MaterialDialog.Builder(mActivity);
                builder2.content("已选择" + "(" + selected.size() + "个群)" + "   " + "确定转发？");
                builder2.contentGravity(GravityEnum.CENTER);
                builder2.negativeColor(Color.parseColor("#BDBDBD"));
                builder2.positiveColor(Color.parseColor("#4798D9"));
                builder2.negativeText("取消");
                builder2.positiveText("确定");
                builder2.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                        doForwardMessage(selected, SessionTypeEnum.Team);
                        Toast.makeText(mActivity, "转发成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder2.build().show();


                break;
        }
    }

    /**
     * Sends one copy of forwardMessage to each selected session id, in list order.
     */
    private void doForwardMessage(ArrayList<String> selected, SessionTypeEnum sessionType) {
        for (int i = 0; i < selected.size(); i++) {
            String sessionId = selected.get(i);
            IMMessage message;
            // Robot messages are not forwarded as they are; their text is re-sent through
            // buildForwardRobotMessage.
            if (forwardMessage.getMsgType() == MsgTypeEnum.robot) {
                message = buildForwardRobotMessage(sessionId, sessionType);
            } else {
                message = MessageBuilder.createForwardMessage(forwardMessage, sessionId, sessionType);
            }

            // The first copy that cannot be built stops the loop, so ids before it have already
            // been sent and ids after it are skipped.
            if (message == null) {
                Toast.makeText(mActivity, "该类型不支持转发", Toast.LENGTH_SHORT).show();
                return;
            }
            // The false argument is passed as the resend flag of sendMessage, marking each copy as
            // a new send.
            NIMClient.getService(MsgService.class).sendMessage(message, false);
        }
    }


    /**
     * Returns null unless forwardMessage is a robot message that has an attachment.
     */
    private IMMessage buildForwardRobotMessage(String sessionId, SessionTypeEnum sessionType) {
        if (forwardMessage.getMsgType() != MsgTypeEnum.robot || forwardMessage.getAttachment() == null) {
            return null;
        }

        RobotAttachment attachment = (RobotAttachment) forwardMessage.getAttachment();
        // Messages the robot itself sent give null; otherwise only the content text is re-sent as
        // a plain text message.
        if (attachment.isRobotSend()) {
            return null;
        }

        // 机器人回复的消息要抽出消息内容单独发送
        return MessageBuilder.createTextMessage(sessionId, sessionType, forwardMessage.getContent());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initData so the SDK no longer calls into this fragment
        // after it is destroyed.
        registerObservers(false);
    }
}
