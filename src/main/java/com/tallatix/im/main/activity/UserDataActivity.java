/*
 * Loads and shows the detail profile of the user whose id arrives in the "parent_id" Intent extra.
 * onCreate runs initView to bind and preset the views, then initData reads the id and calls
 * requestData. requestData sends a GET with the stored token through OkGo, convertResponse parses
 * the body with Gson, and onSuccess fills the name, sex icon, organisation, contact fields and
 * avatar. onClick opens the dialer from either phone field through diallPhone, and the back button
 * may hand an isChange flag back to the caller before finishing.
 */
package com.tallatix.im.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.pt.MangerConfig;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.business.team.bean.NewOfficeListBean;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.support.glide.GlideLoadUtils;
import com.tallatix.im.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import okhttp3.ResponseBody;

public class UserDataActivity extends UI implements View.OnClickListener {


    private TextView layout_tv_right;
    private HeadImageView people_iv_hread;
    private TextView people_tv_name;
    private TextView people_tv_lsjg;
    private TextView people_tv_szbm;
    private TextView people_tv_xrgw;
    private ImageView people_iv_sex;
    private LinearLayout people_bottom_ll;
    private MaterialEditText people_tv_gxqm;
    private RelativeLayout people_rl_bzxx;
    private MaterialEditText people_tv_bq;
    private TextView people_tv_yxdz;
    private TextView people_tv_sjhm;
    private TextView people_tv_zjhm;
    private RelativeLayout layout_back;
    private TextView layout_back_text;
    /**
     * Appended directly to the request path, so it must be read in initData before requestData
     * runs.
     */
    private String parent_id;
    private MaterialEditText people_tv_bzxx;
    /**
     * Baseline tag text; the right-button click compares the current people_tv_bq text against it.
     */
    private String rawTag;
    /**
     * Becomes true once the tag text differs from rawTag, and is only reported to the caller when
     * the back button is pressed.
     */
    private boolean isChange = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_info);
        initView();
        initData();
    }

    private void initView() {
        layout_back_text = (TextView) findViewById(R.id.layout_back_text);
        layout_back_text.setText("详细资料");
        layout_tv_right = (TextView) findViewById(R.id.layout_tv_right);
        layout_tv_right.setText("修改");
        layout_tv_right.setOnClickListener(this);
        // The right-hand button starts hidden, so its branch in onClick runs only if something
        // later makes it visible.
        layout_tv_right.setVisibility(View.GONE);
        people_iv_hread = (HeadImageView) findViewById(R.id.people_iv_hread);
        people_tv_name = (TextView) findViewById(R.id.people_tv_name);
        people_tv_lsjg = (TextView) findViewById(R.id.people_tv_lsjg);
        people_tv_szbm = (TextView) findViewById(R.id.people_tv_szbm);
        people_tv_xrgw = (TextView) findViewById(R.id.people_tv_xrgw);
        people_tv_yxdz = (TextView) findViewById(R.id.people_tv_yxdz);
        people_tv_sjhm = (TextView) findViewById(R.id.people_tv_sjhm);
        people_tv_sjhm.setOnClickListener(this);
        people_tv_zjhm = (TextView) findViewById(R.id.people_tv_zjhm);
        people_tv_zjhm.setOnClickListener(this);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        people_bottom_ll = (LinearLayout) findViewById(R.id.people_bottom_ll);
        people_bottom_ll.setVisibility(View.GONE);
        people_iv_sex = (ImageView) findViewById(R.id.people_iv_sex);
        people_tv_gxqm = (MaterialEditText) findViewById(R.id.people_tv_gxqm);
        people_tv_bq = (MaterialEditText) findViewById(R.id.people_tv_bq);
        people_rl_bzxx = (RelativeLayout) findViewById(R.id.people_rl_bzxx);
        // This row is shown, but its edit field is cleared after loading rather than filled from
        // the response.
        people_rl_bzxx.setVisibility(View.VISIBLE);
        people_tv_bzxx = (MaterialEditText) findViewById(R.id.people_tv_bzxx);

    }

    private void initData() {
        parent_id = getIntent().getStringExtra("parent_id");
        requestData();
    }

    /**
     * 获取用户的头像，姓名，性别等详细资料
     */
    private void requestData() {
        // Opened as cancelable, and dismissed again in convertResponse, onError and onFinish so it
        // closes whichever way the request ends.
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        // The token travels as a "token" header, and tag(this) ties the request to this activity
        // so OkGo can cancel it by tag.
        String token = MangerConfig.getInstance().getToken();
        OkGo.<NewOfficeListBean>get("http://manager.example/api/mobile/addressBook/getUserDetail/" + parent_id)
                .tag(this)
                .headers("token", token)
                .execute(new AbsCallback<NewOfficeListBean>() {
                    @Override
                    public void onSuccess(Response<NewOfficeListBean> response) {
                        NewOfficeListBean bean = response.body();
                        // convertResponse returns null when the response or its body is missing,
                        // in which case the screen stays unchanged and no message is shown.
                        if (bean == null) return;
                        NewOfficeListBean.BodyBean body = bean.getBody();
                        if (body != null) {
                            String name = body.getName();
                            String sex = body.getSex();
                            String orgFullPath = body.getCompanyDescription();
                            String department = body.getDeptAbbreviation();
                            String position = body.getPersonnelDept();
                            String email = body.getEmailAddress();
                            String mobile = body.getPhone();
                            String telephone = body.getPhone1();
                            String hread_url = body.getHeadPicture();// 头像
                            people_tv_name.setText(name);
                            // Empty sex shows the neutral icon and "M" shows the male icon; any
                            // other value shows the female icon, since equals is case-sensitive,
                            // e.g. "m" gives female.
                            people_iv_sex.setImageDrawable(ContextCompat.getDrawable(mContext, TextUtils.isEmpty(sex) ? com.netease.nim.uikit.R.drawable.sex : ("M".equals(sex) ? com.netease.nim.uikit.R.drawable.sex_man : com.netease.nim.uikit.R.drawable.sex_female)));
                            people_tv_lsjg.setText(orgFullPath);
                            people_tv_szbm.setText(department);
                            people_tv_xrgw.setText(position);
                            // These three editable fields are always cleared instead of being
                            // filled from the response.
                            people_tv_gxqm.setText("");
                            people_tv_bzxx.setText("");
                            people_tv_bq.setText("");
                            people_tv_yxdz.setText(email);
                            people_tv_sjhm.setText(mobile);
                            people_tv_zjhm.setText(telephone);
                            // With an empty URL no load is started, so the head view keeps
                            // whatever the layout gave it; otherwise nim_avatar_default serves as
                            // the placeholder.
                            if (!TextUtils.isEmpty(hread_url)) {
                                GlideLoadUtils.getInstance().glideLoad(UserDataActivity.this, hread_url, people_iv_hread, com.netease.nim.uikit.R.drawable.nim_avatar_default);
                            }
                        } else {
                            // A bean without a body means the server sent only a message, which is
                            // shown as a short toast.
                            Toast.makeText(mContext, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public NewOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        // The dialog closes as soon as the raw response arrives, before the JSON
                        // is parsed.
                        DialogMaker.dismissProgressDialog();
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        // body.string() consumes the whole body at once, and malformed JSON makes
                        // Gson throw out of convertResponse.
                        String jsonStr = body.string();
                        return new Gson().fromJson(jsonStr, NewOfficeListBean.class);
                    }

                    @Override
                    public void onError(Response<NewOfficeListBean> response) {
                        super.onError(response);
                        DialogMaker.dismissProgressDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogMaker.dismissProgressDialog();
                    }
                });

    }


    @Override
    public void onClick(View v) {
        // Both phone branches read the text currently displayed, so they dial whatever the last
        // successful load wrote; an empty field does nothing.
        if (v.getId() == R.id.people_tv_sjhm) {
            String mobile = people_tv_sjhm.getText().toString();
            if (!TextUtils.isEmpty(mobile)) {
                diallPhone(mobile);
            }
        } else if (v.getId() == R.id.people_tv_zjhm) {
            String telephone = people_tv_zjhm.getText().toString();
            if (!TextUtils.isEmpty(telephone)) {
                diallPhone(telephone);
            }
        } else if (v.getId() == R.id.layout_back) {
            // Without a change no result is set, so the caller receives the default canceled
            // result.
            if (isChange) {
                Intent intent = new Intent();
                intent.putExtra("isChange", true);
                setResult(0x7D1, intent);
            }
            finish();

        } else if (v.getId() == R.id.layout_tv_right) {
            String newTag = people_tv_bq.getText().toString();
            // Any difference, even whitespace, counts as a change, e.g. "a" versus "a " sets
            // isChange.
            if (!rawTag.equals(newTag)) {
                isChange = true;
            }

        }
    }

    /**
     * 打开拨号界面并填入号码
     */
    public void diallPhone(String phoneNum) {
        //用intent打开拨号界面
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // place the call.
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);

    }
}
