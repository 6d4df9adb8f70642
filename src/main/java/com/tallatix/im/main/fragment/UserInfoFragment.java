/*
 * Shows the signed-in account's avatar, display name, ID and app version, and lets the user open
 * their profile, clear SDK file caches or message history, toggle push notifications and a second
 * stored switch, and log out. onActivityCreated stores the context and activity and then calls
 * onCurrent. onInit does the setup: it finds the views and wires their listeners, fills them
 * through initData, and registers the push-config observer. initData first shows a locally known
 * name, then requestData fetches the name from the server with OkGo, overwrites the label and
 * writes the name to the SDK profile, whose result reaches the shared callback field. The boolean
 * switches are stored in a SharedPreferences file tied to the current account.
 */
package com.tallatix.im.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.activity.PeopleInfoActivity;
import com.netease.nim.uikit.business.team.bean.PeopleInfoBean;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.misc.MiscService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.settings.SettingsServiceObserver;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.config.preference.UserPreferences;
import com.tallatix.im.contact.helper.UserUpdateHelper;
import com.tallatix.im.main.activity.MainActivity;
import com.tallatix.im.main.activity.ShouCangActivity;
import com.tallatix.im.main.model.MainTab;
import com.tallatix.im.main.model.SettingTemplate;
import com.tallatix.im.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends MainTabFragment implements View.OnClickListener {
    private HeadImageView mUserIvHread;
    private TextView mUserTvName;
    private TextView mUserTvId;
    private RelativeLayout mUserRlHread;
    private RelativeLayout mUserRlZhgl;
    private RelativeLayout mUserRlSc;
    private RelativeLayout mUserQkhc;
    private RelativeLayout mUserRlQcsyltjl;
    private RelativeLayout mUserRlUpdate;
    private TextView mUserTvXtbb;
    private Button mUserBtUut;
    private View view;
    public Context mContext;
    public Activity mActivity;
    private SettingTemplate xxtxNotificationItem;
    private SwitchButton mUserSbXxtx;
    /**
     * Request code used when opening PeopleInfoActivity for a result.
     */
    private static final int TAG_HEAD = 1;
    /**
     * Passed to SettingTemplate as both its first and third argument.
     */
    private static final int TAG_XXTX = 2;
    /**
     * SharedPreferences key for the mUserSbZddl switch.
     */
    private static final String TAG_ZDDL = "TAG_ZDDL";
    private SwitchButton mUserSbZddl;
    /**
     * Created lazily on the first server response in convertResponse and reused by later requests.
     */
    private Gson gson;
    Observer<Boolean> pushConfigObserver = new Observer<Boolean>() {
        @Override
        public void onEvent(Boolean mixPush) {
        }
    };

    public UserInfoFragment() {
        setContainerId(MainTab.CHAT_ROOM.fragmentId);
    }

    /**
     * Passing true subscribes pushConfigObserver to the SDK's multiport push config notifications
     * and false unsubscribes; only true is passed here.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(SettingsServiceObserver.class).observeMultiportPushConfigNotify(pushConfigObserver, register);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached before onCurrent runs, because initData and the click handlers read mContext.
        mContext = getContext();
        mActivity = getActivity();
        onCurrent();
    }

    @Override
    protected void onInit() {
        // getView() is non-null only once the fragment's view exists, so onInit must run after
        // view creation.
        view = getView();
        findViews();
        initData();
        registerObservers(true);
    }

    /**
     * 控件初始化
     */
    private void findViews() {
        mUserIvHread = (HeadImageView) view.findViewById(R.id.user_iv_hread);
        mUserIvHread.setOnClickListener(this);
        mUserTvName = (TextView) view.findViewById(R.id.user_tv_name);
        mUserTvId = (TextView) view.findViewById(R.id.user_tv_id);
        mUserRlHread = (RelativeLayout) view.findViewById(R.id.user_rl_hread);
        mUserRlHread.setOnClickListener(this);
        mUserRlZhgl = (RelativeLayout) view.findViewById(R.id.user_rl_zhgl);
        mUserRlZhgl.setOnClickListener(this);
        mUserRlSc = (RelativeLayout) view.findViewById(R.id.user_rl_sc);
        mUserRlSc.setOnClickListener(this);
        mUserQkhc = (RelativeLayout) view.findViewById(R.id.user_rl_qkhc);
        mUserQkhc.setOnClickListener(this);
        mUserRlQcsyltjl = (RelativeLayout) view.findViewById(R.id.user_rl_qcsyltjl);
        mUserRlQcsyltjl.setOnClickListener(this);
        mUserRlUpdate = (RelativeLayout) view.findViewById(R.id.user_rl_update);
        mUserRlUpdate.setOnClickListener(this);
        mUserTvXtbb = (TextView) view.findViewById(R.id.user_tv_xtbb);
        mUserTvXtbb.setOnClickListener(this);
        mUserBtUut = (Button) view.findViewById(R.id.user_bt_out);
        mUserBtUut.setOnClickListener(this);
        //通知
        xxtxNotificationItem = new SettingTemplate(TAG_XXTX, getString(R.string.msg_notice), TAG_XXTX, UserPreferences.getNotificationToggle());
        mUserSbXxtx = (SwitchButton) view.findViewById(R.id.user_sb_xxtx);
        mUserSbXxtx.setCheck(xxtxNotificationItem.getChekced());
        mUserSbZddl = (SwitchButton) view.findViewById(R.id.user_sb_zddl);
        // Reads from the per-account preferences file; false when this account has never saved the
        // key.
        mUserSbZddl.setCheck(getBoolean(TAG_ZDDL, false));
        mUserSbXxtx.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // The new state is sent to the SDK first; the preference is only written in
                // setMessageNotify's success path or on failure code 2.
                setMessageNotify(checkState);
            }
        });
        mUserSbZddl.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Saved immediately with no SDK call.
                saveBoolean(TAG_ZDDL, checkState);
            }
        });
    }


    /**
     * 数据初始化
     */
    public void initData() {
        mUserIvHread.loadBuddyAvatar(DemoCache.getAccount());
        // The name comes from the first non-empty of three sources: MyUserInfo, then the contact
        // alias, then UserInfoHelper. For example, an empty MyUserInfo name and the alias "Bob"
        // show "Bob".
        String tlusername = MyUserInfo.getUserName(DemoCache.getAccount(), mContext);
        String alias = NimUIKit.getContactProvider().getAlias(DemoCache.getAccount());
        if (!TextUtils.isEmpty(tlusername)) {
            mUserTvName.setText(tlusername);
        } else if (!TextUtils.isEmpty(alias)) {
            mUserTvName.setText(alias);
        } else {
            mUserTvName.setText(UserInfoHelper.getUserName(DemoCache.getAccount()));
        }
        // The request is asynchronous, so its result may later replace the name set above.
        requestData();
        mUserTvId.setText("员工ID:" + DemoCache.getAccount());
        try {
            // If the package lookup throws NameNotFoundException, the label keeps its layout text.
            mUserTvXtbb.setText(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_iv_hread:
                Intent intent = new Intent();
                intent.setClass(getContext(), PeopleInfoActivity.class);
                intent.putExtra("isTeam", 0);
                intent.putExtra("account", DemoCache.getAccount());
                // The result returns to onActivityResult with requestCode TAG_HEAD.
                startActivityForResult(intent, TAG_HEAD);
                break;
            case R.id.user_rl_hread:
                Intent intent1 = new Intent();
                intent1.setClass(getContext(), PeopleInfoActivity.class);
                intent1.putExtra("isTeam", 0);
                intent1.putExtra("account", DemoCache.getAccount());
                startActivityForResult(intent1, TAG_HEAD);
                break;
            case R.id.user_rl_zhgl:
                MyToast.show(mContext, "该功能暂不可用，敬请期待");
                break;
            case R.id.user_rl_sc:
                startActivity(new Intent(mContext, ShouCangActivity.class));
                break;
            case R.id.user_rl_qkhc:
                // Cancel does nothing; the file caches are cleared only after OK.
                EasyAlertDialogHelper.createOkCancelDiolag(mContext, null, "确定要清空吗？", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        clearSDKDirCache();
                    }
                }).show();
                break;
            case R.id.user_rl_qcsyltjl:
                NIMClient.getService(LuceneService.class).getCacheSize();
                EasyAlertDialogHelper.createOkCancelDiolag(mContext, null, "确定要清空吗？", true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        // After OK, the local message database and the full-text search cache are
                        // both cleared.
                        NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                        NIMClient.getService(LuceneService.class).clearCache();
                    }
                }).show();
                break;
            case R.id.user_rl_update:

                break;
            case R.id.user_bt_out:
                logout();
                break;

        }
    }

    private void logout() {
        // The app-level logout runs first, then the SDK session is closed, and the hosting
        // activity is finished last.
        MainActivity.logout(getContext(), false);
        NIMClient.getService(AuthService.class).logout();
        getActivity().finish();
    }

    private void clearSDKDirCache() {
        //IM sdk提供的缓存分类
        List<DirCacheFileType> sdkCacheFileTypeList = new ArrayList<DirCacheFileType>();
        // Covers five SDK cache categories: audio, thumbnails, images, video and other.
        sdkCacheFileTypeList.add(DirCacheFileType.AUDIO);
        sdkCacheFileTypeList.add(DirCacheFileType.THUMB);
        sdkCacheFileTypeList.add(DirCacheFileType.IMAGE);
        sdkCacheFileTypeList.add(DirCacheFileType.VIDEO);
        sdkCacheFileTypeList.add(DirCacheFileType.OTHER);
        //清除缓存
        NIMClient.getService(MiscService.class).clearDirCache(sdkCacheFileTypeList, 0, 0).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int i, Void aVoid, Throwable throwable) {
                // onResult ignores the result code, so this toast appears whatever the outcome.
                MyToast.show(mContext, "缓存已清空");
            }
        });
    }


    /**
     * On success, the template item and the stored toggle take the new state. On failure, the item
     * is first set to the opposite state; code 2 then takes the success path, 416 shows a "too
     * frequent" toast, and any other code shows a failure toast. For example, switching off with
     * code 416 leaves the item checked and shows the toast.
     */
    private void setMessageNotify(final boolean checkState) {
        NIMClient.getService(MixPushService.class).enable(checkState)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Toast.makeText(getContext(), R.string.user_info_update_success, Toast.LENGTH_SHORT).show();
                        xxtxNotificationItem.setChecked(checkState);
                        setToggleNotification(checkState);
                    }

                    @Override
                    public void onFailed(int code) {
                        xxtxNotificationItem.setChecked(!checkState);

                        if (code == 2) {
                            xxtxNotificationItem.setChecked(checkState);
                            setToggleNotification(checkState);
                        } else if (code == 416) {
                            Toast.makeText(getContext(), R.string.operation_too_frequent, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.user_info_update_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * The preference is written before NIMClient.toggleNotification, so if the toggle call throws,
     * the saved preference stays changed and the exception is only printed.
     */
    private void setToggleNotification(final boolean checkState) {
        try {
            setNotificationToggle(checkState);
            NIMClient.toggleNotification(checkState);  //切换通知栏提醒
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNotificationToggle(boolean on) {
        UserPreferences.setNotificationToggle(on);
    }

    private void saveBoolean(final String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is on disk before the switch handler returns.
        editor.commit();
    }

    private boolean getBoolean(final String key, boolean value) {
        return getSharedPreferences().getBoolean(key, value);
    }

    static SharedPreferences getSharedPreferences() {
        // The file name includes the account, so each account keeps its own switches; account "a1"
        // uses "Demo.a1".
        return DemoCache.getContext().getSharedPreferences("Demo." + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK reruns onInit, which finds the views, reloads the name
        // and avatar and fetches from the server again.
        if (resultCode != Activity.RESULT_OK) {
            onInit();
        }
    }

    private void requestData() {
        String url = "http://im-server.example/app-IM/tl/api/getuserinfo";
        String account = NimUIKitImpl.getAccount();
        // Tagging the request with this fragment ties it to the fragment in OkGo's tag-based
        // request handling. The account is sent as the "id" form parameter.
        PostRequest<PeopleInfoBean> request = OkGo.<PeopleInfoBean>post(url).tag(UserInfoFragment.this).params("id", account);
        request.execute(new AbsCallback<PeopleInfoBean>() {
            @Override
            public void onSuccess(Response<PeopleInfoBean> response) {
                PeopleInfoBean body = response.body();
                // A missing body or obj leaves the locally chosen name in place.
                if (body == null || body.getObj() == null) {
                    return;
                }
                List<PeopleInfoBean.ObjBean.ListBean> list = body.getObj().getList();
                if (null != list && list.size() > 0) {
                    // Only the first list entry is used. Its name is shown and also written to the
                    // SDK profile Name field, with the shared callback handling the result.
                    String tlusername = list.get(0).getTlusername();
                    mUserTvName.setText(tlusername);
                    UserUpdateHelper.update(UserInfoFieldEnum.Name,tlusername,callback);
                }
            }

            @Override
            public PeopleInfoBean convertResponse(okhttp3.Response response) throws Throwable {
                if (gson == null) {
                    gson = new Gson();
                }
                // Parses the raw response text with Gson inside OkGo's conversion step, before
                // onSuccess receives the bean.
                PeopleInfoBean data = gson.fromJson(response.body().string(), PeopleInfoBean.class);
                return data;
            }

            @Override
            public void onError(Response<PeopleInfoBean> response) {
                super.onError(response);
            }
        });
    }
    /**
     * Handles the SDK profile-name update: code 200 calls onUpdateCompleted, 408 shows a failure
     * toast, and any other code is ignored.
     */
    RequestCallbackWrapper callback = new RequestCallbackWrapper() {
        @Override
        public void onResult(int code, Object result, Throwable exception) {
            if (code == 200) {
                onUpdateCompleted();
            } else if (code == 408) {
                Toast.makeText(getContext(), R.string.user_info_update_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void onUpdateCompleted() {
        // Hides the soft keyboard once the profile name update succeeds.
        showKeyboard(false);

    }
}
