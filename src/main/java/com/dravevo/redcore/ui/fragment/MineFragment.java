/*
 * Builds a personal page: a header with the signed-in employee's name, ID and avatar, fetched over
 * HTTP, and a list of settings rows set up from two parallel arrays. onCreate creates the login
 * view model, onCreateView binds the views, and onViewCreated first sets up the rows and then
 * requests the header data. Each row and each switch stores its position as a view tag. The click
 * and checked-change handlers switch on that tag to open screens, clear chat data, check for an
 * update, or toggle auto-login and push notifications. Coming back from the profile screen with an
 * image-path result repeats the header request.
 */
package com.dravevo.redcore.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valtaren.pt.MangerConfig;
import com.valtaren.pt.PTUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.business.team.activity.PeopleInfoActivity;
import com.netease.nim.uikit.business.team.bean.NewOfficeListBean;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.support.glide.GlideLoadUtils;
import com.tallatix.im.DemoCache;
import com.tallatix.im.main.activity.ShouCangActivity;
import com.dravevo.redcore.R;
import com.dravevo.redcore.RedcoreApp;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.CompanyConfig;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.IMUtils;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.activity.AccountManagerActivity;
import com.dravevo.redcore.ui.activity.SettingGestureActivity;
import com.dravevo.redcore.viewmodel.LoginViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import okhttp3.ResponseBody;

