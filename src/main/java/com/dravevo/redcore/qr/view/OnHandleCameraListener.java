/*
 * Callback that receives whether a camera open request produced a usable camera.
 */
package com.dravevo.redcore.qr.view;

public interface OnHandleCameraListener {
    void onHandle(boolean ret);
}
