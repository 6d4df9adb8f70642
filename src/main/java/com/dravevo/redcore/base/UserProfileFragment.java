package com.dravevo.redcore.base;

import com.dravevo.redcore.entity.UserProfile;

/**
 * Fragment that works on the signed-in user; the host hands a changed profile on through
 * setUserProfile. The first profile comes in the arguments under "user.profile".
 */
public abstract class UserProfileFragment extends BaseFragment {

    public void setUserProfile(UserProfile userProfile) {
        // Passed on unchecked, null included, so userProfileChanged has to cope with a null
        // profile.
        userProfileChanged(userProfile);
    }

    protected abstract void userProfileChanged(UserProfile userProfile);
}
