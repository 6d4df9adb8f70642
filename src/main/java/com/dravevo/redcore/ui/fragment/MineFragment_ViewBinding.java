/*
 * Butter Knife binder for MineFragment: it looks up the item container, avatar, name and id views,
 * and wires the avatar row and the exit button to clickHeader and clickExit. unbind must run once
 * after the view is gone; it nulls the fragment's fields and detaches both click listeners.
 */
package com.dravevo.redcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.dravevo.redcore.R;

public class MineFragment_ViewBinding implements Unbinder {
    private MineFragment target;

    private View headerClickView;
    private View exitClickView;

    @UiThread
    public MineFragment_ViewBinding(final MineFragment target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if an id is missing from the layout or has the wrong view
        // type.
        target.mItemViewContaner = Utils.findRequiredViewAsType(source, R.id.ll_item_container, "field 'mItemViewContaner'", ViewGroup.class);
        target.headImageView = Utils.findRequiredViewAsType(source, R.id.frag_custom_icon_img, "field 'headImageView'", HeadImageView.class);
        target.custom_name = Utils.findRequiredViewAsType(source, R.id.frag_custom_name_tv, "field 'custom_name'", TextView.class);
        target.custom_id = Utils.findRequiredViewAsType(source, R.id.frag_custom_id_tv, "field 'custom_id'", TextView.class);
        view = Utils.findRequiredView(source, R.id.frag_custom_icon_rl, "method 'clickHeader'");
        // Each clickable view is kept in a field so that unbind can detach its listener later.
        headerClickView = view;
        // DebouncingOnClickListener ignores a click that follows another too closely, which stops
        // rapid double taps from running clickHeader twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickHeader(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_exit, "method 'clickExit'");
        exitClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // clickExit takes no arguments, so the clicked view is not passed on.
                target.clickExit();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MineFragment target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mItemViewContaner = null;
        target.headImageView = null;
        target.custom_name = null;
        target.custom_id = null;

        // Removing the listeners drops the anonymous classes that hold the fragment, so the views
        // no longer reference it.
        headerClickView.setOnClickListener(null);
        headerClickView = null;
        exitClickView.setOnClickListener(null);
        exitClickView = null;
    }
}
