package com.dravevo.redcore.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.lock.pattern.Utils;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.ui.view.gesture.GestureLockView;

/**
 * Draws a new gesture for the apps' gesture lock (the one GestureVerifyActivity checks): drawn
 * twice, and once both drawings match it replaces the stored one. The "SwitchGesture" preference
 * is left to SettingGestureActivity.
 */
public class GestureEditActivity extends ToolbarActivity implements GestureLockView.OnGestureListener {

    private TextView mHintView;
    private GestureLockView mGestureLockView;

    /**
     * The first drawing, waiting for its confirmation; null while the first one is awaited.
     */
    private String mFirstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolBar(toolbar);
        toolbar.setTitle(R.string.set_gesture_lock_password);
        mHintView = findViewById(R.id.tv_gesture_hint);
        mGestureLockView = findViewById(R.id.glv_gesture);
        mGestureLockView.setOnGestureListener(this);
        findViewById(R.id.actv_reset_gesture).setOnClickListener(v -> reset());
        mHintView.setText(R.string.gesture_draw_new);
    }

    private void reset() {
        mFirstPattern = null;
        mGestureLockView.clear();
        mHintView.setText(R.string.gesture_draw_new);
    }

    @Override
    public void onGestureFinished(String pattern) {
        // A too-short drawing is rejected before it can become the first drawing.
        if (pattern.length() < Utils.MIN_POINT_COUNT) {
            mGestureLockView.showWrong();
            mHintView.setText(getString(R.string.gesture_too_short, Utils.MIN_POINT_COUNT));
            return;
        }
        if (mFirstPattern == null) {
            // The first valid drawing is only held in memory; nothing is stored until the second
            // one matches it.
            mFirstPattern = pattern;
            mGestureLockView.clear();
            mHintView.setText(R.string.gesture_draw_again);
            return;
        }
        if (!mFirstPattern.equals(pattern)) {
            // The first drawing is kept; the reset text starts over.
            mGestureLockView.showWrong();
            mHintView.setText(R.string.gesture_not_match);
            return;
        }
        // The digest is stored rather than the pattern, because checkGerture compares the stored
        // value with Utils.digest of each drawing.
        GestureVerifyActivity.saveGerture(this, Utils.digest(pattern));
        ToastTool.show(this, R.string.gesture_set_success);
        // Finishes without a result, and the switch preference stays as it was.
        finish();
    }
}
