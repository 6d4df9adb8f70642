/*
 * Hosts the fragment that creates a gesture lock and tells the caller whether a gesture was set.
 * The fragment calls success() through its listener interface; that path puts true in the result,
 * sets "SP_GESTURE_LOCK_SET" and closes. Any other close goes through the overridden finish(),
 * which reports false. Both paths return RESULT_OK, so a caller has to read
 * EXTRA_GESTURE_SET_RESULT rather than the result code.
 */
package com.dravevo.redcore.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.lock.pattern.CreateGestureLockFragment;

public class SetGestureLockActivity extends ToolbarActivity implements CreateGestureLockFragment.OnInteractionListener {

    @BindView(R.id.toolbar) protected Toolbar mToolbar;
    @BindView(R.id.actv_reset_gesture) protected AppCompatTextView mResetButton;

    /**
     * Key of the boolean result extra: true after success(), false after any other close.
     */
    public static final String EXTRA_GESTURE_SET_RESULT = "gesture.set.result";

    /**
     * Kept so the reset button can reach the same fragment instance that was added in onCreate.
     */
    private CreateGestureLockFragment mCreateGestureLockFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gesture_lock);
        ButterKnife.bind(this);
        new StatusBarColorManager(this).setStatusBarColor(getResources().getColor(R.color.white), false, false);

        initToolBar(mToolbar);
        mToolbar.setTitle(R.string.set_gesture_lock_password);

        mCreateGestureLockFragment = new CreateGestureLockFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_set_gesture_lock,
                mCreateGestureLockFragment, mCreateGestureLockFragment.getClass().getName()).commit();
    }

    @OnClick(R.id.actv_reset_gesture)
    protected void resetGesturePassword() {
        // The null check covers a click that arrives before onCreate has created the fragment.
        if (mCreateGestureLockFragment != null) {
            mCreateGestureLockFragment.reset();
        }
    }

    @Override
    public void success() {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_GESTURE_SET_RESULT, true);
        this.setResult(Activity.RESULT_OK, intent);

        // The preference is written with apply(), which does not wait for the write to reach disk.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("SP_GESTURE_LOCK_SET", true).apply();
        // This calls super.finish() directly, because the overridden finish() would replace the
        // true result with false.
        super.finish();
    }

    @Override
    public void finish() {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_GESTURE_SET_RESULT, false);
        this.setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * Supplies only the target class; the profile is handled by UserProfileIntentBuilder.
     */
    public static final class SetGestureLockIntentBuilder extends UserProfileIntentBuilder {

        public SetGestureLockIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        @Override
        protected Class<?> getTargetClazz() {
            return SetGestureLockActivity.class;
        }
    }
}
