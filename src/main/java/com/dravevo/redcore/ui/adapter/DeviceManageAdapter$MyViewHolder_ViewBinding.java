/*
 * Wires the six views of a device-list row into a DeviceManageAdapter.MyViewHolder, and later
 * clears them. The constructor looks up each view by id under the row's root view and assigns it
 * to the matching holder field. unbind drops those references and its own link to the holder, so
 * it can be called only once after construction.
 */
package com.dravevo.redcore.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class DeviceManageAdapter$MyViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, which is how a second unbind call is detected.
   */
  private DeviceManageAdapter.MyViewHolder target;

  @UiThread
  public DeviceManageAdapter$MyViewHolder_ViewBinding(DeviceManageAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: findRequiredViewAsType fails if the id is absent under source or
    // the view is not of the given class, and the quoted field name appears in that failure's
    // message.
    target.mSelectCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_selected_device, "field 'mSelectCheckBox'", CheckBox.class);
    target.mDeviceLogo = Utils.findRequiredViewAsType(source, R.id.aciv_device_logo, "field 'mDeviceLogo'", AppCompatImageView.class);
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.actv_client_version, "field 'mVersionView'", AppCompatTextView.class);
    target.mDeviceTitle = Utils.findRequiredViewAsType(source, R.id.actv_device_title, "field 'mDeviceTitle'", AppCompatTextView.class);
    target.mDeviceSubTitle = Utils.findRequiredViewAsType(source, R.id.actv_device_sub_title, "field 'mDeviceSubTitle'", AppCompatTextView.class);
    target.mDeviceIDView = Utils.findRequiredViewAsType(source, R.id.actv_device_id_des, "field 'mDeviceIDView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceManageAdapter.MyViewHolder target = this.target;
    // A second call throws instead of doing nothing, because the target was already nulled by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectCheckBox = null;
    target.mDeviceLogo = null;
    target.mVersionView = null;
    target.mDeviceTitle = null;
    target.mDeviceSubTitle = null;
    target.mDeviceIDView = null;
  }
}
