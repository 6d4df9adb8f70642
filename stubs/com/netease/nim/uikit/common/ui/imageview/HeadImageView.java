/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.common.ui.imageview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

/** An avatar view: loads an account's avatar with Glide, round, with the default avatar until then or without one. */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the avatar of the account's IM profile (the default avatar when it has none). */
    public void loadBuddyAvatar(String account) {
        loadAvatar(UserInfoHelper.getAvatar(account));
    }

    /** Like loadBuddyAvatar; answers the avatar url it loads (null when the profile has none). */
    public String loadBuddyAvatar2(String account) {
        String url = UserInfoHelper.getAvatar(account);
        loadAvatar(url);
        return url;
    }

    private void loadAvatar(String url) {
        Activity activity = activityOf(getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        if (url == null) {
            Glide.with(this).clear(this);
            setImageResource(R.drawable.nim_avatar_default);
            return;
        }
        Glide.with(this)
                .load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.nim_avatar_default)
                        .error(R.drawable.nim_avatar_default))
                .into(this);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
