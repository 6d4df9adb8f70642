/*
 * Hosts web content as CoreTab views in two FrameLayout containers: one holds a tab built ahead of
 * time by preloadApplication, and the other holds the tab built on demand by loadApplication. Only
 * one container is visible at a time. getCurrentView uses that visibility to pick the tab that
 * back navigation and teardown act on. destoryAdapter deactivates the current tab and destroys it
 * unless it is the preloaded one, so the preloaded tab stays available when a later load asks for
 * the same app id. A global layout listener pads the standard container by the keyboard height,
 * and finish hands control back to the host through UIController.goHome.
 */
package com.dravevo.redcore.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.util.Objects;

/**
 * Passes itself as the CoreTab.CoreTabAction of every CoreTab it builds, so callbacks from those
 * tabs, such as canNotBack, land in this fragment.
 */
public class CRMwebFragment extends UserProfileFragment implements CoreTab.CoreTabAction,
        View.OnClickListener {
    /**
     * Created on first use in onActivityCreated or onHiddenChanged, then reused.
     */
    private StatusBarColorManager mStatusBarColorManager;

    private PopupWindow mMoreMenu;
    private UIController mUIController; //控制主页监听

    @BindView(R.id.pb_browser)//加载进度条
    protected ProgressBar mProgressBar;

    //    预加载容器
    @BindView(R.id.web_container_preload_view)
    protected FrameLayout mWebContainerPreloadView;
    //    标准容器
    @BindView(R.id.web_container_view)
    protected FrameLayout mWebContainerView;

    /**
     * Tab built by the latest preloadApplication call. destoryAdapter compares the current tab
     * against it by reference, so it is never destroyed there.
     */
    private CoreTab mPreloadCoreTab;

    /**
     * Kept so that onDestroyView can unregister the same instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement UIController, the field stays null, and finish
        // then skips goHome and only resets the status bar and tears down the tab.
        if (context instanceof UIController) {
            mUIController = (UIController) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = View.inflate(mContext, R.layout.fragment_web, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
        ViewTool.getStatusBarHeight(mContext);

        /*
         * 当弹出键盘的时候改变这个原本view的大小，使之可以完整在键盘上弹
         */
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                Rect rect = new Rect();
                // The visible frame shrinks when the soft keyboard opens, so the gap from the root
                // height to rect.bottom approximates the keyboard height.
                mWebContainerView.getWindowVisibleDisplayFrame(rect);
                //获取屏幕的高度
                int screenHeight = mWebContainerView.getRootView().getHeight();
                //此处就是用来获取键盘的高度的，在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - rect.bottom;

                // A gap of 200 or less counts as no keyboard. Example: a root height of 2000 and a
                // visible bottom of 1200 give 800; after subtracting a navigation bar of 120, the
                // bottom padding is 680.
                if (heightDifference > 200) {
                    heightDifference -= KeyBoardTool.getNavigationBarHeight(getActivity());
                    // Padding is never negative. A gap of 250 with a navigation bar of 300
                    // clears the padding.
                    mWebContainerView.setPadding(0, 0, 0, Math.max(heightDifference, 0));
                } else {
                    mWebContainerView.setPadding(0, 0, 0, 0);
                }
            }
        };
        //注册布局变化监听
        mWebContainerView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置状态栏样式
        if (mStatusBarColorManager == null) {
            // requireNonNull fails at once if the fragment has no activity at this point.
            mStatusBarColorManager = new StatusBarColorManager(Objects.requireNonNull(getActivity()));
        }
        mStatusBarColorManager.setLightStatusBar(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again after hide does not rerun onActivityCreated, so the status
        // bar style is applied again here each time it becomes visible.
        if (!hidden) {
            //设置状态栏样式
            if (mStatusBarColorManager == null) {
                mStatusBarColorManager = new StatusBarColorManager(Objects.requireNonNull(getActivity()));
            }
            mStatusBarColorManager.setLightStatusBar(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering drops the view tree's reference to the listener, which holds this
        // fragment. Nulling the field makes a second call do nothing.
        if (mOnGlobalLayoutListener != null) {
            mWebContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the current tab; the layout listener is already gone with the view.
        destoryAdapter();
    }

    @Override
    public void onClick(View view) {
        // Only the back-home button is handled; clicks on any other id have no effect.
        switch (view.getId()) {
            case R.id.actv_back_home:
                // mMoreMenu is never assigned in this class, so it may be null on this click path.
                if (mMoreMenu != null) {
                    mMoreMenu.dismiss();
                }
                finish();
                break;
        }
    }

    public void onBackPressed() {
        // Back goes to whichever tab is showing, preloaded or standard. With no tab in that
        // container, nothing happens.
        CoreTab coreTab = getCurrentView();
        if (coreTab != null) {
            coreTab.goBack();
        }
    }

    //如果CoreTab不不可以回退则直接关闭fragment
    @Override
    public void canNotBack() {
        finish();
    }

    @Override
    public void canNotForward() {

    }

    @Override
    public void exitRpaLogin() {

    }

    @Override
    public void updateProgressBar(int newProgress, int currentLoadingFlag) {

    }

    @Override
    public void setAddressBarUrl(String url, int currentLoadingFlag) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }


    //结束当前应用程序
    private void finish() {
        // Returns to the home screen through the host, resets the status bar and then tears down
        // the current tab.
        if (mUIController != null) {
            //返回主界面
            mUIController.goHome();
        }
        mStatusBarColorManager.setLightStatusBar(false);
        destoryAdapter();
    }

    public void destoryAdapter() {
        CoreTab coreTab = getCurrentView();
        if (coreTab != null) {
            coreTab.deactivate();
            // The preloaded tab is only deactivated, never destroyed, so loadApplication can
            // activate it again for the same app id.
            if (mPreloadCoreTab == null || (mPreloadCoreTab != coreTab)) {
                coreTab.destroy();
                coreTab.destroyDrawingCache();
            }
        }
        // Only the standard container is cleared. A preloaded tab stays attached in its own
        // container even when it was the current one.
        mWebContainerView.removeAllViews();
    }


    private void showToolsBar() {
    }

    private void hideToolsBar() {
    }



    //手势监听
    private GestureDetector.SimpleOnGestureListener mGestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without both a start event and an end event there is no distance to measure, so the
            // fling is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            // Flings with more than one finger are ignored.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            } else {
                // A vertical distance over 30 picks the direction. A start at y=500 and an end at
                // y=400 give 100 upward, which hides the tools bar; the reverse shows it. Smaller
                // moves do nothing.
                if (e1.getY() - e2.getY() > 30) {
                    //向上滑动高度超过30
                    hideToolsBar();//隐藏工具栏
                } else if (e2.getY() - e1.getY() > 30) {
                    //向下滑动高度超过30
                    showToolsBar();//显示工具栏
                }
            }
            // Returning false leaves the fling unconsumed, so other handlers still receive it.
            return false;//普通手势滑动时间
        }
    };

    public void loadApplication(String[] loadingMsg, WebApp app) {
        // Reuse path. The tab shown so far is torn down while its container is still visible. Then
        // the preloaded tab is activated and its container becomes the visible one, so
        // getCurrentView returns it from now on.
        if (null != mPreloadCoreTab && mPreloadCoreTab.mCoreTabCfg.application.id.equals(app.id)) {
            destoryAdapter();
            mPreloadCoreTab.activate();
            mWebContainerPreloadView.setVisibility(View.VISIBLE);
            mWebContainerView.setVisibility(View.GONE);
            return;
        }
        // Visibility switches before destoryAdapter runs below, so getCurrentView picks the
        // previous standard tab, and the preloaded tab is neither deactivated nor removed on this
        // path.
        mWebContainerPreloadView.setVisibility(View.GONE);
        mWebContainerView.setVisibility(View.VISIBLE);
        CoreTabCfg coreTabCfg = new CoreTabCfg(loadingMsg, app);
        // The child fragment manager and this fragment, as the action callback, go to the tab. A
        // gesture detector is attached so that flings reach mGestureDetectorListener.
        CoreTab coreTab = new CoreTab(mContext, coreTabCfg, this, getChildFragmentManager());
//        监听滑动方向来隐藏显示底部工具栏
        coreTab.setGestureDetector(new GestureDetector(mContext, mGestureDetectorListener));


        // The new tab is activated and starts loading before the old one is torn down. It is not
        // in the container yet, so destoryAdapter cannot reach it.
        coreTab.activate();
        coreTab.loadUrl(app.url);
        // The standard container holds at most one tab. The previous tab is deactivated,
        // destroyed and removed from the container here.
        destoryAdapter();
        mWebContainerView.removeAllViews();
        mWebContainerView.addView(coreTab);
    }

    /**
     * Builds a tab and starts loading it without activating it. Activation happens in
     * loadApplication when the same app id is requested. Any earlier view in the preload container
     * is removed, and mPreloadCoreTab now points to the new tab.
     */
    public void preloadApplication(String[] loadingMsg, WebApp app) {
        CoreTabCfg coreTabCfg = new CoreTabCfg(loadingMsg, app);
        CoreTab coreTab = new CoreTab(mContext, coreTabCfg, this, getChildFragmentManager());

//        监听滑动方向来隐藏显示底部工具栏
        coreTab.setGestureDetector(new GestureDetector(mContext, mGestureDetectorListener));


        coreTab.loadUrl(app.url);
        mPreloadCoreTab = coreTab;
        mWebContainerPreloadView.removeAllViews();
        mWebContainerPreloadView.addView(coreTab);
    }

    /**
     * Returns the first child of the visible container, choosing the standard container when it is
     * VISIBLE and the preload container otherwise. It returns null when that container is empty or
     * its first child is not a CoreTab.
     */
    private CoreTab getCurrentView() {
        if (mWebContainerView.getVisibility() == View.VISIBLE) {
            View childAt = mWebContainerView.getChildAt(0);
            if (childAt instanceof CoreTab) {
                return (CoreTab) childAt;
            } else {
                return null;
            }
        } else {
            View childAt = mWebContainerPreloadView.getChildAt(0);
            if (childAt instanceof CoreTab) {
                return (CoreTab) childAt;
            } else {
                return null;
            }
        }
    }

    @Override
    protected void userProfileChanged(UserProfile userProfile) {

    }
}
