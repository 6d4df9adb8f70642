/*
 * Shows one collected item passed in the intent, and finishes at once with a notice if the extra
 * is absent. The sender's display name comes from MyUserInfo, falling back to the raw username,
 * and the item's extra field fills the time label. The first web address found in the text, if
 * any, becomes mUrl and makes the open button visible. The copy button puts the whole text on the
 * clipboard.
 */
package com.tallatix.im.main.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.R;
import com.tallatix.im.browser.BrowserActivity;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;
import com.tallatix.im.utils.MyToast;

import java.util.regex.Matcher;

/**
 * Details of a collected link or text (extra "ShouCangBean", a ShouCangBean.ObjBean): who sent it,
 * when, and the text, which can be copied; a link in it can be opened in the browser screen.
 */
public class ShouCangXiangQingActivity extends UI implements View.OnClickListener {

    /**
     * Starts empty and never becomes null, so copy works even when the item has no text.
     */
    private String mText = "";
    /**
     * Set only when a web address is found; the open button is visible only in that case.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoucang_xiangqing);
        findViewById(R.id.layout_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.layout_tv_center)).setText(R.string.imclasses_detail_title);
        TextView nameView = (TextView) findViewById(R.id.shoucang_xq_name);
        TextView timeView = (TextView) findViewById(R.id.shoucang_xq_time);
        TextView contentView = (TextView) findViewById(R.id.shoucang_xq_content);
        Button openButton = (Button) findViewById(R.id.shoucang_xq_open);
        openButton.setOnClickListener(this);
        findViewById(R.id.shoucang_xq_copy).setOnClickListener(this);

        ShouCangBean.ObjBean bean = (ShouCangBean.ObjBean) getIntent().getSerializableExtra("ShouCangBean");
        if (bean == null) {
            MyToast.show(this, getString(R.string.imclasses_detail_missing));
            // The return after finish stops the rest of onCreate from reading a null bean.
            finish();
            return;
        }
        String name = MyUserInfo.getUserName(bean.getTlUsername(), this);
        nameView.setText(TextUtils.isEmpty(name) ? bean.getTlUsername() : name);
        timeView.setText(bean.getTlExtra());
        // A null text becomes empty, so neither the matcher nor the copy ever sees null.
        mText = bean.getTlTxt() == null ? "" : bean.getTlTxt();
        contentView.setText(mText);
        Matcher matcher = Patterns.WEB_URL.matcher(mText);
        // Only the first match is kept; any later addresses in the text are ignored.
        if (matcher.find()) {
            mUrl = matcher.group();
            if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
                mUrl = "http://" + mUrl;
            }
            openButton.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.shoucang_xq_open) {
            // The same address is passed as both arguments of actionStart.
            BrowserActivity.actionStart(this, mUrl, mUrl);
        } else if (id == R.id.shoucang_xq_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService may return null; in that case nothing is copied and no toast
            // appears.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("text", mText));
                MyToast.show(this, getString(R.string.imclasses_copied));
            }
        }
    }
}
