/*
 * Logs the user into the CRM web app the first time this tab is shown, and again after an
 * enterprise-switch event, then asks the host activity to open the app. onCreate builds the
 * repository and the loading dialog and subscribes to VCRMUpdate events on RxBus, which only set a
 * flag; onHiddenChanged turns the pending flags into calls to loginVcrm. loginCrm checks the
 * credentials through the repository. On success it launches the app through UIController; on a
 * false result it opens a manual login dialog that retries loginCrm; on an error it posts a
 * tab-switch event. Subscriptions go into the shared mDisposable container.
 */
package com.dravevo.redcore.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.crm.CRMRepository;
import com.valtaren.pt.crm.view.CRMLoginDialog;
import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.lanbenia.logger.log.LoggerManager;
import com.dravevo.core.model.AppInfo;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.browser.UIController;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.tools.VCRMApp;
import com.dravevo.redcore.ui.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class FtVcrmFragment extends UserProfileFragment {

    /*******************************************VCRM************************************************/
    private CRMLoginDialog dialog;
    /**
     * Progress dialog shown during a login; it is created lazily in initLoadding and nulled in
     * onDestroy, so loginCrm re-creates it when needed.
     */
    private LoadingDialog loadding;
    private CRMRepository repository;
    /**
     * The host activity when it implements UIController; the success path of loginCrm calls it, so
     * the host is expected to implement this interface.
     */
    private UIController mUIController;
    //沉浸式状态栏
    private StatusBarColorManager statusBarColorManager;
    //是否加载
    private boolean isLogin = false;
    //是否刷新
    private boolean isRefresh = true;
    //是否切换企业刷新
    private boolean refreshVcrm = false;
    //VCRM是否适配器
    private boolean isAdapter = false;
    //判断应用的前后台标识
    private boolean isApplicationBroughtToBackground = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is assigned only when the attaching context implements UIController; otherwise
        // it stays null.
        if (context instanceof UIController) {
            mUIController = (UIController) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The repository is built from the application, so it needs getActivity() to be non-null,
        // which holds for an attached fragment in onCreate.
        repository = new CRMRepository(getActivity().getApplication());
        initLoadding();

        //监听企业切换
        mDisposable.add(RxBus.getDefault().toFlowable(Event.VCRMUpdate.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(update -> {
                    // observeOn delivers the event on the main thread, the same thread on which
                    // onHiddenChanged later reads the flag.
                    VCRMUpdate(update.getUsername(), update.getPassword());
                }));
    }

    /**
     * 实例化Loadding
     */
    private void initLoadding() {
        // The guard makes repeated calls reuse one dialog instead of creating a new one each time.
        if (loadding == null) {
            loadding = new LoadingDialog(mContext);
            loadding.setMessage("正在登录");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vcrm_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 切换适配器
     *
     * @param username
     * @param userPwd
     */
    private void VCRMUpdate(String username, String userPwd) {
        // This only records that a refresh is owed; the re-login runs the next time the fragment
        // becomes visible in onHiddenChanged.
        refreshVcrm = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //切换企业后刷新
        if (refreshVcrm && !hidden) {
            // The flag is cleared after the login starts, so later hide/show toggles do not log in
            // again until another switch event arrives.
            refreshCrm();
            refreshVcrm = false;
        }

        //第一次进入适配器
        if (!hidden && !isAdapter) {
            loginVcrm();
            isAdapter = true;
        }

    }

    /**
     * 设置h5反馈
     *
     * @param tabFragment
     */
    private void addJsInterface(TabFragment tabFragment) {
        // This exposes isRefresh to page scripts under the name "yspCheckIn"; the page sets the
        // flag that onResume reads.
        tabFragment.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void isRefresh(boolean refresh) {
                isRefresh = refresh;
            }

        }, "yspCheckIn");
    }

    /**
     * 刷新crm  每次进入初始化vcrm
     */
    public void refreshCrm() {
        Log.i("isLogin", "refreshCrm");
        // isLogin is reset before logging in; loginCrm sets it back to true only when the check
        // succeeds.
        isLogin = false;
        loginVcrm();
    }

    /**
     * 登录vcrm
     */
    private void loginVcrm() {
        // Stored credentials from PTUtils are tried first, so the manual dialog appears only when
        // that check returns false.
        loginCrm(PTUtils.getUserId(getActivity().getApplication()), PTUtils.getIHRPassWord(getActivity().getApplication()));
    }

    /**
     * 显示Vcrm登录对话框
     */
    private void showInputDialog() {
        // The dialog is built once and reused. Submit goes back through loginCrm, so a rejected
        // retry shows the same dialog again until a login succeeds or the user cancels, which
        // switches tabs.
        if (dialog == null) {
            dialog = new CRMLoginDialog(mContext, new CRMLoginDialog.CRMLoginDialogBtnOnClickListener() {
                @Override
                public void onCRMLoginBtnClick(String userName, String password) {
                    loginCrm(userName, password);
                }

                @Override
                public void onCRMCancelBtnClick() {
                    switchTab();
                }
            });
        }
        dialog.show();
    }

    /**
     * 登录Vcrm
     *
     * @param userName 用户名
     * @param password 密码
     */
    private void loginCrm(String userName, String password) {
        if (loadding == null) {
            initLoadding();
        }
        loadding.show();
        // The start time gives the duration in the log entry; for example, a start at 1000 ms and
        // a reply at 1350 ms logs 350.
        long currentTimeMillis = System.currentTimeMillis();

        // The subscription is added to mDisposable at the end so that it is tracked along with the
        // RxBus subscription.
        Disposable disposable = repository.crmVerifyUserLogin(userName, password)
                .subscribe(aBoolean -> {
                    loadding.dismiss();
                    if (aBoolean) {
                        isLogin = true;
                        // On success the login is marked and logged, and the host is asked to open
                        // a WebApp built from the app info's id, package URL, version and group.
                        AppInfo appInfo = VCRMApp.getInstance().getAppInfo();
                        LoggerManager.get().lDownloadRuntimePkg(userName, "VCRM", "VCRM登录", System.currentTimeMillis(),
                                System.currentTimeMillis() - currentTimeMillis, "info", "CRM登录成功");
                        mUIController.startVCRMApp(new WebApp(WebApp.TYPE_NORMAL, "http://vcrm.company.example/crm/login", "", appInfo.pmaId, appInfo.packageUrl, appInfo.version, appInfo.groupName));
                    } else {//无账号密码或登录失败
                        ToastTool.show(mContext, "登录VCRM失败");
                        // A false result opens the manual login dialog, while the error path below
                        // leaves this tab instead.
                        showInputDialog();
                    }
                }, throwable -> {
                    // The error path logs under the same tags as success, with the exception
                    // message appended.
                    LoggerManager.get().lDownloadRuntimePkg(userName, "VCRM", "VCRM登录", System.currentTimeMillis(),
                            System.currentTimeMillis() - currentTimeMillis, "info", "CRM登录失败" + throwable.getMessage());
                    loadding.dismiss();
                    ToastTool.show(mContext, "登录VCRM失败");
                    switchTab();
                });
        mDisposable.add(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh is attempted only when the background flag is set and the page has reported
        // isRefresh as false; the flag is reset on every resume.
        if (isApplicationBroughtToBackground) {
            Log.e("后台", "木有后台");
            if (!isRefresh) {
                FtVcrmFragment ftVcrmFragment = new FtVcrmFragment();
                ftVcrmFragment.refreshCrm();
            }
        }
        isApplicationBroughtToBackground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and released here; loginCrm re-creates the loading dialog if
        // it is needed later.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (loadding != null) {
            loadding.dismiss();
            loadding = null;
        }
    }

    private void switchTab() {
        // Any listener for SwithTab on RxBus performs the tab change; this class only posts the
        // event.
        RxBus.getDefault().post(new Event.SwithTab());
    }


    /**
     * This is left empty, so profile changes do not affect the CRM login here.
     */
    @Override
    protected void userProfileChanged(UserProfile userProfile) {

    }

}
