/*
 * Binds the five annotated views of SWAFragment from the inflated layout and clears them again.
 * The constructor looks up each view by id and assigns it to the fragment's field; a missing
 * required view fails with an exception that names the field. unbind sets those fields and the
 * stored target to null, so a second unbind throws IllegalStateException.
 */
package com.dravevo.redcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.EmptyView;

public class SWAFragment_ViewBinding implements Unbinder {
    private SWAFragment target;

    @UiThread
    public SWAFragment_ViewBinding(SWAFragment target, View view) {
        this.target = target;
        // The quoted field description is used only in the exception message if the view is
        // missing or has the wrong type.
        target.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.tv_small_title, "field 'mTitleTextView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.rcv_swa_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(view, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
        target.mTitleBarBgView = Utils.findRequiredViewAsType(view, R.id.iv_password_title_bg, "field 'mTitleBarBgView'", ImageView.class);
        target.mLoadingView = Utils.findRequiredView(view, R.id.loading, "field 'mLoadingView'");
    }

    @CallSuper
    public void unbind() {
        SWAFragment target = this.target;
        // A null target means unbind has already run, so calling it twice fails fast instead of
        // silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTitleTextView = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mTitleBarBgView = null;
        target.mLoadingView = null;
    }
}
