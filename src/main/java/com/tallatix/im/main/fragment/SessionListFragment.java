package com.tallatix.im.main.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tallatix.im.R;

import java.util.List;

/**
 * The conversations tab: the kit's recent-contacts list, plus a jump to the next conversation with
 * unread messages.
 */
public class SessionListFragment extends Fragment {

    private static final String TAG_RECENT = "recent_contacts";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.imclasses_session_list_container);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag(TAG_RECENT) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.imclasses_session_list_container, new RecentContactsFragment(), TAG_RECENT)
                    .commit();
        }
    }

    /**
     * Scrolls the list to the next conversation below the top one that has unread messages; after
     * the last one it starts again from the top.
     */
    public void scrollToUnreadItem() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_RECENT);
        if (!(fragment instanceof RecentContactsFragment) || fragment.getView() == null) {
            return;
        }
        RecyclerView list = findRecyclerView(fragment.getView());
        if (list == null || !(list.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        List<RecentContact> items = ((RecentContactsFragment) fragment).getItems();
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int target = nextUnread(items, first + 1);
        if (target < 0) {
            target = nextUnread(items, 0);
        }
        if (target >= 0) {
            layoutManager.scrollToPositionWithOffset(target, 0);
        }
    }

    private static int nextUnread(List<RecentContact> items, int from) {
        for (int i = Math.max(from, 0); i < items.size(); i++) {
            if (items.get(i).getUnreadCount() > 0) {
                return i;
            }
        }
        return -1;
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
