/*
 * Header view that shows a user's round avatar and account text. Construction inflates the layout
 * into this frame and binds the two view fields through ButterKnife. loadUserAvatar fetches the
 * image as a bitmap with Glide and shows it cropped to a circle. If loading fails, it shows a
 * drawable built from the stored user name instead.
 */
package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.tools.BitmapTool;

public class UserHeaderView extends FrameLayout {
    @BindView(R.id.aciv_user_avatar)
    protected AppCompatImageView mUserAvatarView;
    @BindView(R.id.actv_account)
    protected AppCompatTextView mUserAccountView;

    private String mUserName;

    public UserHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public UserHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = inflate(getContext(), R.layout.view_user_header, this);
        // Binding must follow the inflate, because it looks up the avatar and account views among
        // the children just added.
        ButterKnife.bind(this, contentView);
    }

    public void loadUserAvatar(String url) {
        GlideApp.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                // Each loaded bitmap is wrapped in a new circular drawable, so the circle crop
                // does not depend on the image view's own settings.
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                roundedBitmapDrawable.setCircular(true);
                mUserAvatarView.setImageDrawable(roundedBitmapDrawable);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // mUserName is read when the failure arrives, not when the load starts. A name set
                // between the two is therefore the one used.
                Drawable drawable = BitmapTool.generateShortNameDrawable(getContext(), mUserName);
                mUserAvatarView.setImageDrawable(drawable);
            }
        });
    }

    public void setUserName(String userName) {
        // The name is only stored. Nothing is redrawn until a later avatar load fails.
        mUserName = userName;
    }

    public void setUserAccount(String userAccount) {
        mUserAccountView.setText(userAccount);
    }
}
