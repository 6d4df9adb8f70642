/*
 * Hosts the chat session list as a child SessionFragment inside fl_view_container, kept under a
 * fixed tag. When the view is created it reuses a child already found under that tag or creates a
 * new one. Each time the tab is shown again it restores the shared toolbar title to the first
 * entry of SessionFragment.titles. Profile changes are ignored.
 */
package com.dravevo.redcore.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.entity.UserProfile;

/**
 * <p>Description：IM聊天列表页<p>
 */
public class PTIMFragment extends UserProfileFragment {
    private View rootView;

    private final String TAG="PTIMFragment";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_im_container, container, false);
        return rootView;
    }

    @Override
    protected void userProfileChanged(UserProfile profile) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view,bundle);
        // The child fragment manager keeps its fragments across recreation, so looking one up by
        // tag avoids stacking a second SessionFragment.
        Fragment firstFragment = getChildFragmentManager().findFragmentByTag(TAG);
        if(firstFragment!=null){
            getChildFragmentManager().beginTransaction().replace(R.id.fl_view_container, firstFragment, TAG).commit();
        }else{
            addFragment();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // toolbar1 is shared with the contacts tab: put back this tab's title (and so its menu)
        if (!hidden) {
            SessionFragment.setHomeToolBar(SessionFragment.titles[0]);
        }
    }

    private void addFragment() {
        // replace rather than add removes anything already in the container before the new session
        // list goes in.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_view_container,new SessionFragment(),TAG).commit();
    }
}
