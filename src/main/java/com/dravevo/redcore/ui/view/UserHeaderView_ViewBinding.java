/*
 * Fills the avatar and account fields of a UserHeaderView from a source view, which defaults to
 * the target itself, and clears them again on unbind.
 */
package com.dravevo.redcore.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class UserHeaderView_ViewBinding implements Unbinder {
  private UserHeaderView target;

  @UiThread
  public UserHeaderView_ViewBinding(UserHeaderView target) {
    this(target, target);
  }

  @UiThread
  public UserHeaderView_ViewBinding(UserHeaderView target, View source) {
    this.target = target;

    // Throws if the id is absent or has another type. The quoted text names the field in that
    // error.
    target.mUserAvatarView = Utils.findRequiredViewAsType(source, R.id.aciv_user_avatar, "field 'mUserAvatarView'", AppCompatImageView.class);
    target.mUserAccountView = Utils.findRequiredViewAsType(source, R.id.actv_account, "field 'mUserAccountView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserHeaderView target = this.target;
    // A second unbind throws instead of passing silently, because the target is cleared on the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserAvatarView = null;
    target.mUserAccountView = null;
  }
}
