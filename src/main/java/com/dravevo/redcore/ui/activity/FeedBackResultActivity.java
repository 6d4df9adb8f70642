/*
 * Confirmation screen shown after feedback is sent: it hides the header's left view and closes
 * when btn_sure is pressed, while a click on imageViewAdd does nothing.
 */
package com.dravevo.redcore.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseActivity;

public class FeedBackResultActivity extends BaseActivity {
    @BindView(R.id.tv_header_left)
    TextView mTvHeaderLeft;
    @BindView(R.id.btn_sure)
    Button mBtnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_result);
        ButterKnife.bind(this);
        // The header's left view is hidden, so btn_sure is the on-screen way out of this screen.
        mTvHeaderLeft.setVisibility(View.GONE);
    }

    @OnClick({R.id.imageViewAdd, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Clicks on imageViewAdd reach this branch but trigger no action.
            case R.id.imageViewAdd:
                break;
            case R.id.btn_sure:
                finish();
                break;
        }
    }
}
