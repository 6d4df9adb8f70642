package com.dravevo.redcore.base;

import android.app.Application;

import com.dravevo.redcore.entity.UserProfile;

import io.reactivex.processors.BehaviorProcessor;

/**
 * View model that works on the signed-in user; the latest profile is kept in
 * mUserProfileProcessor.
 */
public class UserProfileViewModel extends BaseViewModel {

    /**
     * Replays the latest profile to each new subscriber, so a page that subscribes late still gets
     * it.
     */
    protected BehaviorProcessor<UserProfile> mUserProfileProcessor = BehaviorProcessor.create();

    public UserProfileViewModel(Application application, UserProfile userProfile) {
        super(application);
        userProfileChange(userProfile);
    }

    public UserProfile getUserProfile() {
        // Null until a non-null profile has been set.
        return mUserProfileProcessor.getValue();
    }

    public void userProfileChange(UserProfile userProfile) {
        // a processor cannot carry null
        if (userProfile != null) {
            mUserProfileProcessor.onNext(userProfile);
        }
    }
}
