/*
 * Turns the gesture lock on and off with a switch whose state is stored under the "SwitchGesture"
 * preference. A row below it opens one of two screens depending on that flag: first-time setup or
 * verify-then-reset. onResume relabels the row from the same flag, so the label catches up after
 * returning from those screens.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravevo.redcore.R;

public class SettingGestureActivity extends AppCompatActivity {
    @BindView(R.id.act_acc_manager_back_img)
    ImageView actAccManagerBackImg;
    @BindView(R.id.txt)
    TextView txt;
    @BindView(R.id.gesture_switch)
    Switch gestureSwitch;
    @BindView(R.id.frag_setting_gesture)
    FrameLayout fragSettingGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gesture);
        ButterKnife.bind(this);
        // The saved state is restored before the listener is attached, so the restore neither
        // rewrites the preference nor opens the edit screen.
        gestureSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("SwitchGesture", false));

        gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is written first, so the row's click handler and onResume both read the
                // new value.
                PreferenceManager.getDefaultSharedPreferences(SettingGestureActivity.this).edit()
                        .putBoolean("SwitchGesture", isChecked)
                        .apply();
                if (!isChecked) {
                    fragSettingGesture.setVisibility(View.GONE);

                } else {
                    fragSettingGesture.setVisibility(View.VISIBLE);
                    // Switching on at once opens GestureEditActivity; the flag is already true
                    // whether or not a gesture gets saved there.
                    startActivity(new Intent(SettingGestureActivity.this, GestureEditActivity.class));
                }
            }
        });
    }


    @OnClick({R.id.act_acc_manager_back_img, R.id.frag_setting_gesture})
    public void onViewClicked(View view) {
        // The back image and the gesture row share this handler and are told apart by their view
        // id.
        switch (view.getId()) {

            case R.id.act_acc_manager_back_img:
                finish();
                break;

            case R.id.frag_setting_gesture:
                // When the flag is off, the row opens PassWordGestureActivity; when it is on, it
                // opens GestureVerifyActivity with TYPE_RESET as its EXTRA_TYPE.
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SwitchGesture",
                        false)) {
                    startActivity(new Intent(this, PassWordGestureActivity.class));

                } else {
                    Intent intent = new Intent(this, GestureVerifyActivity.class);
                    intent.putExtra(GestureVerifyActivity.EXTRA_TYPE, GestureVerifyActivity.TYPE_RESET);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so the label reads the first text while the flag is off
        // and the second while it is on.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SwitchGesture", false)) {
            txt.setText("初始化手势密码");
        } else {
            txt.setText("重置手势密码");
        }
    }
}
