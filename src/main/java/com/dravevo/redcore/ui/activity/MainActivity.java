package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravevo.core.ui.TabFragment;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseActivity;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.browser.UIController;
import com.dravevo.redcore.common.ConfigManager;
import com.dravevo.redcore.common.RxBus;
import com.dravevo.redcore.entity.CompanyConfig;
import com.dravevo.redcore.entity.Event;
import com.dravevo.redcore.entity.HomeData;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.lib.net.ApiException;
import com.dravevo.redcore.tools.AppExitTool;
import com.dravevo.redcore.tools.BrowserTool;
import com.dravevo.redcore.tools.IMUtils;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.fragment.CRMwebFragment;
import com.dravevo.redcore.ui.fragment.ContactsFragment;
import com.dravevo.redcore.ui.fragment.FtVcrmFragment;
import com.dravevo.redcore.ui.fragment.HomeFragment;
import com.dravevo.redcore.ui.fragment.MineFragment;
import com.dravevo.redcore.ui.fragment.PTIMFragment;
import com.dravevo.redcore.ui.fragment.SWAFragment;
import com.dravevo.redcore.ui.fragment.WebFragment;
import com.dravevo.redcore.ui.view.TabView;
import com.dravevo.redcore.ui.view.UpgradeDialog;
import com.dravevo.redcore.viewmodel.LoginViewModel;
import com.dravevo.redcore.viewmodel.MainViewModel;
import com.netease.nim.uikit.common.activity.UI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The main screen: five tabs switched by the bottom TabView (home, VCRM, messages, contacts, mine),
 * each tab's fragment added once and then hidden or shown; over the tabs the full-screen pages (a web
 * app in WebFragment, the VCRM app in CRMwebFragment, the password manager SWAFragment), which
 * goHome hides again. Without the disable flag it first logs in again with the stored account.
 */
public class MainActivity extends UI implements TabView.OnTabChangeListener, UIController {

    /**
     * Set only by MainIntentBuilder.setDisableAutoLogin. When true, onCreate goes straight to
     * loadUserProfile and skips autoLogin.
     */
    private static final String EXTRA_DISABLE_AUTO_LOGIN = "disable.auto.login";
    /**
     * The file chooser of a web page (CoreWebView.showFileChooser).
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 260;

    @BindView(R.id.tab_view)
    TabView mTabView;

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * One slot per tab index, 0 to 4, as TabView reports it. A slot stays null until its tab is
     * first shown.
     */
    private final Fragment[] mFragments = new Fragment[5];
    private LoginViewModel mLoginViewModel;
    private MainViewModel mMainViewModel;
    private UserProfile mUserProfile;
    /**
     * The last app groups and SWA apps fetched (a noneUpdate answer keeps them).
     */
    private HomeData mHomeData;
    private WebFragment mWebFragment;
    private CRMwebFragment mCRMwebFragment;
    private SWAFragment mSWAFragment;
    /**
     * Set by the first preload. Later home loads (loadHomeData) then never preload the VCRM app a
     * second time in this activity.
     */
    private boolean mPreloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // the tabs and pages are made again once the user is loaded, so the old ones are not
            // restored under them
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mLoginViewModel = new LoginViewModel(getApplication());
        mTabView.setOnTabChangeListener(this);
        BaseActivity.followStrategy(this, mDisposable, () -> BaseActivity.layWatermark(this));

