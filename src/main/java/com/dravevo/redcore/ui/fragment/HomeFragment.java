/*
 * Drives the home screen: a vertical app list, a "+" sub menu (scan, search, app management,
 * password manager) and the gated launch of a tapped app. A tap reaches startApp, which checks a
 * version number in the description and then runs the VPN gate and the gesture gate; startLoadAPP
 * then picks a route from markers in the description ("BPM"/"RPA", "TW") or the title ("文库"), and
 * anything else goes straight to the UIController. Dialogs and async calls resume the launch
 * later, so the app waiting for them is kept in vpnApp, currentAppInfo, bpmApp or twApp, and one
 * loadingDialog is shared by every async step. mViewModel and loadingDialog are created in
 * onCreate, and the view fields are bound in onCreateView, so the public setters need the fragment
 * to be created and laid out first.
 */
package com.dravevo.redcore.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtaren.pt.BpmUtils;
import com.valtaren.pt.PTUtils;
import com.valtaren.pt.bpm.view.BPMLoginDialog;
import com.valtaren.pt.crm.CRMNameBean;
import com.lanbenia.logger.log.LoggerManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.browser.UIController;
import com.dravevo.redcore.entity.AppCenterData;
import com.dravevo.redcore.entity.AppSWAInfo;
import com.dravevo.redcore.entity.MixHomeData;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.tools.VpnHelper;
import com.dravevo.redcore.tools.WebServiceUtils;
import com.dravevo.redcore.ui.activity.AppCenterSearchActivity;
import com.dravevo.redcore.ui.activity.AppManageActivity;
import com.dravevo.redcore.ui.activity.GestureVerifyActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.dravevo.redcore.ui.activity.ScanActivity;
import com.dravevo.redcore.ui.adapter.HomeAdapter;
import com.dravevo.redcore.ui.dialog.LoadingDialog;
import com.dravevo.redcore.ui.dialog.TwAccountDialog;
import com.dravevo.redcore.ui.view.VpnLoginDialog;
import com.dravevo.redcore.viewmodel.HomeViewModel;
import com.dravevo.vpn.VpnManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeFragment extends UserProfileFragment implements View.OnClickListener, HomeAdapter.ClickCallback {
    /**
     * Request codes for the four activities this fragment starts for a result; onActivityResult
     * switches on them, so the four values must stay distinct.
     */
    private static final int QR_CODE_REQUEST_CODE = 85;
    //应用管理页面请求码
    public static final int APP_MANAGE_CODE_REQUEST_CODE = 86;
    /*
        搜索页面请求码
     */
    private static final int SEARCH_REQUEST_CODE = 256;
    /*
        手势校验请求码
     */
    private static final int VERTIFY_GESTURE = 257;

    /**
     * Bound by ButterKnife.bind in onCreateView; these stay null until then, so setData and
     * notifyData need the view to exist.
     */
    @BindView(R.id.rcv_app_list)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.loading)
    protected View mLoadingView;
    @BindView(R.id.tv_small_title)
    protected TextView mTitleView;

    /**
     * Built in onViewCreated and dismissed at the start of onClick, whichever menu entry was
     * tapped.
     */
    protected PopupWindow mSubMenuPopupWindow;

    /**
     * Set only when the host activity implements UIController. Every launch path ends in a call on
     * it, as do the group reload and the QR and search results.
     */
    private UIController mUIController;

    /**
     * Kept from the last setData so that notifyData can build an adapter with the same list when
     * none exists yet.
     */
    private List<MixHomeData> mMixHomeDatas;
    private HomeViewModel mViewModel;
    /**
     * Passed unchanged to authBpmUser on each BPM check; it is null until setAppSWAInfoList is
     * called.
     */
    private ArrayList<AppSWAInfo> arrayListData;
    /**
     * False until the getBpmPermissions callback runs once, whatever errCode it gets. While false,
     * a successful cookie fetch loads permissions instead of opening the app. The flag is pushed
     * to the adapter on every refresh.
     */
    private boolean bpmLogin = false;
    /**
     * Created lazily and reused for every later BPM or TW login, so their listeners read bpmApp
     * and twApp instead of capturing the app.
     */
    private BPMLoginDialog bpmLoginDialog;
    private TwAccountDialog twAccountDialog;
    /**
     * Holds the last getUuidAccount result. When true, initTwDialog reads the cached account list
     * instead of asking the server again; a false result leaves it false, so the next tap fetches
     * again.
     */
    private boolean isTWLogin = false;
    /**
     * Time of the last successful BPM authentication, also handed to PTUtils.setBPMTime.
     */
    private long bpmAuthTime;
    /**
     * One instance shared by all async steps. Each step shows it and dismisses it on success, on
     * failure and on error, so a new step must do the same.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created on the first VPN prompt and reused; onDestroy dismisses it and sets it to null.
     */
    private VpnLoginDialog vpnLoginDialog;
    /**
     * App waiting for VPN credentials, read by the dialog's login listener when the user submits.
     */
    private AppInfo vpnApp;
    private WebApp bpmApp;
    /**
     * App waiting for the gesture check; the VERTIFY_GESTURE result resumes it.
     */
    private AppInfo currentAppInfo;
    /**
     * Taken first from the "user.profile" argument, then replaced by userProfileChanged; handed to
     * the search and app management intent builders.
     */
    private UserProfile mUserProfile;


    public HomeFragment() {
    }

    /**
     * The list given here is what authBpmUser receives, so it must be set before a BPM app is
     * launched, or null is passed.
     */
    public void setAppSWAInfoList(ArrayList<AppSWAInfo> arrayListData) {
        this.arrayListData = arrayListData;
    }

    /**
     * The app centre's groups, which the search and the app management of the sub menu offer.
     */
    public void setAppCenterData(AppCenterData appCenterData) {
        // mViewModel only exists after onCreate, so calling this earlier throws a
        // NullPointerException.
        mViewModel.setAppCenterData(appCenterData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a UIController leaves mUIController null.
        if (context instanceof UIController) {
            mUIController = (UIController) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the fragment is not attached; a fresh view model is built on
        // each onCreate and not shared through a provider.
        mViewModel = new HomeViewModel(Objects.requireNonNull(getActivity()).getApplication());
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setMessage("正在登录");
        if (getArguments() != null) {
            // The profile is parcelled under the "user.profile" key; with no arguments,
            // mUserProfile waits for userProfileChanged.
            mUserProfile = getArguments().getParcelable("user.profile");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must happen here, before onViewCreated reads mRecyclerView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Vertical, non-reversed list; HomeAdapter supplies the rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // the sub menu of the title bar's "+": scan, search, app management, password manager
        View menu = LayoutInflater.from(mContext).inflate(R.layout.popup_home_sub_menu, null);
        // All four entries share this fragment as listener, and onClick tells them apart by view
        // id.
        for (int id : new int[]{R.id.actv_scan_code, R.id.actv_search_app, R.id.actv_app_manage, R.id.actv_password_manage}) {
            menu.findViewById(id).setOnClickListener(this);
        }
        // Focusable popup sized to its content, so it takes input focus while shown.
        mSubMenuPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The menu opens anchored below the "+" view that was tapped.
        view.findViewById(R.id.actv_home_more).setOnClickListener(v -> mSubMenuPopupWindow.showAsDropDown(v));
    }

    /**
     * Hides the loading view and shows the given list. The first call creates the adapter; later
     * calls hand the new list to the adapter's list overload of notifyDataSetChanged.
     */
    public void setData(List<MixHomeData> mixHomeDatas) {
        this.mMixHomeDatas = mixHomeDatas;
        mLoadingView.setVisibility(View.GONE);
        // A null adapter means this is the first data for this view, or notifyData has not built
        // one yet.
        HomeAdapter adapter = (HomeAdapter) mRecyclerView.getAdapter();
        // Entry given to the adapter with group "BPM"; its description joins "BPM/VPN/login/" and
        // the SDK's upgrade value, so an upgrade value "x" gives "BPM/VPN/login/x".
        AppInfo appInfo = new AppInfo();
        appInfo.groupName = "BPM";
        appInfo.description = "BPM/VPN/" + "login/" + XCloudSDKManager.getInstance().getBpmUpgrade();
        // The click callback and login flag are set only on creation; later refreshes of the flags
        // come from notifyData and getBpmPermissions.
        if (adapter == null) {
            adapter = new HomeAdapter(mContext, mixHomeDatas,appInfo);
            adapter.setClickCallback(this);
            adapter.setBpmLogin(bpmLogin);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(mixHomeDatas);
        }

    }


    @SuppressLint("CheckResult")
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible again, the BPM counts and flags are reloaded.
        if (!hidden) {
            notifyData();
        }
    }

    @SuppressLint("CheckResult")
    public void notifyData() {
        // The stored BPM account is the first entry of the user info. With none stored, an empty
        // account is still sent to getBPMCounts.
        String[] info = PTUtils.getBpmUserInfo(getActivity().getApplication());
        String account = "";
        if (info != null)
            account = info[0];
        // On a count result the adapter is built like in setData when missing, or updated in place
        // with the count, the RPA flag and the login flag.
        mViewModel.getBPMCounts(account).subscribe(s -> {
            HomeAdapter adapter = (HomeAdapter) mRecyclerView.getAdapter();
            if (adapter == null) {
                AppInfo appInfo = new AppInfo();
                appInfo.groupName = "BPM";
                appInfo.description = "BPM/VPN/" + "login/" + XCloudSDKManager.getInstance().getBpmUpgrade();
                adapter = new HomeAdapter(mContext, mMixHomeDatas,appInfo);
                adapter.setClickCallback(this);
                adapter.setCount(s);
                adapter.setBpmLogin(bpmLogin);
                mRecyclerView.setAdapter(adapter);
            } else {
                // The RPA flag comes from the BpmUtils singleton, which getBpmPermissions writes,
                // so it persists between refreshes.
                boolean isRPA = BpmUtils.getInstance().isBpmRpa();
                adapter.setCount(s);
                adapter.setBpmRpa(isRPA);
                adapter.setBpmLogin(bpmLogin);
                adapter.notifyDataSetChanged();
            }
        }, e -> {
            // On error the count stays as it was, but the RPA and login flags are still pushed;
            // with no adapter there is nothing to refresh.
            HomeAdapter adapter = (HomeAdapter) mRecyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            adapter.setBpmRpa(BpmUtils.getInstance().isBpmRpa());
            adapter.setBpmLogin(bpmLogin);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void userProfileChanged(UserProfile userProfile) {
        // Only stored; the next search or app management intent uses it.
        mUserProfile = userProfile;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before dispatch, so the popup closes whichever entry was tapped.
        mSubMenuPopupWindow.dismiss();
        // Null until setAppCenterData runs, in which case both builders get null groups.
        AppCenterData appCenterData = mViewModel.getAppCenterData();
        switch (view.getId()) {
            case R.id.actv_scan_code:
                // requestEach emits one result for the camera permission. If granted, the scanner
                // opens; if denied with "don't ask again" (no rationale to show), a toast is
                // shown; a plain denial does nothing. The subscription is kept in mDisposable.
                mDisposable.add(new RxPermissions((Activity) mContext).requestEach(Manifest.permission.CAMERA)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                startActivityForResult(new Intent(mContext, ScanActivity.class), QR_CODE_REQUEST_CODE);
                            } else if (!permission.shouldShowRequestPermissionRationale) {
                                // Reached only when the system will no longer show the permission
                                // prompt.
                                ToastTool.show(mContext, getString(R.string.camera_permission_request));
                            }
                        }));
                break;
            case R.id.actv_search_app:
                // The search screen gets the market groups, and its picked app comes back under
                // SEARCH_REQUEST_CODE.
                startActivityForResult(new AppCenterSearchActivity.AppCenterSearchIntentBuilder(mContext, mUserProfile)
                        .setAppGroups(appCenterData == null ? null : appCenterData.marketAppGroups).getIntent(), SEARCH_REQUEST_CODE);
                break;
            case R.id.actv_app_manage:
                startActivityForResult(new AppManageActivity.AppManageIntentBuilder(mContext, mUserProfile)
                        .setAppGroups(appCenterData == null ? null : appCenterData.marketAppGroups).getIntent(), APP_MANAGE_CODE_REQUEST_CODE);
                break;
            case R.id.actv_password_manage:
                // The password manager entry works only when the host is MainActivity.
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).showSWA();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted; a non-null data Intent is what counts as a result, so an
        // activity that finishes without data, including the gesture check, resumes nothing.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case QR_CODE_REQUEST_CODE:
                // A non-empty scan result is opened as a normal web app using the scanned text as
                // its address.
                String result = data.getStringExtra("scan.result");
                if (!TextUtils.isEmpty(result)) {
                    mUIController.startApp(new WebApp(WebApp.TYPE_NORMAL, result, ""));
                }
                break;

            case APP_MANAGE_CODE_REQUEST_CODE:
                // The home data is reloaded only when the app management screen reports that the
                // groups changed.
                boolean isGroupChanged = data.getBooleanExtra("extra.app.group.changed", false);
                if (isGroupChanged) {
                    //刷新自定义应用分组
                    mUIController.loadHomeData();
                }
                break;

            case SEARCH_REQUEST_CODE:
                // The app picked in search arrives as a parcelable WebApp; null means nothing was
                // picked.
                WebApp webApp = data.getParcelableExtra("search.result.tab");
                if (webApp != null) {
                    mUIController.startApp(webApp);
                }
                break;
            case VERTIFY_GESTURE:
                // Resumes the app that prompted for a gesture. The VPN gate runs again first; for
                // a VPN app this starts another VPN login, whose success callback passes the
                // gesture gate this time and then loads the app.
                if (currentAppInfo != null) {
                    if (!isNeedStartVpn(currentAppInfo)) {
                        startLoadAPP(currentAppInfo);
                    }
                }
                break;

            default:
                break;
        }
    }


    @SuppressLint("CheckResult")
    @Override
    public void startApp(AppInfo appInfo) {
        // description must be non-null here, because contains is called on it before the empty
        // checks in the gates.
        String desc = appInfo.description;
        String title = appInfo.name;
        String groupName = appInfo.groupName;
        // Only a description containing "-" is checked for a version.
        if (desc.contains("-")) {
            // Up to two characters after the first "-" are read as a number: "APP-85x" gives 85,
            // which is over 80, so the group is sent to isUpgrade and the launch stops; "APP-7"
            // gives 7 and the launch goes on.
            int firstIndex = desc.indexOf("-") + 1;

            String versionStr = desc.substring(firstIndex, Math.min(firstIndex + 2, desc.length()));
            try {
                int version = Integer.parseInt(versionStr);
                // Versions of 81 or more mean an upgrade is needed; 80 and below launch normally.
                if (version > 80) {
                    mUIController.isUpgrade(groupName);
                    return;
                }
            } catch (NumberFormatException e) {
                // Text that does not parse, such as "APP-ab" or a trailing "-", shows this toast,
                // but the launch still goes on below.
                Toast.makeText(mContext, "应用配置参数有误", Toast.LENGTH_SHORT).show();
            }
        }
       // The && short-circuits, so the gesture gate runs only for apps without the VPN marker; VPN
       // apps run it in onLoginSuccess after the VPN is up.
       if (!isNeedStartVpn(appInfo) && !isNeedVertifyGesture(appInfo)) {
            startLoadAPP(appInfo);
        }
    }

    /**
     * 是否需要手势解锁
     *
     * @return 如果需要，就弹窗，返回true 。不需要返回false
     */
    private boolean isNeedVertifyGesture(AppInfo appInfo) {
        // The "GESTURE" marker may sit anywhere in the description; an empty or null description
        // never needs a gesture.
        if (!TextUtils.isEmpty(appInfo.description) && appInfo.description.contains("GESTURE")) {
            if (GestureVerifyActivity.isVertifySuccess()) {
                return false;
            } else {
                // Stored before prompting so the VERTIFY_GESTURE result knows which app to resume.
                currentAppInfo = appInfo;
                // With no gesture set up, the user only gets a toast, but the method still returns
                // true, so this launch is dropped.
                if (GestureVerifyActivity.isNeedSetGesture(mContext)) {
                    ToastTool.showHomeToast(mContext, "请前往 我的--手势管理 设置手势");
                } else {
                    Intent intent = new Intent(getActivity(), GestureVerifyActivity.class);
                    intent.putExtra(GestureVerifyActivity.EXTRA_TYPE, GestureVerifyActivity.TYPE_OPEN_APP);
                    startActivityForResult(intent, VERTIFY_GESTURE);
                }
                // True means the caller must stop; the launch resumes only from onActivityResult.
                return true;
            }
        }

        return false;
    }
    /**
     * 是否需要启动vpn，需要时登录vpn
     *
     * @return 如果不需要开启vpn ，则返回false ，如果需要开启则返回true
     */
    private boolean isNeedStartVpn(AppInfo appInfo) {
        // Returns true whenever the "VPN" marker is present, even before login finishes; the
        // launch then goes on only from loginVpn's success callback.
        if (!TextUtils.isEmpty(appInfo.description) && appInfo.description.contains("VPN")) {
            // With stored VPN credentials, login starts at once; without them, the dialog collects
            // them.
            String[] loginInfo = VpnHelper.getLoginInfo(getActivity().getApplication());
            if (loginInfo != null) {
                loginVpn(appInfo, loginInfo);
            } else {
                // Updated before each show, because a reused dialog's listener reads this field to
                // find the app.
                vpnApp = appInfo;
                if (vpnLoginDialog == null) {
                    vpnLoginDialog = new VpnLoginDialog(getActivity(), new VpnLoginDialog.VpnLoginDialogBtnOnClickListener() {
                        @Override
                        public void onLoginBtnClick(String userName, String password) {
                            loginVpn(vpnApp, new String[]{userName, password});
                        }

                        @Override
                        public void onVPNCancelBtnClick() {

                        }
                    });
                    // Not cancelable, so only the dialog's buttons close it; the cancel handler
                    // here does nothing.
                    vpnLoginDialog.setCancelable(false);
                }

                // Shown whether the dialog was just built or reused.
                vpnLoginDialog.show();
            }
            // Returned before any login outcome is known.
            return true;
        }
        return false;
    }

    private void loginVpn(AppInfo appInfo, String[] loginInfo) {
        // Logs in with user name and password; the last argument is true when loginInfo does not
        // hold exactly two entries. Both dialog callers pass two-element arrays, so only stored
        // credentials can differ.
        VpnHelper.loginVpn(getActivity(), loginInfo[0], loginInfo[1], new VpnManager.VpnLoginCallBack() {
            @Override
            public void onLoginFailed(String msg) {

                // An existing dialog shows the server's error message; errorVpnDialog then builds
                // the dialog if needed and shows it for this app.
                if (vpnLoginDialog != null) {
                    vpnLoginDialog.setErrorMsg(msg);
                    vpnLoginDialog.show();
                }
                // Points vpnApp at this app so a retry from the dialog logs in for it again.
                errorVpnDialog(appInfo);
            }

            @Override
            public String[] onLoginProcess(int type, String extraInfo) {
                // No extra login step input is supplied; an empty array is returned.
                return new String[0];
            }

            @Override
            public void onLoginSuccess() {
                // The gesture gate runs after the VPN is up; if it prompts, the launch resumes
                // from onActivityResult.
                if (isNeedVertifyGesture(appInfo)) {
                    return;
                }
                startLoadAPP(appInfo);

            }

            @Override
            public void onCancel() {

            }
        }, 1, loginInfo.length == 2 ? false : true);
    }

    private void errorVpnDialog(AppInfo appInfo) {
        // Same setup as the dialog built in isNeedStartVpn; whichever runs first creates the
        // single shared instance.
        vpnApp = appInfo;
        if (vpnLoginDialog == null) {
            vpnLoginDialog = new VpnLoginDialog(getActivity(), new VpnLoginDialog.VpnLoginDialogBtnOnClickListener() {
                @Override
                public void onLoginBtnClick(String userName, String password) {
                    loginVpn(vpnApp, new String[]{userName, password});
                }

                @Override
                public void onVPNCancelBtnClick() {

                }
            });
            vpnLoginDialog.setCancelable(false);
        }

        vpnLoginDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The VPN dialog is closed and dropped with the fragment, and the adapter's callbacks are
        // removed so it no longer refers to this fragment.
        if (vpnLoginDialog != null) {
            vpnLoginDialog.dismiss();
            vpnLoginDialog = null;
        }
        // The view may already be gone, so the list is checked before its adapter is read.
        if (mRecyclerView != null) {
            HomeAdapter adapter = (HomeAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.removeCallBack();
            }
        }
    }

    private void startLoadAPP(AppInfo appInfo) {
        // WebApp carries the AppInfo fields; its desc and title, used for routing below, come from
        // description and name.
        final WebApp webApp = new WebApp(appInfo.type, appInfo.appId, appInfo.appUrl, appInfo.name,
                appInfo.iconUrl, appInfo.description, appInfo.pmaId, appInfo.packageUrl,
                appInfo.version, appInfo.groupName);


        // The order of checks matters: a description with both "BPM" and "TW" takes the BPM route,
        // and the "文库" title is only checked when neither marker is present.
        if (webApp.desc.contains("BPM") || webApp.desc.contains("RPA")) {
            isShowBpmDialog(webApp);
        } else if (webApp.desc.contains("TW")) {
            initTwDialog(webApp);
        } else if (webApp.title.contains("文库")) {
            // This app needs a cookie from the view model before it opens.
            getWenkuCookie(webApp);
        } else {
            mUIController.startApp(webApp);
        }
    }

    @SuppressLint("CheckResult")
    private void getWenkuCookie(WebApp webApp) {
        // The cookie request runs on the io scheduler and its result comes back on the main
        // thread; code 0 opens the app, and any other code or an error shows a login-failure
        // toast.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // getActivity() is passed to the view model, so this assumes the fragment is still
        // attached.
        mViewModel.getWenkuCookie(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    int code = bean.getCode();
                    loadingDialog.dismiss();
                    if (code == 0) {
                        mUIController.startApp(webApp);
                    } else {
                        Toast.makeText(mContext, "文库登录失败", Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    loadingDialog.dismiss();
                    Toast.makeText(mContext, "文库登录失败", Toast.LENGTH_SHORT).show();
                });
    }

    private void isShowBpmDialog(WebApp info) {
        // Stored BPM credentials are checked at once; without them the login dialog collects them.
        // An exception from vertifyBpm is only printed and the launch is dropped.
        String[] userInfo = PTUtils.getBpmUserInfo(getActivity().getApplication());
        if (userInfo != null) {
            try {
                vertifyBpm(info, userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initBpmDialog(info);
        }
    }


    private void initTwDialog(WebApp appInfo) {
        // Kept in a field because the delayed check in getUuid reads it when its timer fires.
        twApp = appInfo;
        if (twAccountDialog == null) {
            twAccountDialog = new TwAccountDialog(mContext, new TwAccountDialog.TwAccountOnClickListener() {
                @Override
                public void onTwAccountBtnClick(String account) {
                    // The chosen account gets the "-vcrm" suffix, so "abc" becomes "abc-vcrm".
                    twAccountDialog.dismiss();
                    // getUuid goes on to check the account against this app.
                    getUuid(account + "-vcrm");
                }
            });
        }

        // With the account list already loaded, its size decides: none means no permission,
        // exactly one is used directly, and more let the user pick in the dialog.
        if (isTWLogin) {
            List<CRMNameBean.BodyBean> bodyBeans = XCloudSDKManager.getInstance().getBodyBeans();
            // getBodyBeans is read from the SDK singleton that getUuidAccount filled on the first
            // pass.
            if (bodyBeans.size() == 0) {
                ToastTool.show(mContext, "该账号无此功能查询权限!");
            } else if (bodyBeans.size() == 1) {
                getUuid(bodyBeans.get(0).getLoginName() + "-vcrm");
            } else {
                twAccountDialog.show();
            }
        } else {

            // First TW launch: the sub account list is fetched on the io scheduler and handled on
            // the main thread.
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            // A true result fills the SDK's account list, which is then handled with the same
            // zero, one or many rule as the cached branch.
            mViewModel.getUuidAccount(getActivity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(b -> {
                        loadingDialog.dismiss();
                        // Stored even when false, so a failed fetch is retried on the next TW
                        // launch.
                        isTWLogin = b;
                        if (b) {
                            List<CRMNameBean.BodyBean> bodyBeans = XCloudSDKManager.getInstance().getBodyBeans();
                            if (bodyBeans.size() == 0) {
                                ToastTool.show(mContext, "该账号无此功能查询权限!");
                            } else if (bodyBeans.size() == 1) {
                                getUuid(bodyBeans.get(0).getLoginName() + "-vcrm");
                            } else {
                                // The dialog's list is filled only on this first pass; the cached
                                // branch shows it without refilling.
                                twAccountDialog.setListData();
                                twAccountDialog.show();
                            }

                        } else {
                            ToastTool.show(mContext, "获取子账号列表失败");
                        }
                    }, throwable -> {
                        loadingDialog.dismiss();
                        ToastTool.show(mContext, throwable.getMessage());
                    });
        }

    }


    private void initBpmDialog(WebApp appInfo) {
        // Updated before each show because the reused dialog's listener reads bpmApp.
        bpmApp = appInfo;
        if (bpmLoginDialog == null) {
            bpmLoginDialog = new BPMLoginDialog(mContext, new BPMLoginDialog.BPMLoginDialogBtnOnClickListener() {
                @Override
                public void onBPMLoginBtnClick(String userName, String password) {
                    try {
                        // Submitted credentials go through the same check as stored ones;
                        // vertifyBpm closes this dialog while it runs.
                        vertifyBpm(bpmApp, new String[]{userName, password});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBPMCancelBtnClick() {

                }
            });
            bpmLoginDialog.setCancelable(false);
        }
        bpmLoginDialog.show();
    }

    private void getUuid(String loginName) {
        // The loading dialog stays up through the uuid fetch and the 2 second wait, and vertifyTw
        // dismisses it; only the failure paths here dismiss it early.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // The uuid request runs on the io scheduler with results on the main thread; false or an
        // error ends the TW launch with a toast.
        mViewModel.loadTwUuid(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // A Timer runs the delayed check on its own background thread after 2000 ms.
                    if (b) {
                        // 延迟2秒后再校验账号
                        new Timer().schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs on the Timer thread; vertifyTw observes on the main
                                        // thread, so its dialog and toast calls still happen on
                                        // the main thread.
                                        vertifyTw(twApp, loginName);
                                    }
                                }, 2000);
                    } else {
                        loadingDialog.dismiss();
                        ToastTool.show(mContext, "获取物流uuid失败");
                    }
                }, throwable -> {
                    loadingDialog.dismiss();
                    ToastTool.show(mContext, "获取物流uuid失败");
                });
    }

    /**
     * Written by initTwDialog and read when the timer in getUuid fires.
     */
    WebApp twApp;

    //确认是否拥有这个应用
    final void vertifyTw(WebApp appInfo, String loginName) {
        // Checks the login name against the app title: true opens the app, and false or an error
        // dismisses the loading dialog with a toast.
        mViewModel.loadTw(loginName, appInfo.title, getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    loadingDialog.dismiss();
                    if (b) {
                        mUIController.startApp(appInfo);
                    } else {
                        ToastTool.show(mContext, "该账号无此功能查询权限!");
                    }

                }, throwable -> {
                    loadingDialog.dismiss();
                    ToastTool.show(mContext, throwable.getMessage());
                });
    }


    /**
     * 此地方要获取bpm cookie ，获取BPM全部权限 ，获取客户端权限
     */

    @SuppressLint("CheckResult")
    private void vertifyBpm(WebApp appInfo, String[] bpmUserInfo) {
        // bpmApp is set so a retry from the login dialog checks the same app; the login dialog is
        // hidden while the check runs.
        bpmApp = appInfo;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        if (bpmLoginDialog != null) {
            bpmLoginDialog.dismiss();
        }
        // 记录开始时间
        long lStartTime = System.currentTimeMillis();
        // On success the auth time is stored and persisted, getCookie runs, and the elapsed
        // milliseconds since lStartTime are logged. An exception thrown by getCookie inside this
        // consumer is routed by RxJava to the error handler below.
        mViewModel.authBpmUser(appInfo, bpmUserInfo[0], bpmUserInfo[1], arrayListData)
                .subscribe(b -> {
                    if (b) {
                        // The same timestamp goes to the field and to PTUtils, so both agree.
                        bpmAuthTime = System.currentTimeMillis();
                        PTUtils.setBPMTime(getActivity().getApplication(), bpmAuthTime);
                        getCookie(appInfo, bpmUserInfo);
                        loadingDialog.dismiss();
                        LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "BPM", "BPM登录",
                                System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                                "info", "BPM认证成功");
                    } else {
                        // A wrong password reopens the login dialog for this app (built if
                        // missing), logs the failure with its elapsed time and shows a toast.
                        if (bpmLoginDialog == null) {
                            initBpmDialog(appInfo);
                        }
                        bpmLoginDialog.show();
                        loadingDialog.dismiss();
                        LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "BPM", "BPM登录",
                                System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                                "info", "BPM密码错误");
                        ToastTool.show(mContext, "BPM密码错误");
                    }

                }, throwable -> {
                    // A failed call logs at "error" level with the throwable's message and shows
                    // that message as a toast.
                    loadingDialog.dismiss();
                    LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "BPM", "BPM登录",
                            System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                            "error", "BPM认证失败" + throwable.getMessage());
                    ToastTool.show(mContext, throwable.getMessage());
                });
    }

    private void getCookie(WebApp appInfo, String[] bpmUserInfo) throws Exception {

        // 记录开始时间
        long lStartTime = System.currentTimeMillis();
        // An "RPA" marker chooses the RPA cookie call, anything else the BPM one; both send the
        // password after PTUtils.QDDESEncrypt, and the two branches otherwise match.
        if (appInfo.desc.contains("RPA")) {
            // On the first successful login, bpmLogin is still false, so getBpmPermissions only
            // refreshes the list and the app is not opened; a later tap finds bpmLogin true and
            // opens it here.
            mViewModel.rpaGetCookie(bpmUserInfo[0], PTUtils.QDDESEncrypt(bpmUserInfo[1], "DES_KEY_PLACEHOLDER"))
                    .subscribe(b -> {
                        loadingDialog.dismiss();
                        if (b) {
                            LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "RPA", "RPA登录",
                                    System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                                    "info", "RPA获取Cookie成功");
                            // bpmLogin becomes true in the permissions callback, so after one
                            // successful pass every later cookie fetch opens the app directly.
                            if (bpmLogin)
                                mUIController.startApp(appInfo);
                            else {
                                getBpmPermissions(bpmUserInfo[0]);// 获取角色信息
                            }
                        } else {
                            loadingDialog.dismiss();
                            LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "RPA", "RPA登录",
                                    System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                                    "error", "RPA获取Cookie失败");
                            ToastTool.show(mContext, "RPA登录失败");
                        }
                    }, throwable -> {
                        loadingDialog.dismiss();
                        LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "RPA", "RPA登录",
                                System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                                "error", "RPA获取Cookie失败"+throwable.getMessage());
                        ToastTool.show(mContext, "RPA登录失败");
                    });
        } else {
            // Same flow as the RPA branch, logged under the "BPM" tag.
            mViewModel.bpmGetCookie(bpmUserInfo[0], PTUtils.QDDESEncrypt(bpmUserInfo[1], "DES_KEY_PLACEHOLDER")).subscribe(b -> {
                loadingDialog.dismiss();
                if (b) {
                    LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "BPM", "BPM登录",
                            System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                            "info", "BPM获取Cookie成功");
                    if (bpmLogin)
                        mUIController.startApp(appInfo);
                    else
                        getBpmPermissions(bpmUserInfo[0]);// 获取权限信息
                } else {
                    loadingDialog.dismiss();
                    LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "BPM", "BPM登录",
                            System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                            "error", "BPM获取Cookie失败");
                    ToastTool.show(mContext, "BPM登录失败");
                }
            }, throwable -> {
                loadingDialog.dismiss();
                LoggerManager.get().lDownloadRuntimePkg(bpmUserInfo[0], "BPM", "BPM登录",
                        System.currentTimeMillis(), System.currentTimeMillis() - lStartTime,
                        "error", "BPM获取Cookie失败"+throwable.getMessage());
                ToastTool.show(mContext, "BPM登录失败");
            });
        }
    }

    private void getBpmPermissions(String account) {

        // Queries the web service with the upper-cased account, so "ab12" is sent as "AB12"; the
        // callback decides the RPA flag from the reply.
        WebServiceUtils.ncgConnection("http://apim.example:8000/gateway/services/APIWS?WSDL", account.toUpperCase(), new WebServiceUtils.WebServiceCallBack() {
            @Override
            public void callBack(JSONObject jsonObject) {
                // optInt returns 0 when "errCode" is missing, which counts as success.
                int errCode = jsonObject.optInt("errCode");
                // Set before errCode is checked, so even a failed lookup marks BPM as logged in
                // and later taps skip this lookup.
                bpmLogin = true;
                if (errCode == 0) {
                    final String data = jsonObject.optString("data");
                    Log.d("BPMdata", data);
                    try {
                        // A parse failure is only printed, leaving the adapter and the BpmUtils
                        // flag unchanged while bpmLogin is already true.
                        boolean isRPA = parseXMLWithPull(data);
                        HomeAdapter adapter = (HomeAdapter) mRecyclerView.getAdapter();
                        if (adapter != null) {
                            BpmUtils.getInstance().setBpmRpa(isRPA);
                            adapter.setBpmLogin(true);
                            adapter.setBpmRpa(isRPA);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-zero errCode clears the RPA flag; BpmUtils and the adapter are updated
                    // only when an adapter exists.
                    HomeAdapter adapter = (HomeAdapter) mRecyclerView.getAdapter();
                    if (adapter != null) {
                        BpmUtils.getInstance().setBpmRpa(false);
                        adapter.setBpmLogin(true);
                        adapter.setBpmRpa(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private boolean parseXMLWithPull(String xmlData) throws Exception {
        // Pulls the text of the "ReturenBody" element out of the XML reply and reads it as a JSON
        // array of role objects. It returns true at the first roleName containing "RPA":
        // [{"roleName":"A"},{"roleName":"X_RPA"}] gives true, and an empty body gives false.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlData));
        int eventType = xmlPullParser.getEventType();
        String body = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text events, so the equals calls keep the constant on the left.
            String nodeName = xmlPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if ("ReturenBody".equals(nodeName)) {
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // a later "ReturenBody" element overwrites the body.
                        body = xmlPullParser.nextText();
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if ("ReturenBody".equals(nodeName)) {
                        Log.d("MainActivity", "body is " + body);
                    }
                    break;
                }
                default:
                    break;
            }
            // Advancing after every event ensures the loop reaches END_DOCUMENT.
            eventType = xmlPullParser.next();
        }

        Log.d("MainActivity", "body is " + body);
        // An element that is missing or empty leaves body empty, and the method returns false
        // without parsing JSON.
        if (!TextUtils.isEmpty(body)) {
            // The JSONArray constructor throws when the body is not an array; getBpmPermissions
            // catches that.
            JSONArray jsonArray = new JSONArray(body);
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String roleName = jsonObject1.optString("roleName");
                // The first matching role ends the scan; objects without a roleName give an empty
                // string and never match.
                if (roleName.contains("RPA"))
                    return true;
            }
        }
        return false;
    }

}
