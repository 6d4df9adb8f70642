/*
 * Opens the camera in onResume and releases it in onPause, so it is held only while the screen is
 * in the foreground. handleCamera reports through a callback whether the back camera opened, and
 * scanning starts only on success. A failed open shows a toast and closes the screen. The scanner
 * view calls onScanResult, which returns the text and finishes.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.FixActivity;
import com.dravevo.redcore.qr.view.ScannerView;
import com.dravevo.redcore.tools.ToastTool;

/**
 * The QR code scan (HomeFragment's sub menu, request 85, after the camera permission): the back
 * camera's frames are decoded in the finder; the first code read goes back as "scan.result".
 */
public class ScanActivity extends FixActivity implements ScannerView.OnScanListener {
    public static final String EXTRA_SCAN_RESULT = "scan.result";

    private ScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mScannerView = findViewById(R.id.scanner_view);
        mScannerView.setOnScanResultListener(this);
        // Closing sets no result, so the caller receives the default cancelled result.
        findViewById(R.id.actv_scan_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.handleCamera(Camera.CameraInfo.CAMERA_FACING_BACK, opened -> {
            if (opened) {
                // Scanning starts only after the callback confirms the camera is open.
                mScannerView.startScan();
            } else {
                ToastTool.show(this, R.string.camera_open_failed);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Scanning stops before the camera is released, so decoding never runs on a released
        // camera.
        mScannerView.stopScan();
        mScannerView.releaseCamera();
        super.onPause();
    }

    @Override
    public void onScanResult(String result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SCAN_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
