/*
 * Bottom sheet with three choices: take a photo, pick a local image, or cancel. A camera tap first
 * requests the CAMERA permission through RxPermissions and opens the camera only if it is granted,
 * while the file choice opens the image picker at once. The pending permission subscription is
 * kept in mDisposable and released whenever the dialog is dismissed.
 */
package com.dravevo.redcore.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseDialog;
import com.dravevo.redcore.tools.PhotoTool;
import com.dravevo.redcore.tools.ToastTool;

import io.reactivex.disposables.Disposable;

public class ChooseImageDialog extends BaseDialog implements View.OnClickListener {
    private Activity mActivity;
    private Disposable mDisposable;
    private LayoutType mLayoutType = LayoutType.TITLE;

    /**
     * Takes an Activity rather than a plain Context because both RxPermissions and PhotoTool are
     * handed mActivity.
     */
    public ChooseImageDialog(Activity context, LayoutType layoutType) {
        super(context);
        mLayoutType = layoutType;
        initView(context);
    }

    private void initView(Activity context) {
        mActivity = context;
        View rootView = null;
        // Either layout must contain tv_camera, tv_file and tv_cancel, since all three are looked
        // up below without checks.
        switch (mLayoutType) {
            case NO_TITLE: {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_camero_show, null);
                break;
            }
            case TITLE: {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picker_pictrue, null);
                break;
            }
        }
        rootView.findViewById(R.id.tv_camera).setOnClickListener(this);
        rootView.findViewById(R.id.tv_file).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        setContentView(rootView);
        mLayoutParams.gravity = Gravity.BOTTOM;

        // Disposing here stops a permission result that arrives after the dialog has closed from
        // opening the camera or showing a toast.
        setOnDismissListener(dialog -> {
            if (null != mDisposable && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            mDisposable = null;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                mDisposable = new RxPermissions(mActivity)
                        .request(Manifest.permission.CAMERA)
                        .subscribe(granted -> {
                            // When the permission is denied, the dialog shows a toast and closes
                            // instead of staying open.
                            if (granted) {
                                openCamera();
                            } else {
                                ToastTool.show(mContext, "请允许相机权限才能使用相机");
                                dismiss();
                            }
                        });
                break;
            case R.id.tv_file:
                PhotoTool.openLocalImage(mActivity);
                cancel();
                break;
            case R.id.tv_cancel:
                cancel();
                break;
        }
    }

    private void openCamera() {
        PhotoTool.openCameraImage(mActivity);
        cancel();
    }

    public enum LayoutType {
        TITLE,
        NO_TITLE
    }
}
