package com.dravevo.redcore.base;

import android.content.Context;

import com.dravevo.redcore.entity.UserProfile;

/**
 * Intent builder of the pages that work on the signed-in user; the profile travels under
 * "user.profile".
 */
public abstract class UserProfileIntentBuilder extends BaseIntentBuilder {

    public static final String EXTRA_USER_PROFILE = "user.profile";

    public UserProfileIntentBuilder(Context context, UserProfile userProfile) {
        super(context);
        // getIntent() here already calls getTargetClazz(), before the subclass constructor has
        // run.
        getIntent().putExtra(EXTRA_USER_PROFILE, userProfile);
    }
}
