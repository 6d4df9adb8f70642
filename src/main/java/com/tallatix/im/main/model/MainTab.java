package com.tallatix.im.main.model;

import android.support.v4.app.Fragment;

import com.tallatix.im.R;
import com.tallatix.im.main.fragment.SessionListFragment;
import com.tallatix.im.main.fragment.TXLFragment;
import com.tallatix.im.main.fragment.UserInfoFragment;

/**
 * The tabs of the IM home (HomeFragment): conversations, contacts and the user's own page.
 * fragmentId identifies the tab a MainTabFragment belongs to (its container id), layoutId is the
 * page a MainTabFragment inflates when it is first shown (0 for tabs that build their own view).
 */
public enum MainTab {
    /**
     * Each index is used as both tabIndex and fragmentId. The first two tabs pass layoutId 0
     * because they build their own view.
     */
    RECENT_CONTACTS(0, SessionListFragment.class, R.string.imclasses_tab_session, 0),
    CONTACT(1, TXLFragment.class, R.string.imclasses_tab_contact, 0),
    CHAT_ROOM(2, UserInfoFragment.class, R.string.imclasses_tab_me, R.layout.fragment_user_info);

    public final int tabIndex;

    public final Class<? extends Fragment> clazz;

    public final int resId;

    public final int fragmentId;

    public final int layoutId;

    MainTab(int index, Class<? extends Fragment> clazz, int resId, int layoutId) {
        this.tabIndex = index;
        this.clazz = clazz;
        this.resId = resId;
        this.fragmentId = index;
        this.layoutId = layoutId;
    }

    /**
     * The tab with the given fragmentId, or null.
     */
    public static MainTab fromFragmentId(int fragmentId) {
        // This is a linear search over the three values. Any id outside 0 to 2 falls through to
        // null, so callers must check the result.
        for (MainTab value : values()) {
            if (value.fragmentId == fragmentId) {
                return value;
            }
        }
        return null;
    }
}
