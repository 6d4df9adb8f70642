/*
 * Binds five views of DeviceManageFragment by id and wires the back, cancel and manage views to
 * the fragment's single manageDevice handler, which branches on the clicked id. Every click passes
 * through ButterKnife's DebouncingOnClickListener, which drops a click that follows another before
 * the main thread has run again. A quick double tap therefore cannot both enter selecting mode and
 * start a delete. The three clickable views are kept in fields so that unbind can detach their
 * listeners as well as clear the fragment's fields. unbind throws if it is called a second time.
 */
package com.dravevo.redcore.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.CoreSwipeRefreshLayout;

public class DeviceManageFragment_ViewBinding implements Unbinder {
  private DeviceManageFragment target;

  /**
   * Kept only so that unbind can remove the click listener it set.
   */
  private View backClickView;
  private View cancelClickView;
  private View manageClickView;

  @UiThread
  public DeviceManageFragment_ViewBinding(final DeviceManageFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.aciv_back, "field 'mBackView' and method 'manageDevice'");
    target.mBackView = Utils.castView(view, R.id.aciv_back, "field 'mBackView'", AppCompatImageView.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageDevice(p0);
      }
    });
    target.mCoreRefreshLayoutView = Utils.findRequiredViewAsType(source, R.id.srl_device_manage, "field 'mCoreRefreshLayoutView'", CoreSwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_device_manage_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel_manage_device, "field 'mCancelManageView' and method 'manageDevice'");
    target.mCancelManageView = Utils.castView(view, R.id.tv_cancel_manage_device, "field 'mCancelManageView'", TextView.class);
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageDevice(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_manage_device, "field 'mManageDeviceView' and method 'manageDevice'");
    target.mManageDeviceView = Utils.castView(view, R.id.tv_manage_device, "field 'mManageDeviceView'", TextView.class);
    manageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageDevice(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackView = null;
    target.mCoreRefreshLayoutView = null;
    target.mRecyclerView = null;
    target.mCancelManageView = null;
    target.mManageDeviceView = null;

    // Detaching each listener drops its reference to the fragment, because every listener calls
    // target.manageDevice.
    backClickView.setOnClickListener(null);
    backClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    manageClickView.setOnClickListener(null);
    manageClickView = null;
  }
}