        // logout: the loads still running stop with the screen (they would store the user again)
        mDisposable.add(RxBus.getDefault().toFlowable(Event.ActivityFinish.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Clearing first drops every other subscription here, including this one, so
                    // no late result reaches a finishing screen.
                    mDisposable.clear();
                    finish();
                }));
        mDisposable.add(RxBus.getDefault().toFlowable(Event.RefreshTokenExpired.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> startActivity(new LoginActivity.LoginIntentBuilder(this)
                        .setRefreshTokenExpired().getIntent())));
        mDisposable.add(RxBus.getDefault().toFlowable(Event.AutoUpdate.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUpgrade));
        // the VCRM login failed or was cancelled: away from the VCRM tab
        mDisposable.add(RxBus.getDefault().toFlowable(Event.SwithTab.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> mTabView.setCurrentTab(mTabView.getLastIndex() > 1 ? mTabView.getLastIndex() : 0)));
        // the VCRM page asks for a new login (JS ReLogin)
        mDisposable.add(RxBus.getDefault().toFlowable(Event.VCRMReLogin.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Slot 1 is only ever made as FtVcrmFragment, so the cast holds. A null slot
                    // means the VCRM tab was never opened and has nothing to refresh.
                    if (event.getReLogin() && mFragments[1] != null) {
                        ((FtVcrmFragment) mFragments[1]).refreshCrm();
                    }
                }));

        // The caller has just logged in, so only the profile is loaded.
        if (getIntent().getBooleanExtra(EXTRA_DISABLE_AUTO_LOGIN, false)) {
            loadUserProfile();
        } else {
            autoLogin();
        }
    }

    /**
     * The strategy's watermark lies over the main screen as over the pages on BaseActivity.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        BaseActivity.layWatermark(this);
    }

    /**
     * Logs in with the stored account; a new device logs in again once its SMS check has passed.
     */
    private void autoLogin() {
        mDisposable.add(mLoginViewModel.autoLogin(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> loadUserProfile(), throwable -> {
                    // an empty message means nothing is stored: the login screen asks for it
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        ToastTool.show(this, throwable.getMessage());
                    }
                    // Every failure, including an empty store, ends on the login screen, and this
                    // screen closes.
                    startActivity(new LoginActivity.LoginIntentBuilder(this).getIntent());
                    finish();
                }));
    }

    private void loadUserProfile() {
        mDisposable.add(mLoginViewModel.multiFactorLogin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    // A new device keeps no profile, so the tabs stay empty. onActivityResult
                    // takes the outcome of the SMS check.
                    if (profile.isNewDevice) { // 新设备先做短信验证
                        startActivityForResult(new AuthenticateDeviceActivity.AuthenticateIntentBuilder(this)
                                .setPhoneNumber(profile.phoneNumber).getIntent(), AuthenticateDeviceActivity.REQUEST_CODE);
                        return;
                    }
                    // Order matters. makeFragment puts mUserProfile into the tab arguments, so it
                    // must be set before setCurrentTab. loadHome needs mMainViewModel.
                    mUserProfile = profile;
                    mMainViewModel = new MainViewModel(getApplication(), profile);
                    // loadHome casts mFragments[0], which is filled when onTabChange makes tab 0.
                    mTabView.setCurrentTab(0);
                    loginIM();
                    ConfigManager.getInstance().fetchCompanyConfig(profile.company.companyId, "");
                    if (profile.strategy != null) {
                        ConfigManager.getInstance().fetchStrategyConfig(profile.user.userID, profile.strategy.activeId);
                    }
                    loadHome(false);
                }, throwable -> ToastTool.show(this, throwable.getMessage())));
    }

    /**
     * After the app login the stored account also logs in to the IM service (IMUtils); the IM
     * screens read the outcome through IMUtils.getIMStatus.
     */
    private void loginIM() {
        LoginInfo info = mLoginViewModel.queryLoginInfo();
        // Either outcome records a status, and an error counts as not logged in.
        mDisposable.add(IMUtils.LoginIM(getApplication(), info.userName, info.password)
                .subscribe(IMUtils::setIMStatus, throwable -> IMUtils.setIMStatus(false)));
    }

    /**
     * A newer client of the company (Event.AutoUpdate, from the mine tab's version check): the
     * upgrade prompt, whose update button opens the client's download address.
     */
    private void showUpgrade(Event.AutoUpdate event) {
        // Nothing is shown unless the update is switched on and carries Android settings.
        if (event.appUpdate == null || !event.appUpdate.value || event.appUpdate.updateSetting == null
                || event.appUpdate.updateSetting.android == null) {
            return;
        }
        CompanyConfig.AppUpdate.UpdateSetting.Android android = event.appUpdate.updateSetting.android;
        // A one-element array lets the anonymous listener reach the dialog it is passed to. A
        // local variable could not be assigned after capture.
        UpgradeDialog[] dialog = new UpgradeDialog[1];
        dialog[0] = new UpgradeDialog(this, new UpgradeDialog.UpgradeDialogBtnOnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                dialog[0].dismiss();
                // The download address opens in whichever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(android.downloadURL)));
            }

            @Override
            public void onCancelBtnClick() {
                dialog[0].dismiss();
            }
        });
        dialog[0].setTitle("发现新版本").setMessage(android.ClientDesc).show();
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * The fragment of a tab, made on first use; null for a tab that has none.
     */
    private Fragment makeFragment(int index) {
        Fragment fragment;
        switch (index) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new FtVcrmFragment();
                break;
            case 2:
                fragment = new PTIMFragment();
                break;
            case 3:
                fragment = new ContactsFragment();
                break;
            case 4:
                fragment = new MineFragment();
                break;
            default:
                return null;
        }
        // The profile as it is now. Later changes reach the tab through setUserProfile in
        // userInfoChanged.
        fragment.setArguments(profileArguments());
        return fragment;
    }

    private Bundle profileArguments() {
        Bundle arguments = new Bundle();
        arguments.putParcelable(UserProfileIntentBuilder.EXTRA_USER_PROFILE, mUserProfile);
        return arguments;
    }

    @Override
    public void onTabChange(int curIndex, int lastIndex) {
        // the toolbar is the IM tabs' (messages, contacts); the other tabs draw their own title
        findViewById(R.id.toolbar1).setVisibility(curIndex == 2 || curIndex == 3 ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // lastIndex is negative when no tab was current before. The old tab is hidden, not
        // removed, so it keeps its state.
        if (lastIndex >= 0 && mFragments[lastIndex] != null) {
            transaction.hide(mFragments[lastIndex]);
        }
        if (mFragments[curIndex] == null) {
            mFragments[curIndex] = makeFragment(curIndex);
            // No fragment for this index. The pending hide is still committed.
            if (mFragments[curIndex] == null) {
                transaction.commitAllowingStateLoss();
                return;
            }
            // The tag is the tab index as text, for example "2" for messages.
            transaction.add(R.id.main_container, mFragments[curIndex], String.valueOf(curIndex));
        }
        show(transaction, mFragments[curIndex]);
    }

    /**
     * Shows a fragment of the transaction; one added by it is added hidden and then shown, so that
     * its onHiddenChanged(false), where the tabs start their work, runs on the first show too.
     */
    private void show(FragmentTransaction transaction, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment added in this transaction is not yet added. It is committed hidden and run at
        // once, then a fresh transaction shows it, which makes a real hidden-to-shown change.
        if (!fragment.isAdded()) {
            transaction.hide(fragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            transaction = fragmentManager.beginTransaction();
        }
        // State loss is allowed because onCreate drops the saved fragments anyway.
        transaction.show(fragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onDoubleClick(int index) {
        // A double tap refreshes only home (0) and VCRM (1). Other tabs ignore it.
        if (index == 0 && mFragments[0] != null) {
            ((HomeFragment) mFragments[0]).notifyData();
        } else if (index == 1 && mFragments[1] != null) {
            ((FtVcrmFragment) mFragments[1]).refreshCrm();
        }
    }

    // ====================================== full-screen pages ======================================

    /**
     * Shows one of the full-screen pages over the tabs and hides the others.
     */
    private void showPage(Fragment page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // At most one page stays visible. The one being shown is left out so it is not hidden and
        // shown in the same transaction.
        for (Fragment other : new Fragment[]{mWebFragment, mCRMwebFragment, mSWAFragment}) {
            if (other != null && other != page && other.isAdded() && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        if (!page.isAdded()) {
            transaction.add(R.id.main_web_container, page);
        }
        show(transaction, page);
    }

    private static boolean isShown(Fragment page) {
        return page != null && page.isAdded() && !page.isHidden();
    }

    private CRMwebFragment crmWebFragment() {
        // Added hidden and run at once, so preloadApplication can work on it before it is ever
        // shown.
        if (mCRMwebFragment == null) {
            mCRMwebFragment = new CRMwebFragment();
            mCRMwebFragment.setArguments(profileArguments());
            getSupportFragmentManager().beginTransaction().add(R.id.main_web_container, mCRMwebFragment)
                    .hide(mCRMwebFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        return mCRMwebFragment;
    }

    /**
     * The password manager (SWA apps) over the tabs, with the SWA apps of the last load.
     */
    public void showSWA() {
        if (mSWAFragment == null) {
            mSWAFragment = new SWAFragment();
            mSWAFragment.setArguments(profileArguments());
        }
        showPage(mSWAFragment);
        // Before the first home load the page starts empty. loadUserData fills it later if it is
        // shown by then.
        if (mHomeData != null) {
            mSWAFragment.setData(mHomeData.arrayListData);
        }
    }

    @Override
    public void startApp(WebApp webApp) {
        if (mWebFragment == null) {
            mWebFragment = new WebFragment();
            mWebFragment.setArguments(profileArguments());
        }
        showPage(mWebFragment);
        mWebFragment.loadApplication(mMainViewModel.getAdapterPackageIDs(), webApp);
    }

    @Override
    public void startVCRMApp(WebApp webApp) {
        CRMwebFragment crm = crmWebFragment();
        showPage(crm);
        crm.loadApplication(mMainViewModel.getAdapterPackageIDs(), webApp);
    }

    @Override
    public void StarTw(String url) {
        startApp(new WebApp(WebApp.TYPE_NORMAL, url, ""));
    }

    @Override
    public void goHome() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment page : new Fragment[]{mWebFragment, mCRMwebFragment, mSWAFragment}) {
            // Only the pages are hidden. The tab that was current shows again unchanged.
            if (isShown(page)) {
                transaction.hide(page);
            }
        }
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * An app needs a newer client: the company's upgrade prompt when it offers one.
     */
    @Override
    public void isUpgrade(String appId) {
        CompanyConfig companyConfig = ConfigManager.getInstance().getCompanyConfig();
        // Without an update offered by the company, a toast names the app id instead.
        if (companyConfig != null && companyConfig.appUpdate != null && companyConfig.appUpdate.value) {
            showUpgrade(new Event.AutoUpdate(companyConfig.appUpdate));
        } else {
            ToastTool.show(this, getString(R.string.app_need_upgrade, appId));
        }
    }

    // ====================================== home data ======================================

    /**
     * Loads the home page again (the app management changed the user's groups), with the user's
     * latest info.
     */
    @Override
    public void loadHomeData() {
        // true also asks for the user's latest info, which may change the profile.
        loadHome(true);
    }

    /**
     * Loads the home page's rows, then the user's app groups, SWA apps (and latest info), and hands
     * them to the fragments that show them.
     */
    private void loadHome(boolean withUserInfo) {
        // A failure of the rows does not stop the user data. Both branches go on to loadUserData.
        mDisposable.add(mMainViewModel.getHomeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    ((HomeFragment) mFragments[0]).setData(list);
                    loadUserData(withUserInfo);
                }, throwable -> {
                    ToastTool.show(this, R.string.home_data_failed);
                    loadUserData(withUserInfo);
                }));
    }

    private void loadUserData(boolean withUserInfo) {
        mDisposable.add(mMainViewModel.loadHomeData(withUserInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeData -> {
                    // On the first load there is nothing to keep, so the answer's contents stand
                    // as sent.
                    if (mHomeData != null) {
                        // nothing changed since the last load: the last contents stay
                        if (homeData.appCenterData.noneUpdate) {
                            // Example: load 1 gives groups A and B. Load 2 answers noneUpdate, so
                            // its content is replaced by A and B.
                            homeData.appCenterData.content = mHomeData.appCenterData.content;
                        }
                        if (homeData.arrayListData.noneUpdate) {
                            homeData.arrayListData.content = mHomeData.arrayListData.content;
                        }
                    }
                    // Stored after the merge, so the next noneUpdate answer reuses the merged
                    // contents.
                    mHomeData = homeData;
                    HomeFragment home = (HomeFragment) mFragments[0];
                    home.setAppSWAInfoList(homeData.arrayListData.content);
                    home.setAppCenterData(homeData.appCenterData.content);
                    // A hidden or unmade SWA page gets the data from showSWA instead.
                    if (isShown(mSWAFragment)) {
                        mSWAFragment.setData(homeData.arrayListData);
                    }
                    // Only the first preload application of this activity is loaded.
                    if (homeData.preloadApplication != null && !mPreloaded) {
                        mPreloaded = true;
                        crmWebFragment().preloadApplication(mMainViewModel.getAdapterPackageIDs(), homeData.preloadApplication);
                    }
                    if (homeData.newUserInfo != null) {
                        userInfoChanged(homeData);
                    }
                }, throwable -> {
                    // the server refuses the device or the account: every page closes, back to the login
                    // (the tokens' end, E1002/E1003, opens it through the Client and Event.RefreshTokenExpired)
                    if (throwable instanceof ApiException && !String.valueOf(((ApiException) throwable).mErrorCode).matches("E100[23]")) {
                        AppExitTool.finishAllPage2Login(this, (ApiException) throwable);
                    } else {
                        ToastTool.show(this, throwable.getMessage());
                    }
                }));
    }

    /**
     * The user's latest info: the profile goes to every page that works on it, and a change of user
     * or company tells the VCRM tab to log in again on its next show.
     */
    private void userInfoChanged(HomeData homeData) {
        // Compared before the fields are overwritten. A change of either the user id or the
        // company id counts.
        boolean accountChanged = !TextUtils.equals(homeData.newUserInfo.user.userID, mUserProfile.user.userID)
                || !TextUtils.equals(homeData.newUserInfo.company.companyId, mUserProfile.company.companyId);
        // Only user and company are taken over. The rest of the profile, such as strategy, stays.
        mUserProfile.user = homeData.newUserInfo.user;
        mUserProfile.company = homeData.newUserInfo.company;
        mMainViewModel.userProfileChange(mUserProfile);
        // Covers tabs and pages added so far. Ones made later get the new profile through
        // profileArguments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserProfileFragment) {
                ((UserProfileFragment) fragment).setUserProfile(mUserProfile);
            }
        }
        if (accountChanged) {
            Event.VCRMUpdate update = new Event.VCRMUpdate();
            update.setUsername(mUserProfile.user.userLoginName);
            RxBus.getDefault().post(update);
        }
    }

    // ====================================== back and results ======================================

    @Override
    public void onBackPressed() {
        // The SWA page has no history of its own, so back closes it. The web pages decide back
        // themselves.
        if (isShown(mSWAFragment)) {
            goHome();
        } else if (isShown(mWebFragment)) {
            mWebFragment.onBackPressed();
        } else if (isShown(mCRMwebFragment)) {
            mCRMwebFragment.onBackPressed();
        } else {
            // With no page shown, back does the activity's default.
            super.onBackPressed();
        }
    }

    /**
     * Requests the fragments started reach them through super; the camera of a web page (started by
     * the SDK's TabFragment with this activity) and the file chooser of CoreWebView come here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super first, so the requests fragments started reach them.
        super.onActivityResult(requestCode, resultCode, data);
        // A photo counts only with RESULT_OK and a uri. Anything else leaves the web page
        // unanswered.
        if (requestCode == TabFragment.PHOTO_REQUEST && resultCode == RESULT_OK && mWebFragment != null
                && data != null && data.getData() != null) {
            mWebFragment.setCameraUri(data.getData());
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE && BrowserTool.mFilePathCallback != null) {
            // The WebView waits for this callback, so it is always answered, with null when
            // nothing was picked. It is then cleared so a later chooser never gets a stale one.
            BrowserTool.mFilePathCallback.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
            BrowserTool.mFilePathCallback = null;
        } else if (requestCode == AuthenticateDeviceActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            autoLogin();
        } else if (requestCode == AuthenticateDeviceActivity.REQUEST_CODE) {
            startActivity(new LoginActivity.LoginIntentBuilder(this).getIntent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposed before super, so no load finishes on a destroyed screen.
        mDisposable.clear();
        super.onDestroy();
    }

    public static class MainIntentBuilder extends BaseIntentBuilder {

        public MainIntentBuilder(Context context) {
            super(context);
        }

        /**
         * The caller has just logged in, so the stored-account login is skipped.
         */
        public MainIntentBuilder setDisableAutoLogin() {
            getIntent().putExtra(EXTRA_DISABLE_AUTO_LOGIN, true);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return MainActivity.class;
        }
    }
}
