/*
 * Shows the account management screen: four setting rows built in code, each of which opens a
 * screen for the signed-in user. Every row carries its index as a tag, which onClick maps to the
 * matching intent builder. The user profile comes from the intent extra when present; otherwise it
 * is loaded asynchronously through LoginViewModel.multiFactorLogin. Until a profile with a user is
 * available, each click only shows a "profile missing" toast.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.viewmodel.LoginViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "账号管理" (MineFragment): the entries to change the password, the security settings, the device
 * management and the feedback. Those screens work on the signed-in user: the profile comes from the
 * "user.profile" extra when the caller gives one, else (MineFragment starts this screen without
 * extras) from the profile stored by the last login.
 */
public class AccountManagerActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * The array order fixes the tag indices that onClick switches on, so reordering titles
     * requires reordering the cases too.
     */
    private static final int[] ITEM_TITLES = {
            R.string.modify_password,
            R.string.security_setting,
            R.string.device_manage_title,
            R.string.feedback_title
    };

    private UserProfile mUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);

        new StatusBarColorManager(this).setStatusBarColor(getResources().getColor(R.color.white),
                false, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolBar(toolbar);
        toolbar.setTitle(R.string.account_manager_title);

        ViewGroup container = findViewById(R.id.ll_account_items);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < ITEM_TITLES.length; i++) {
            View item = inflater.inflate(R.layout.item_mine_setting, container, false);
            AppCompatTextView title = item.findViewById(R.id.actv_item_ititle);
            title.setText(ITEM_TITLES[i]);
            item.findViewById(R.id.actv_next).setVisibility(View.VISIBLE);
            // The row's index becomes its tag and is read back in onClick.
            item.setTag(i);
            item.setOnClickListener(this);
            container.addView(item);
            // Dividers are added only between rows: four rows get three 1-pixel lines.
            if (i < ITEM_TITLES.length - 1) {
                // hairline between rows
                View divider = new View(this);
                divider.setBackgroundColor(getResources().getColor(R.color.page_background_color));
                container.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }

        // A profile passed by the caller takes precedence, and loading happens only when the extra
        // is absent.
        mUserProfile = getIntent().getParcelableExtra(UserProfileIntentBuilder.EXTRA_USER_PROFILE);
        if (mUserProfile == null) {
            // The login runs on the io scheduler and the result is stored on the main thread. The
            // subscription is added to mDisposable. A failure shows the error message, and
            // ToastTool ignores a null message.
            mDisposable.add(new LoginViewModel(getApplication()).multiFactorLogin()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profile -> mUserProfile = profile,
                            throwable -> ToastTool.show(this, throwable.getMessage())));
        }
    }

    @Override
    public void onClick(View v) {
        // Both the profile and its user are required; this also covers clicks made before the
        // asynchronous load finishes.
        if (mUserProfile == null || mUserProfile.user == null) {
            ToastTool.show(this, R.string.user_profile_missing);
            return;
        }
        Intent intent;
        // The tag holds the boxed row index set in onCreate, so the cases 0 to 3 follow
        // ITEM_TITLES order.
        switch ((int) v.getTag()) {
            case 0:
                intent = new ModifyPasswordActivity.ModifyPasswordIntentBuilder(this, mUserProfile).getIntent();
                break;
            case 1:
                intent = new SecuritySettingsActivity.SecuritySettingsIntentBuilder(this, mUserProfile).getIntent();
                break;
            case 2:
                intent = new DeviceManageActivity.DeviceManageIntentBuilder(this, mUserProfile).getIntent();
                break;
            case 3:
                // the feedback screen needs Android 6 (RequiresApi M)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ToastTool.show(this, R.string.account_manager_feedback_unsupported);
                    return;
                }
                intent = new FeedBackActivity.FeedBackIntentBuilder(this, mUserProfile).getIntent();
                break;
            default:
                // An unknown index starts nothing.
                return;
        }
        startActivity(intent);
    }
}