public class MineFragment extends UserProfileFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * ButterKnife fills the header views in onCreateView, so they are only usable after that bind.
     */
    @BindView(R.id.frag_custom_icon_img)
    HeadImageView headImageView;
    @BindView(R.id.frag_custom_name_tv)
    TextView custom_name;
    @BindView(R.id.frag_custom_id_tv)
    TextView custom_id;

    /**
     * Parent of the settings rows; only its RelativeLayout children are treated as rows.
     */
    @BindView(R.id.ll_item_container)
    protected ViewGroup mItemViewContaner;

    //用户登录相关的viewModel
    private LoginViewModel loginViewModel;

    private boolean mIsCheckUpdate = true;

    /**
     * Row titles by row position; this array and type must stay the same length and order as the
     * RelativeLayout rows in the layout.
     */
    private final static String[] S_TITLE = {"自动登录", "消息提醒", "账号管理", "手势管理", "我的收藏", "清除聊天记录", "系统版本"};

    /**
     * Accessory kind per row: "1" switch, "2" arrow, "4" right-hand text; "3" has no case, so that
     * row shows only its title.
     */
    private final static String[] type = {"1", "1", "2", "2", "2", "3", "4"};

    public static final int REQUEST_CODE = 819;
    /**
     * Request code for the profile screen; onActivityResult checks it before refreshing the
     * header.
     */
    public static final int AVATAR_CODE = 820;
    /**
     * Compared against the result code, not the request code, when the profile screen returns.
     */
    private static final int IMAGEURL_REQUEST = 12;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before onViewCreated, because initItemView reads the auto-login flag
        // from it.
        loginViewModel = new LoginViewModel(getActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding here is what makes the @BindView fields and @OnClick handlers live before
        // onViewCreated runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 根据type，为列表项查找并绑定正确的子View
        initItemView();
        requestData();
    }

    private void requestData() {
        // Throws at once if the fragment is not attached, since requireNonNull rejects a null
        // activity.
        String userId = PTUtils.getUserId(Objects.requireNonNull(getActivity()).getApplication());
        Log.e("userId", "---------------------" + userId);
        String token = MangerConfig.getInstance().getToken();
        // The employee ID is appended to the path and the token goes in a header; tag(this) lets
        // requests from this fragment be cancelled by tag.
        OkGo.<NewOfficeListBean>get("http://onlinemanager.company.example/api/mobile/addressBook/getUserByEmployeeId/" + userId)
                .tag(this)
                .headers("token", token)
                .execute(new AbsCallback<NewOfficeListBean>() {

                    @Override
                    public void onSuccess(Response<NewOfficeListBean> response) {
                        NewOfficeListBean newOfficeListBean = response.body();
                        // A null bean, which convertResponse returns for a missing response or
                        // body, leaves the header unchanged.
                        if (newOfficeListBean == null) return;
                        NewOfficeListBean.BodyBean body = newOfficeListBean.getBody();
                        if (body != null) {
                            String name = body.getName();
                            String employeeId = body.getEmployeeId();
                            String headPicture = body.getHeadPicture();
                            custom_name.setText(name);
                            custom_id.setText("员工ID：" + employeeId);
                            // An empty picture URL skips loading, so the current image stays in
                            // place; otherwise the default avatar is the placeholder.
                            if (!TextUtils.isEmpty(headPicture)) {
                                GlideLoadUtils.getInstance().glideLoad(mContext, headPicture, headImageView, R.drawable.nim_avatar_default);

                            }
                        }
                    }

                    @Override
                    public NewOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        // string() reads the whole body into memory and can only be called once
                        // per response.
                        String s = body.string();
                        NewOfficeListBean newOfficeListBean = new Gson().fromJson(s, NewOfficeListBean.class);
                        return newOfficeListBean;
                    }


                    @Override
                    public void onError(Response<NewOfficeListBean> response) {
                        // Failures and completion just defer to the base callback; nothing in the
                        // header is reset.
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 点击个人信息
     */
    @OnClick(R.id.frag_custom_icon_rl)
    void clickHeader(View view) {
        // userId goes in as lastUser, and the cached account is passed as an empty string rather
        // than null when empty.
        String userId = PTUtils.getUserId(Objects.requireNonNull(getActivity()).getApplication());
        Intent intent = new Intent(getContext(), PeopleInfoActivity.class);
        intent.putExtra("isTeam", 0);
        intent.putExtra("lastUser", userId);
        intent.putExtra("account", TextUtils.isEmpty(DemoCache.getAccount()) ? "" : DemoCache.getAccount());
        // Started for a result so that onActivityResult can reload the header after an avatar
        // change.
        startActivityForResult(intent, AVATAR_CODE);

    }

    private void initItemView() {
        int count = mItemViewContaner.getChildCount();
        // typeIndex counts only RelativeLayout children, so other views in the container don't
        // shift the mapping; for example, a divider between rows is skipped and the next row still
        // gets the next title.
        int typeIndex = 0;
        for (int i = 0; i < count; i++) {
            View v = mItemViewContaner.getChildAt(i);
            if (!(v instanceof RelativeLayout)) { continue; }

            AppCompatTextView tvTitle = v.findViewById(R.id.actv_item_ititle);

            switch (type[typeIndex]) {// 1：开关 2：箭头 4：右侧文字 其他：不显示
                case "1":
                    boolean state = false;
                    // Among the switch rows, position 0 shows the auto-login flag and any other
                    // (position 1) shows the stored notification setting.
                    if (typeIndex == 0) {
                        state = loginViewModel.getAuthLogin();
                    } else {
                        state = IMUtils.getMessageNotifyStatus(getActivity().getApplication());
                    }
                    SwitchCompat actvSwitch = v.findViewById(R.id.actv_switch);
                    actvSwitch.setVisibility(View.VISIBLE);
                    actvSwitch.setChecked(state);
                    // The switch carries its row position so onCheckedChanged can tell the two
                    // switches apart.
                    actvSwitch.setTag(typeIndex);
                    actvSwitch.setOnCheckedChangeListener(this);
                    break;
                case "2":
                    View tvNext = v.findViewById(R.id.actv_next);
                    tvNext.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    AppCompatTextView tvText = v.findViewById(R.id.actv_text);
                    tvText.setVisibility(View.VISIBLE);
                    // Shows the OS version and the app version name together, separated by a
                    // slash.
                    tvText.setText("Android " + DeviceTool.getSystemVersion() + " / " + DeviceTool.getVersionName(getContext()));
                    break;
                default:
                    break;
            }

            tvTitle.setText(S_TITLE[typeIndex]);
            // The row tag is the same position used to index the arrays, which onClick then
            // switches on.
            v.setTag(typeIndex);
            v.setOnClickListener(this);
            typeIndex++;
        }
    }

    /**
     * 退出
     */
    @OnClick(R.id.btn_exit)
    void clickExit() {
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .content(R.string.confirm_safe_exit)
                .positiveText(R.string.green)
                .negativeText(R.string.cancel)
                .onPositive((dialog1, which) -> AppExitTool.confirmExit(mContext))
                .onNegative((dialog1, which) -> dialog1.dismiss())
                .show();
    }

    @Override
    public void onClick(View v) {
        // Tags 0 and 1 are the switch rows, so clicking those rows falls to default and does
        // nothing; the switch itself handles toggling.
        int type = (int) v.getTag();
        switch (type) {
            case 2:
                startActivity(new Intent(getActivity(), AccountManagerActivity.class));
                break;
            case 3:
                startActivity(new Intent(mContext, SettingGestureActivity.class));
                break;
            // 我的收藏
            case 4:
                startActivity(new Intent(mContext, ShouCangActivity.class));
                break;
            // 清空聊天记录
            case 5:
                // Position 5 (type "3", no accessory) clears chat data right away, with no
                // confirmation step.
                IMUtils.clearIMData(mContext);
                break;
            // 系统版本
            case 6:
                checkUpdateVersion();
                break;
            default:
                break;
        }
    }

    // 检查是否有版本更新
    protected void checkUpdateVersion() {
        // Re-runs the login flow to get the profile, then fetches that company's config on an IO
        // thread and handles the result on the main thread; adding to mDisposable ties the
        // subscription to the disposable the base class holds.
        mDisposable.add(loginViewModel.multiFactorLogin()
                .flatMap(profile -> Net.fetchCompanyConfig(profile.company.companyId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cfg -> {
                    // Goes ahead only when updates are switched on and every nested level down to
                    // the Android settings is present; otherwise nothing is shown.
                    if (cfg.appUpdate != null && cfg.appUpdate.value && cfg.appUpdate.updateSetting != null && cfg.appUpdate.updateSetting.android != null) {
                        CompanyConfig.AppUpdate.UpdateSetting.Android android = cfg.appUpdate.updateSetting.android;
                        // apkVersion is read as "code-name"; for example, "35-2.1.0" splits into
                        // code "35" and name "2.1.0".
                        if (!TextUtils.isEmpty(android.apkVersion) && android.apkVersion.contains("-")) {
                            String[] temp = android.apkVersion.split("-");
                            String serverVersionCode = temp[0];
                            String serverVersionName = temp[1];
                            if (!TextUtils.isEmpty(serverVersionCode) && !TextUtils.isEmpty(serverVersionName)) {
                                int serverCode = Integer.parseInt(serverVersionCode);
                                // The server code is compared with the installed versionCode: with
                                // 35 on the server and 34 installed, an AutoUpdate event is posted
                                // on RxBus; with 35 or more installed, a toast says the app is up
                                // to date.
                                if (serverCode > RedcoreApp.mApplication.getPackageManager().getPackageInfo(RedcoreApp.mApplication.getPackageName(), 0).versionCode) {
                                    RxBus.getDefault().post(new Event.AutoUpdate(cfg.appUpdate));
                                } else {
                                    ToastTool.show(RedcoreApp.mApplication, "当前已经是最新版本!");
                                } }
                        }
                    }
                }));
    }

    @Override
    protected void userProfileChanged(@NonNull UserProfile profile) {
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // The tag is the row position set in initItemView: 0 is auto-login, 1 is notifications.
        int type = (int) view.getTag();
        switch (type) {
            case 0:
                loginViewModel.setAuthLogin(checked);
                break;
            case 1:
                // Turning push on or off through JPush is paired with saving the flag, so that
                // initItemView shows the same state next time.
                if (checked) {
                    JPushInterface.resumePush(getContext().getApplicationContext());
                } else {
                    JPushInterface.stopPush(getContext().getApplicationContext());
                }
                IMUtils.setMessageNotifyStatus(getActivity().getApplication(), checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AVATAR_CODE){
            if (resultCode == IMAGEURL_REQUEST){
                // The header is refetched only when the returned intent says an image path was
                // set; a missing intent or a false flag leaves it as it is.
                if (data!=null){
                    boolean isImagePath = data.getBooleanExtra("isImagePath", false);
                    if (isImagePath){
                        requestData();
                    }
                }

            }
        }
    }
}
