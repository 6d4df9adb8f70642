/*
 * Wraps a Device with two UI flags, checkbox visibility and selection, and both start false.
 */
package com.dravevo.redcore.entity;

public class DeviceManage {
    public boolean showSelectCheckBox = false;
    public boolean selected = false;
    public Device device;

    public DeviceManage(Device device) {
        this.device = device;
    }
}
