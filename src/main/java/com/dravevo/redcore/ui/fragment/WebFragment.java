/*
 * Hosts one web app at a time inside a fragment. loadApplication either reveals a preloaded
 * CoreTab in the preload container, or builds a new CoreTab for the given WebApp, makes it the
 * only child of the main container and loads its URL. getCurrentView picks whichever container is
 * visible and returns its first child, so back presses, camera results and teardown all act on
 * that tab. The tab reports back through the CoreTab.CoreTabAction callbacks, and exitRpaLogin and
 * canNotBack both end in finish(), which sends the host home and tears the tab down. A global
 * layout listener pads the main container above the soft keyboard, and the status bar mode is
 * reset whenever the fragment becomes visible.
 */
package com.dravevo.redcore.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.browser.UIController;
import com.dravevo.redcore.entity.CoreTabCfg;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.KeyBoardTool;
import com.dravevo.redcore.tools.ViewTool;
import com.dravevo.redcore.ui.view.CoreTab;
import com.dravevo.redcore.viewmodel.BrowserViewModel;

import java.util.Objects;

public class WebFragment extends UserProfileFragment implements CoreTab.CoreTabAction,
        View.OnClickListener {

    @BindView(R.id.web_container_view)
    protected FrameLayout mWebContainerView;

    @BindView(R.id.web_container_preload_view)
    protected FrameLayout mWebContainerPreloadView;

    @BindView(R.id.pb_browser)
    protected ProgressBar mProgressBar;

    /**
     * Tab kept in the preload container. destoryAdapter deactivates it but never destroys it, and
     * loadApplication reuses it when its app id matches the requested app.
     */
    private CoreTab mPreloadCoreTab;

    /**
     * The host activity, set in onAttach only when it implements UIController. It stays null
     * otherwise, and finish() then skips goHome.
     */
    private UIController mUIController;

    private PopupWindow mMoreMenu;

    private BrowserViewModel mViewModel;

    /**
     * Created lazily in onActivityCreated or onHiddenChanged. finish() uses it without a null
     * check, so one of those must have run first.
     */
    private StatusBarColorManager mStatusBarColorManager;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    private WebApp webApp;

    @Override
    protected void userProfileChanged(UserProfile profile) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UIController) {
            mUIController = (UIController) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new BrowserViewModel(getActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_web, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int mTitleBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
        int mStatusBarHeight = ViewTool.getStatusBarHeight(mContext);
        // Runs on every layout pass of the window. Example: a root view height of 2000 and a
        // visible frame bottom of 1200 give 800, which is above the 200 threshold, so with a
        // 100-pixel navigation bar the container gets 700 pixels of bottom padding. A difference
        // of 200 or less counts as no keyboard and clears the padding.
        mOnGlobalLayoutListener = () -> {
            //获取当前窗口可视区域大小
            Rect rect = new Rect();
            mWebContainerView.getWindowVisibleDisplayFrame(rect);

            //计算出可视区域之外的高度-->键盘显示高度
            int screenHeight = mWebContainerView.getRootView().getHeight();

            int keyboardHeight = screenHeight - rect.bottom;

            if (keyboardHeight > 200) {
                //键盘显示
                int realKeyboardHeight = keyboardHeight - KeyBoardTool.getNavigationBarHeight(getActivity());
                // Math.max keeps the padding from going negative when the navigation bar is taller
                // than the measured gap.
                mWebContainerView.setPadding(0, 0, 0, Math.max(realKeyboardHeight, 0));
            } else {
                mWebContainerView.setPadding(0, 0, 0, 0);
            }
        };
        // Added on every onViewCreated and removed in onDestroyView.
        mWebContainerView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    public void onDestroyView() {
        // The null check and reset keep a second call from trying to remove a listener that is
        // already gone.
        if (mOnGlobalLayoutListener != null) {
            mWebContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs once per view creation, while showing a hidden fragment only
        // calls onHiddenChanged. Both paths therefore build the manager lazily and reset the
        // status bar mode.
        if (mStatusBarColorManager == null) {
            mStatusBarColorManager = new StatusBarColorManager(Objects.requireNonNull(getActivity()));
        }
        mStatusBarColorManager.setLightStatusBar(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mStatusBarColorManager == null) {
                mStatusBarColorManager = new StatusBarColorManager(Objects.requireNonNull(getActivity()));
            }
            mStatusBarColorManager.setLightStatusBar(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the current tab; the layout listener is already gone with the view.
        destoryAdapter();
    }

    /**
     * Handles flings of more than 30 pixels. An upward fling, where start Y minus end Y is above
     * 30 (for example 500 to 400), calls hideToolsBar, and a downward fling calls showToolsBar.
     * Multi-touch flings and flings without both events are ignored. Every path returns false, so
     * the fling is never consumed.
     */
    private GestureDetector.SimpleOnGestureListener mGestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                } else {
                    boolean isShowBool = (e1.getY() - e2.getY() > 30);
                    if (isShowBool) {
                        hideToolsBar();
                        return false;
                    }

                    if ((e2.getY() - e1.getY()) > 30) {
                        showToolsBar();
                        return false;
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Only the back-home view is handled, and other clicks do nothing.
        if (vId == R.id.actv_back_home) {
            // mMoreMenu is never assigned in this class, so it may be null on this click path.
            if (mMoreMenu != null) {
                mMoreMenu.dismiss();
            }
            finish();
        }
    }

    /**
     * Delegates to the visible tab and does nothing when no CoreTab is shown. If the tab then
     * reports canNotBack, CoreTab forwards that to this fragment, which ends in finish().
     */
    public void onBackPressed() {
        CoreTab boundView = getCurrentView();
        if (boundView != null) {
            boundView.goBack();
        }
    }


    /**
     * Order: the host goes home first, then the status bar is reset, and last the current tab is
     * deactivated, destroyed and removed.
     */
    private void finish() {
        if (mUIController != null) {
            mUIController.goHome();
        }
        mStatusBarColorManager.setLightStatusBar(false);
        destoryAdapter();
    }

    private void hideToolsBar() {

    }

    private void showToolsBar() {

    }

    /**
     * Deactivates the visible tab and destroys it unless it is mPreloadCoreTab, which stays alive
     * for reuse. It then empties the main container, even when getCurrentView returned the preload
     * tab because the main container was hidden.
     */
    public void destoryAdapter() {
        CoreTab boundView = getCurrentView();
        if (boundView != null) {
            boundView.deactivate();
            if (mPreloadCoreTab == null || mPreloadCoreTab != boundView) {
                boundView.destroy();
                boundView.destroyDrawingCache();
            }
        }
        mWebContainerView.removeAllViews();
    }

    /**
     * param and webApp go into a new CoreTabCfg only on the new-tab path. The preload path only
     * compares app ids and reactivates.
     */
    public void loadApplication(String[] param, WebApp webApp) {
        this.webApp = webApp;
        if (mPreloadCoreTab != null && mPreloadCoreTab.mCoreTabCfg.application.id.equals(webApp.id)) {
            mPreloadCoreTab.activate();
            mWebContainerPreloadView.setVisibility(View.VISIBLE);
            mWebContainerView.setVisibility(View.GONE);

        } else {
            // The main container is made visible before destoryAdapter runs, so getCurrentView
            // reads its old child rather than the preload tab, and that old tab is the one torn
            // down.
            mWebContainerPreloadView.setVisibility(View.GONE);
            mWebContainerView.setVisibility(View.VISIBLE);
            CoreTabCfg coreTabCfg = new CoreTabCfg(param, webApp);
            CoreTab coreTab = new CoreTab(mContext, coreTabCfg, this, getChildFragmentManager());
            // Flings on the new tab are fed to mGestureDetectorListener.
            coreTab.setGestureDetector(new GestureDetector(mContext, mGestureDetectorListener));
            coreTab.activate();
            coreTab.loadUrl(webApp.url);
            Log.d("webFragment,", webApp.url);
            // Only one CoreTab is kept in the main container; getCurrentView reads child 0. The
            // previous tab is deactivated and destroyed before it is removed.
            destoryAdapter();
            mWebContainerView.addView(coreTab);
        }
    }

    public void setCameraUri(Uri uri) {
        CoreTab currentView = getCurrentView();
        if (currentView != null) {
            currentView.setCameraUri(uri);
        }
    }

    /**
     * Any visibility other than VISIBLE (GONE or INVISIBLE) selects the preload container. Returns
     * null when the chosen container is empty or its first child is not a CoreTab.
     */
    private CoreTab getCurrentView() {
        if (mWebContainerView.getVisibility() == View.VISIBLE) {
            View view = mWebContainerView.getChildAt(0);
            if (view instanceof CoreTab) {
                return (CoreTab) view;
            }
        } else {
            View view = mWebContainerPreloadView.getChildAt(0);
            if (view instanceof CoreTab) {
                return (CoreTab) view;
            }
        }
        return null;
    }

    /**
     * Both ending callbacks from the tab close the page the same way.
     */
    @Override
    public void exitRpaLogin() {
        finish();
    }

    @Override
    public void canNotBack() {
        finish();
    }

    @Override
    public void canNotForward() {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void setAddressBarUrl(String url, int appType) {

    }

    @Override
    public void updateProgressBar(int progress, int appType) {

    }
}
