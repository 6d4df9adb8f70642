/*
 * Keeps an ordered list of TabFragment tabs with a cap that depends on the device. addView evicts
 * the oldest tab, at index 0, when the list is full, and every removal also calls the fragment's
 * release.
 */
package com.dravevo.core.manager;

import android.os.Build;

import com.dravevo.core.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public final class TabManager {
    // web view 的管理器，维护WebView，
    private List<TabFragment> mTabList = new ArrayList<>();

    private TabManager(){}

    private static final class TabManagerInner {
        private static final TabManager instances = new TabManager();
    }

    public static TabManager getInstance() {
        return TabManagerInner.instances;
    }

    public void addView(TabFragment fragment){
        // With a cap of 5 and 5 tabs, adding a sixth first releases index 0, so the list stays at
        // 5.
        if (mTabList.size() >= getMax()){
            removeView(0);
        }
        mTabList.add(fragment);
    }

    public void removeView(TabFragment fragment) {
        mTabList.remove(fragment);
        fragment.release();
    }

    /**
     * Returns the index to show after removal: -1 when the list is empty, otherwise the same
     * position clamped to the last index. Example: with 3 tabs, removing position 2 leaves size 2
     * and returns 1.
     */
    public int removeView(int position) {
        removeView(getFragment(position));
        int size = getSize();
        if (size == 0)
            return -1;
        if (size == 1)
            return 0;
        if (position == 0)
            return 0;
        if (position == size)
            return size - 1;
        return position;
    }

    public TabFragment getFragment(int position) {
        if (mTabList.size() == 0 || position >= getSize() || position < 0) return null;
        return mTabList.get(position);
    }

    public int getSize() {
        return mTabList.size();
    }

    public void removeAllViews() {
        while (mTabList.size() > 0) {
            removeView(0);
        }
    }

    /**
     * Allows two tabs on one brand, one on one device model, and five on all others.
     */
    private int getMax() {
        if(Build.BRAND.equalsIgnoreCase("xiaomi"))
            return 2;
        if("GT-I9500".equals(Build.MODEL))
            return 1;
        return 5;
    }

    public int getTabPosition(String url){
        for (int i = 0; i < mTabList.size(); i++) {
            if (mTabList.get(i).getStartURL().equals(url))
                return i;
        }
        return -1;
    }
    public TabFragment getTabFragment(String url){
        for(TabFragment fragment : mTabList){
            if(url.equals(fragment.getStartURL())){
                return fragment;
            }
        }
        return null;
    }

    public void destroy() {
        removeAllViews();
    }
}
