/*
 * Shows one person's address-book profile, either the signed-in user's own entry or another
 * member's, and lets the own profile change its avatar and remark. The activity is started with
 * the extras "isTeam" and "account", which fix both the layout and the server endpoint used to
 * load the profile. A new avatar takes two steps: the picker result is uploaded first and the
 * server's value is kept in a field, and only tapping the top-right text sends that value with the
 * remark. After a successful save, leaving the screen returns a result with a flag to the caller.
 */
package com.netease.nim.uikit.business.team.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valtaren.pt.MangerConfig;
import com.valtaren.pt.PTUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.team.bean.NewOfficeListBean;
import com.netease.nim.uikit.business.team.bean.SetNodeBean;
import com.netease.nim.uikit.business.team.bean.Upload;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.support.glide.GlideLoadUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a single click listener for every tappable view, routing by view id, and keeps the chosen
 * avatar and the save status in fields between network callbacks.
 */
public class PeopleInfoActivity extends UI implements View.OnClickListener {

    private ImageView people_iv_xiangjitubiao;
    private LinearLayout people_bottom_ll;
    private HeadImageView mPeopleHread;
    private TextView mPeopleName;
    private LinearLayout mPeopleLlHread;
    private Button mPeopleBtYylt;
    private Button mPeopleBtSplt;
    private Button mPeopleBtSendmessage;
    private ImageView mPeopleSex;
    private TextView mLayoutBackText;
    private RelativeLayout mLayoutBack;
    private TextView mLayoutCenter;
    private TextView mLayoutRight;
    private TextView mPeopleTvLsjg;
    private TextView mPeopleTvSzbm;
    private TextView mPeopleTvXrgw;
    private TextView mPeopleTvSjhm;
    private TextView mPeopleTvZjhm;
    private TextView mPeopleTvYxdz;
    private MaterialEditText mPeopleTvBzxx;
    private RelativeLayout mPeopleRlBzxx;
    private RelativeLayout mPeopleRlBq;
    private MaterialEditText mPeopleTvBq;
    private String lastUser;
    private Context mContext;
    private MaterialEditText mPeopleTvGxqm;
    private static final int AVATAR_TIME_OUT = 30000;
    private MaterialDialog.Builder mBuilder;
    private List<String> accounts;
    private String account = "";
    private RelativeLayout people_rl_gxqm;


    /**
     * 头像选择请求码
     */
    private final static int PICK_AVATAR_REQUEST = 14;

