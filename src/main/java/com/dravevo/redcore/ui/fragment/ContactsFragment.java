/*
 * Shows the contacts screen by hosting a TXLFragment as a child fragment in fl_view_container
 * under a fixed tag. When the view is created, it reattaches a child already found under that tag,
 * or creates a new one whose arguments carry the last user read through AppExitTool. isNeedAdd
 * makes addFragment a one-time step, so later calls from onHiddenChanged only refresh the child's
 * toolbar title.
 */
package com.dravevo.redcore.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.im.main.fragment.TXLFragment;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.AppExitTool;

import java.util.Objects;

public class ContactsFragment extends UserProfileFragment {

    private boolean isNeedAdd = true;
    private final String TAG = "ContactsFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_container, container, false);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A child found here was added earlier to the child fragment manager. Reusing it keeps a
        // second TXLFragment from being placed under the same tag.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fl_view_container, fragment, TAG).commit();
            isNeedAdd = false;
        } else {
            isNeedAdd = true;
            addFragment();
        }
    }


    /**
     * Does nothing once a child has been placed. The flag is cleared only after the transaction is
     * committed.
     */
    private void addFragment() {
        if (!isNeedAdd) {
            return;
        }
        String lastUser = AppExitTool.getLastUser(Objects.requireNonNull(getActivity()).getApplication());
        TXLFragment fragment = new TXLFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lastUser", lastUser);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_view_container,
                fragment, TAG).commit();
        isNeedAdd = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            addFragment();
            // toolbar1 is shared with the messages tab: put back this tab's title (and so its menu)
            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG);
            if (fragment instanceof TXLFragment) {
                ((TXLFragment) fragment).setToolBarTitle();
            }
        }
    }

    @Override
    protected void userProfileChanged(UserProfile userProfile) {
    }
}
