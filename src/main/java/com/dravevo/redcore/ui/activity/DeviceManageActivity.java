/*
 * Hosts a device-management screen. onCreate sets a white status bar, reads the UserProfile passed
 * in the intent and places a DeviceManageFragment built from it into the fl_content container,
 * tagged with the fragment's class name. Back presses go to that fragment's onBack when it can be
 * found by that tag. DeviceManageIntentBuilder supplies this class as the target for intents that
 * open the screen.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.ui.fragment.DeviceManageFragment;

public class DeviceManageActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        final StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setStatusBarColor(getResources().getColor(R.color.white), false, false);
        // getParcelableExtra returns null when the extra is absent, so the fragment can be created
        // with a null profile.
        UserProfile profile = getIntent().getParcelableExtra("user.profile");
        final DeviceManageFragment fragment = DeviceManageFragment.newInstance(profile);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment, fragment.getClass().getName()).commit();
    }

    @Override
    public void onBackPressed() {
        // The lookup uses DeviceManageFragment's class name, which matches the tag given in
        // onCreate; if nothing is found, the default back handling runs instead.
        final DeviceManageFragment fragment = (DeviceManageFragment) getSupportFragmentManager()
                .findFragmentByTag(DeviceManageFragment.class.getName());
        if (fragment != null) {
            fragment.onBack();
        } else {
            super.onBackPressed();
        }
    }

    public static final class DeviceManageIntentBuilder extends UserProfileIntentBuilder {

        public DeviceManageIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return DeviceManageActivity.class;
        }
    }
}
