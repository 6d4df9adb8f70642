/*
 * Opens the security settings screen with a white status bar and a titled toolbar, and puts a
 * SecurityFragment into the content area. The fragment is built from the UserProfile carried in
 * the "user.profile" extra. The nested builder makes intents that start this activity with such a
 * profile.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.ui.fragment.SecurityFragment;

public class SecuritySettingsActivity extends ToolbarActivity {

    @BindView(R.id.toolbar) protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_settings);
        // Binding has to follow setContentView, because the toolbar is looked up in the layout
        // that call inflates.
        ButterKnife.bind(this);
        new StatusBarColorManager(this).setStatusBarColor(getResources().getColor(R.color.white),
                false, false);
        initToolBar(mToolbar);
        mToolbar.setTitle(getString(R.string.security_setting));

        // If the intent has no "user.profile" extra, getParcelableExtra returns null and the
        // fragment is created with null.
        final SecurityFragment securityFragment = SecurityFragment.newInstance(getIntent().<UserProfile>getParcelableExtra("user.profile"));
        // replace() swaps out anything already in fl_content, so when onCreate runs again a fresh
        // fragment takes the place of a restored one; the class name serves as its tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content,
                securityFragment, securityFragment.getClass().getName()).commit();
    }

    /**
     * Supplies only the target class; carrying the profile is left to UserProfileIntentBuilder.
     */
    public static final class SecuritySettingsIntentBuilder extends UserProfileIntentBuilder{

        public SecuritySettingsIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return SecuritySettingsActivity.class;
        }
    }
}
