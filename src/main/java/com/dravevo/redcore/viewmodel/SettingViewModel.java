package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.dravevo.redcore.base.UserProfileViewModel;
import com.dravevo.redcore.entity.UserProfile;

/**
 * View model of the security settings screen: it only holds the current user profile
 * (getUserProfile / userProfileChange come from UserProfileViewModel).
 */
public class SettingViewModel extends UserProfileViewModel {

    /**
     * No state of its own; everything comes from UserProfileViewModel.
     */
    public SettingViewModel(Application application, UserProfile userProfile) {
        super(application, userProfile);
    }
}
