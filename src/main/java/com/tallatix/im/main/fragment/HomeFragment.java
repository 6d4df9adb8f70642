package com.tallatix.im.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.main.model.MainTab;

import java.lang.ref.WeakReference;

/**
 * Home of the IM module: the MainTab pages (conversations, contacts, me) in one container, switched
 * by a tab bar at the bottom; the host activity's toolbar shows the current tab's title. The host
 * must be a UI activity whose layout has the toolbar toolbar1 with the title text toolbar1_text.
 */
public class HomeFragment extends Fragment {

    private static final String KEY_CURRENT_TAB = "current_tab";

    /** The activity of the home shown last; kept weakly so a closed activity is not held. */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private LinearLayout tabBar;
    private int currentTab = -1;

    /**
     * Shows the title in the toolbar of the IM home's activity. Does nothing while no home is shown
     * or when its activity is not a UI.
     */
    public static void setHomeToolBar(String title) {
        Activity activity = sActivity.get();
        if (activity instanceof UI && !activity.isFinishing()) {
            ToolBarOptions options = new ToolBarOptions();
            options.titleString = title;
            ((UI) activity).setToolBar2(R.id.toolbar1, options, R.id.toolbar1_text);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_home, container, false);
        tabBar = (LinearLayout) view.findViewById(R.id.im_home_tab_bar);
        for (final MainTab tab : MainTab.values()) {
            TextView item = new TextView(inflater.getContext());
            item.setText(tab.resId);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(14);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab.tabIndex);
                }
            });
            tabBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sActivity = new WeakReference<>((Activity) getActivity());
        int tab = savedInstanceState == null ? MainTab.RECENT_CONTACTS.tabIndex
                : savedInstanceState.getInt(KEY_CURRENT_TAB, MainTab.RECENT_CONTACTS.tabIndex);
        selectTab(tab);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            sActivity = new WeakReference<>((Activity) getActivity());
            MainTab tab = tabAt(currentTab);
            if (tab != null) {
                setHomeToolBar(getString(tab.resId));
            }
        }
    }

    /**
     * Shows the tab's page (made on first use), hides the others and sets the title.
     */
    private void selectTab(int index) {
        MainTab tab = tabAt(index);
        if (tab == null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (MainTab other : MainTab.values()) {
            Fragment fragment = fm.findFragmentByTag(other.name());
            if (fragment != null && other != tab) {
                transaction.hide(fragment);
            }
        }
        Fragment page = fm.findFragmentByTag(tab.name());
        if (page == null) {
            page = makePage(tab);
            transaction.add(R.id.im_home_container, page, tab.name());
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        currentTab = index;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.imres_accent : R.color.imres_text_secondary));
        }
        if (page instanceof MainTabFragment) {
            ((MainTabFragment) page).onCurrent();
        }
        setHomeToolBar(getString(tab.resId));
    }

    private Fragment makePage(MainTab tab) {
        Fragment page;
        try {
            page = tab.clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the page of tab " + tab, e);
        }
        if (page instanceof TXLFragment) {
            // The directory passes the user on to the screens it opens.
            Bundle bundle = new Bundle();
            bundle.putString("lastUser", DemoCache.getAccount());
            page.setArguments(bundle);
        }
        return page;
    }

    private static MainTab tabAt(int index) {
        for (MainTab tab : MainTab.values()) {
            if (tab.tabIndex == index) {
                return tab;
            }
        }
        return null;
    }
}