    /**
     * Read from the intent: 0 means the own profile (self endpoint, avatar picker), 1 means
     * another member (detail endpoint, message buttons, enlarged avatar).
     */
    private int isTeam = 0;
    /**
     * Set only after the server accepts the update in setUserNote; onBackClick then reports the
     * change back to the caller.
     */
    private boolean isImagePath=false;
    /**
     * Returned as the result code in onBackClick, not used as a request code here.
     */
    private final static int IMAGEURL_REQUEST = 12;
    /**
     * Holds the value the upload endpoint returns, sent as "customAvatar" on save; stays empty
     * when no new image was uploaded, so that empty value is sent.
     */
    private String photo = "";

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_info);
        // Kept as the Context for dialogs, toasts and drawables used inside the network callbacks.
        mContext = this;
        initView();
        initData();
    }

    /**
     * Reads the intent extras, adjusts which rows are visible and editable, and then starts the
     * profile request, which depends on isTeam and account set here.
     */
    private void initData() {
        mLayoutBackText.setText("详细资料");
        Intent intent = getIntent();
        lastUser = intent.getStringExtra("lastUser");
        isTeam = intent.getIntExtra("isTeam", 0);
        account = intent.getStringExtra("account");
        // Another member: the remark row is hidden and the call/message buttons and label row are
        // shown, with the signature not editable.
        if (isTeam == 1) {
            mPeopleRlBzxx.setVisibility(View.GONE);
            people_bottom_ll.setVisibility(View.VISIBLE);
            mPeopleRlBq.setVisibility(View.VISIBLE);
            mPeopleTvGxqm.setEnabled(false);
        } else if (isTeam == 0 || account.trim().toLowerCase().equals(NimUIKitImpl.getAccount().trim().toLowerCase())) {
            people_iv_xiangjitubiao.setVisibility(View.VISIBLE);
            mPeopleRlBq.setVisibility(View.GONE);
            mPeopleRlBzxx.setVisibility(View.VISIBLE);
            people_bottom_ll.setVisibility(View.GONE);
            mPeopleTvGxqm.setFocusableInTouchMode(false);
            people_rl_gxqm.setFocusable(false);
            people_rl_gxqm.setFocusableInTouchMode(false);
            mLayoutRight.setText("修改");

        }
        // Runs after the extras are stored, because the URL choice reads isTeam and account.
        requestData();
    }

    /**
     * Binds all views and attaches this activity as the click listener; initData relies on every
     * field assigned here being non-null.
     */
    private void initView() {
        mPeopleHread = findViewById(R.id.people_iv_hread);
        people_iv_xiangjitubiao = findViewById(R.id.people_iv_xiangjitubiao);
        people_bottom_ll = findViewById(R.id.people_bottom_ll);
        mPeopleName = findViewById(R.id.people_tv_name);
        mPeopleSex = findViewById(R.id.people_iv_sex);
        mPeopleLlHread = findViewById(R.id.people_ll_hread);
        mPeopleLlHread.setOnClickListener(this);
        mPeopleBtSendmessage = findViewById(R.id.people_bt_sendmessage);
        mPeopleBtSendmessage.setOnClickListener(this);
        people_rl_gxqm = findViewById(R.id.people_rl_gxqm);
        mLayoutBackText = findViewById(R.id.layout_back_text);
        mLayoutCenter = findViewById(R.id.layout_tv_center);
        mLayoutRight = findViewById(R.id.layout_tv_right);
        mLayoutRight.setOnClickListener(this);
        mPeopleTvLsjg = findViewById(R.id.people_tv_lsjg);
        mPeopleTvSzbm = findViewById(R.id.people_tv_szbm);
        mPeopleTvXrgw = findViewById(R.id.people_tv_xrgw);
        mPeopleTvGxqm = findViewById(R.id.people_tv_gxqm);
        mPeopleRlBzxx = findViewById(R.id.people_rl_bzxx);
        mPeopleTvBzxx = findViewById(R.id.people_tv_bzxx);
        // The remark field is forced editable so the own profile can type a note that setUserNote
        // later sends.
        mPeopleTvBzxx.setEnabled(true);
        mPeopleTvBzxx.setFocusableInTouchMode(true);
        mPeopleTvBzxx.setFocusable(true);
        mPeopleRlBzxx.setFocusable(true);
        mPeopleRlBzxx.setFocusableInTouchMode(true);
        mPeopleRlBq = findViewById(R.id.people_bq);
        mPeopleTvBq = findViewById(R.id.people_tv_bq);
        mPeopleTvYxdz = findViewById(R.id.people_tv_yxdz);
        mPeopleTvSjhm = findViewById(R.id.people_tv_sjhm);
        mPeopleTvSjhm.setOnClickListener(this);
        mPeopleTvZjhm = findViewById(R.id.people_tv_zjhm);
        mPeopleTvZjhm.setOnClickListener(this);
        mLayoutBack = findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);
        mPeopleBtYylt = findViewById(R.id.people_bt_yylt);
        mPeopleBtYylt.setOnClickListener(this);
        mPeopleBtSplt = findViewById(R.id.people_bt_splt);
        mPeopleBtSplt.setOnClickListener(this);

    }

    /**
     * Loads the profile through a GET with the token header and fills the views on success; a
     * progress dialog covers the request.
     */
    private void requestData() {
        String userId = PTUtils.getUserId(Objects.requireNonNull(getApplication()));
        DialogMaker.showProgressDialog(mContext,"请稍后...",true);
        String token = MangerConfig.getInstance().getToken();
        String url = "";
        // Only isTeam 0 uses the self endpoint keyed by the stored user id; every other value
        // looks up the person by the account extra.
        if(isTeam == 0){
            url = "http://portal.example/api/mobile/addressBook/getUserByEmployeeId/" + userId;
        }else {
            url = "http://portal.example/api/mobile/addressBook/getUserDetail/" + account;
        }
        // Tagged with the activity so the request can be cancelled by that tag.
        OkGo.<NewOfficeListBean>get(url)
                .tag(this)
                .headers("token", token)
                .execute(new AbsCallback<NewOfficeListBean>() {
                    @Override
                    public void onSuccess(Response<NewOfficeListBean> response) {
                        NewOfficeListBean body = response.body();
                        if (body == null) return;
                        NewOfficeListBean.BodyBean body1 = body.getBody();
                        if(body1!=null){
                            String name = body1.getName();
                            String sex = body1.getSex();
                            String companyDescription = body1.getCompanyDescription();
                            String deptAbbreviation = body1.getDeptAbbreviation();
                            String personnelDept = body1.getPersonnelDept();
                            String emailAddress = body1.getEmailAddress();
                            String phone = body1.getPhone();
                            String phone1 = body1.getPhone1();
                            String headPicture = body1.getHeadPicture();
                            String userRemark = body1.getUserRemark();
                            mPeopleName.setText(name);
                            // Empty sex shows the neutral icon, exactly "M" the male icon, and any
                            // other value, such as "F" or "m", the female icon.
                            mPeopleSex.setImageDrawable(ContextCompat.getDrawable(mContext, TextUtils.isEmpty(sex) ? R.drawable.sex : "M".equals(sex) ? R.drawable.sex_man : R.drawable.sex_female));
                            mPeopleTvLsjg.setText(companyDescription);
                            mPeopleTvSzbm.setText(deptAbbreviation);
                            mPeopleTvXrgw.setText(personnelDept);
                            mPeopleTvYxdz.setText(emailAddress);
                            mPeopleTvSjhm.setText(phone);
                            mPeopleTvZjhm.setText(phone1);
                            mPeopleTvBzxx.setText(userRemark);
                            // Without a picture URL the header keeps whatever image the layout
                            // sets.
                            if(!TextUtils.isEmpty(headPicture)){
                                GlideLoadUtils.getInstance().glideLoad(PeopleInfoActivity.this,headPicture,mPeopleHread,R.drawable.nim_avatar_default);
                            }
                        }

                    }

                    // Parses the raw body with Gson; a missing response or body yields null, which
                    // onSuccess ignores through its null check.
                    @Override
                    public NewOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        // Closes the progress dialog as soon as the response arrives, before
                        // parsing; onError and onFinish close it again for other outcomes.
                        DialogMaker.dismissProgressDialog();
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String json = body.string();
                        return new Gson().fromJson(json, NewOfficeListBean.class);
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

    /**
     * Dispatches every registered click by view id; ids not listed do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.people_ll_hread) {
            // Own profile opens the picker with a square 720×720 crop, and the result comes back
            // in onActivityResult under PICK_AVATAR_REQUEST.
            if(isTeam == 0){
                PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.set_head_image;
                option.crop = true;
                option.multiSelect = false;
                option.cropOutputImageWidth = 720;
                option.cropOutputImageHeight = 720;
                PickImageHelper.pickImage(this, PICK_AVATAR_REQUEST, option);
            }else {
                // Another member: the avatar is shown enlarged in a dialog with a transparent
                // background and 40% dimming.
                View inflate = View.inflate(mContext, R.layout.big_hread, null);
                HeadImageView mPeopleHread = (HeadImageView) inflate.findViewById(R.id.big_hread);
               String demo = mPeopleHread.loadBuddyAvatar2(account);
                Log.e("这是啥",demo+"这是啥");
                mPeopleHread.loadBuddyAvatar2(account);
                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setDimAmount(0.4f);
                dialog.show();
                // The content view is set after show() so it replaces the layout the AlertDialog
                // installs when first shown.
                dialog.getWindow().setContentView(inflate);
                dialog.show();

            }
        } else if (id == R.id.people_bt_sendmessage) {
            // The account is lower-cased before opening the chat, the same normalisation initData
            // uses when it compares accounts.
            NimUIKitImpl.startP2PSession(mContext,account.toLowerCase());
        } else if (id == R.id.layout_back) {
            onBackClick();
        } else if (id == R.id.people_tv_sjhm) {
            String sjhm = mPeopleTvSjhm.getText().toString();
            // Empty numbers are skipped so the dialer never opens with only "tel:".
            if(!TextUtils.isEmpty(sjhm)){
                diallPhone(sjhm);
            }
        } else if (id == R.id.people_tv_zjhm) {
            String zjhm = mPeopleTvZjhm.getText().toString();
            if(!TextUtils.isEmpty(zjhm)){
                diallPhone(zjhm);
            }
        } else if (id == R.id.layout_tv_right) {
            // The top-right text saves the trimmed remark together with any uploaded avatar value.
            String bzxx = mPeopleTvBzxx.getText().toString().trim();
            setUserNote(bzxx);
        }
    }
    //点击返回事件
    private void onBackClick() {
        // Sends the result only after a successful save; otherwise the activity just finishes and
        // the caller gets the default result.
        if(isImagePath){
            Intent intent = new Intent();
            intent.putExtra("isImagePath",isImagePath);
            setResult(IMAGEURL_REQUEST,intent);
        }
        finish();
    }
    /**
     * Stores the alias under the account as key, in a preferences file named per account; commit
     * writes synchronously.
     */
    private void saveName(String account, String alias) {
        SharedPreferences preferences = getSharedPreferences(account);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(account, alias);
        editor.commit();
    }
    /**
     * Each account gets its own private file, e.g. account "abc" uses "Demo.abc".
     */
    SharedPreferences getSharedPreferences(String account) {
        return getSharedPreferences("Demo." + account, Context.MODE_PRIVATE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so the avatar and photo stay unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PICK_AVATAR_REQUEST:
                // The picker returns the cropped image's path in the "file_path" extra.
                final String path = data.getStringExtra("file_path");
                updateAvatar(path);
                break;

        }
    }

    /**
     * Uploads the picked file as the multipart field "file"; an empty path returns before any
     * request.
     */
    private void updateAvatar(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        String token = MangerConfig.getInstance().getToken();
        OkGo.<Upload>post("http://portal.example/api/file/upload")
                .tag(this)
                .headers("token", token)
                .params("file", file)
                .execute(new AbsCallback<Upload>() {
                    @Override
                    public void onSuccess(Response<Upload> response) {
                        Upload avatarUpload = response.body();
                        // Only code 200 counts as success; other codes leave photo and the header
                        // image unchanged.
                        if (avatarUpload.getCode() == 200) {
                            // Keeps the server's value for the next save and shows the local file
                            // right away, so the header changes before the profile is saved.
                            photo = avatarUpload.getBody();
                            GlideLoadUtils.getInstance().glideLoad(PeopleInfoActivity.this,path,mPeopleHread,0);
                        }

                    }

                    @Override
                    public Upload convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String json = body.string();
                        return new Gson().fromJson(json, Upload.class);
                    }

                    @Override
                    public void onError(Response<Upload> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Saves the avatar value and remark as JSON for the stored user id; on code 200 it marks
     * isImagePath and shows a toast.
     */
    private void setUserNote(String bzxx) {
        DialogMaker.showProgressDialog(mContext,"请稍后...",true);
        String personInfoId = PTUtils.getUserId(Objects.requireNonNull(getApplication()));
        String token = MangerConfig.getInstance().getToken();
        JSONObject object = new JSONObject();
        try {
            // If no upload succeeded, photo is still "" and that empty string is what gets sent.
            object.put("customAvatar",photo);
            object.put("personInfoId",personInfoId);
            object.put("userRemark",bzxx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<SetNodeBean>post("http://portal.example/api/mobile/addressBook/updateAddressBookExtend")
                .tag(mContext)
                .headers("token",token)
                .upJson(object)
                .execute(new AbsCallback<SetNodeBean>() {
                    @Override
                    public void onSuccess(Response<SetNodeBean> response) {
                        DialogMaker.dismissProgressDialog();
                        SetNodeBean body = response.body();
                        int code = body.getCode();
                        // Other codes close the dialog without a message, and isImagePath keeps
                        // its earlier value.
                        if(code == 200){
                            isImagePath = true;
                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public SetNodeBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String json = body.string();
                        return new Gson().fromJson(json, SetNodeBean.class);
                    }

                    @Override
                    public void onError(Response<SetNodeBean> response) {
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

    /**
     * With focus, the keyboard is shown for or hidden from the focused view; with nothing focused,
     * showing falls back to a forced toggle and hiding does nothing.
     */
    @Override
    protected void showKeyboard(boolean isShow) {
        final int what = isShow ? InputMethodManager.SHOW_FORCED : InputMethodManager.HIDE_NOT_ALWAYS;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(what, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), what);
            }
        }
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    public void diallPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The system back key takes the same path as the on-screen back button, so the save flag
     * reaches the caller either way.
     */
    @Override
    public void onBackPressed() {
        onBackClick();

    }
}
