/*
 * Shows a message's HTML body in a WebView and marks the message read on the server. initData
 * parses the "content" extra as JSON, widens inline images to fit the screen, wraps the HTML in
 * the hread/foot page shell and loads it, then calls read if the "isRead" extra is false. read
 * posts noticeUserId with the stored message cookie. On a 401, messageLogin logs in again with the
 * stored id and SM2-encrypted password, saves the returned Set-Cookie, and calls read again.
 */
package com.tallatix.im.main.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valtaren.pt.PTUtils;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.SM2Utils;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.Util;
import com.netease.nim.uikit.business.team.config.WebViewConfig;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.R;
import com.tallatix.im.main.bean.JpushBindBean;
import com.tallatix.im.main.bean.MessageDetailsBean;
import com.tallatix.im.main.bean.MessageLoginBean;

import okhttp3.Response;

public class ZiXunXiangQingActivity extends UI implements View.OnClickListener {


    private RelativeLayout mLayoutBack;
    private TextView mLayoutTvCenter;
    private TextView mLayoutBackText;
    private TextView mLayoutTvRight;
    private ImageView mLayoutIvRight;
    private WebView mWebView;
    private TextView mZixunWebtv;
    /**
     * content first holds the raw JSON extra and is then overwritten with the message HTML;
     * content1 holds the image-adjusted HTML that is actually loaded, and stays empty when there
     * is no content.
     */
    String content = "";
    String content1 = "";
    String id_2 = "";
    /**
     * Page shell around the message HTML; the viewport meta fixes the scale at 1.0 and disables
     * zoom, so the text lays out at device width.
     */
    private String hread = "<!DOCTYPE html>\n" + "<html>\n" + " <head>\n" + "  <meta charset=\"utf-8\">\n" + "  <meta name=\"viewport\" content=\"maximum-scale=1.0,minimum-scale=1.0,user-scalable=0,width=device-width,initial-scale=1.0\"/>\n" + " </head>\n" + " <body>";
    private String foot = "</body>\n" + "</html>";
    private AgentWeb mAgentWebView;
    private String noticeUserId;
    /**
     * Defaults to false, so a missing "isRead" extra still triggers read.
     */
    private boolean isRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixunxiangqing);
        initView();
    }

    private void initView() {
        mLayoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);
        mLayoutIvRight = (ImageView) findViewById(R.id.layout_iv_right);
        mLayoutIvRight.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.zixun_webview);
        mZixunWebtv = (TextView) findViewById(R.id.zixun_webtv);
        mLayoutBackText = (TextView) findViewById(R.id.layout_back_text);
        mLayoutBackText.setText("返回");
        mLayoutTvCenter = (TextView) findViewById(R.id.layout_tv_center);
        mLayoutTvCenter.setTextColor(getResources().getColor(R.color.white));
        initData();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            finish();
        } else if (v.getId() == R.id.layout_iv_right) {

        }
    }

    private void initData() {
        mGson = new Gson();
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        noticeUserId = intent.getStringExtra("noticeUserId");
        isRead = intent.getBooleanExtra("isRead", false);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(content)) {
            MessageDetailsBean bean = gson.fromJson(content, MessageDetailsBean.class);
            content = bean.getMessageContent();
            if (!TextUtils.isEmpty(content)) {
                // For example, "<img src='a.png'>" becomes "<img
                // style='max-width:100%;height:auto;' src='a.png'>", so wide images shrink to the
                // page width and keep their aspect ratio.
                content1 = content.replace("<img", "<img style='max-width:100%;height:auto;'");
            }
        }

        WebView xiangQingWebview = WebViewConfig.initWebViewConfig(this, mWebView);

        // setMixedContentMode exists only from API 21 onwards; ALWAYS_ALLOW lets http resources
        // load inside the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            WebSettings webSettings = xiangQingWebview.getSettings();
            //5.0以上开启混合模式加载
            xiangQingWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The base URL is null, so the HTML is loaded as a string, and images resolve only if
        // their URLs are absolute.
        xiangQingWebview.loadDataWithBaseURL(null, hread + content1 + foot, "text/html", "UTF-8", null);
        Log.e("successful77777",successful+"77777");
        if (!isRead) {
            read();
        }

    }
    /**
     * Shared with task: attemptsLeft counts the task's runs, and successful stops its calls to
     * read.
     */
    private boolean successful = false;
    private int attemptsLeft = 3;

    public void read() {
        // Session cookie saved by messageLogin, sent as the "cookie" header to authorise the
        // read-state update.
        String msgCookie = PTUtils.getMessageCookie(getApplication());
        OkGo.<JpushBindBean>post("https://crm.example/crmapi/api-crm-facade/notice/setNoticeReadState")
                .tag(mContext)
                .headers("cookie", msgCookie)
                .params("noticeUserId", noticeUserId)
                .execute(new AbsCallback<JpushBindBean>() {

                    @Override
                    public JpushBindBean convertResponse(Response response) throws Throwable {
                        String jsonStr = response.body().string();
                        JpushBindBean bean = new Gson().fromJson(jsonStr, JpushBindBean.class);
                        return bean;
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<JpushBindBean> response) {
                        // Only 401 is handled; it triggers a fresh login that calls read again,
                        // while any other code passes silently.
                        if (response.code() == 401) {
                            messageLogin();
                        }
                    }
                });
    }


    private AlertDialog alertDialog;
    private Gson mGson;

    public void messageLogin() {


        JSONObject jsonObject = new JSONObject();

        String id = PTUtils.getUserId(getApplication());
        String password = PTUtils.getIHRPassWord(getApplication());
        try {
            String encryptedPassword = "";
            // The password is encrypted only when present; the public key is stored as hex and
            // turned into bytes first. If encryption throws, neither put runs, so the body sent is
            // "{}".
            if (!TextUtils.isEmpty(password))
                encryptedPassword = SM2Utils.encrypt(Util.hexToByte(PTUtils.getVcrmPublicKey((Application) mContext.getApplicationContext())), password.getBytes());
            jsonObject.put("loginName", TextUtils.isEmpty(id) ? "" : id);
            jsonObject.put("loginPassword", TextUtils.isEmpty(encryptedPassword) ? "" : encryptedPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkGo.<MessageLoginBean>post("https://crm.example/crmapi/api-crm-facade/internalUser/login")
                .tag(mContext)
                .upJson(jsonObject.toString())
                .execute(new AbsCallback<MessageLoginBean>() {

                    @Override
                    public MessageLoginBean convertResponse(Response response) throws Throwable {
                        String jsonStr = response.body().string();
                        MessageLoginBean messageLoginBean = new Gson().fromJson(jsonStr, MessageLoginBean.class);
                        return messageLoginBean;
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<MessageLoginBean> response) {
                        MessageLoginBean body = response.body();
                        // A code of 200 means the login worked, so the new cookie is saved and the
                        // read request is repeated; any other code shows the server's message.
                        int code1 = body.getCode();
                        if (code1 == 200) {
                            // Only a single Set-Cookie header value is read from the response and
                            // stored.
                            String cookie = response.headers().get("Set-Cookie");
                            PTUtils.setMessAgeCookie(getApplication(), cookie);
                            read();
                        } else {
                            Toast.makeText(mContext, body.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<MessageLoginBean> response) {
                        super.onError(response);
                        Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Built during field initialisation on the activity's thread, so posted runnables execute on
     * that thread.
     */
    private Handler handler = new Handler();
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // Trace: attemptsLeft starts at 3, the first run lowers it to 2 and calls read while
            // successful is false, and since 2 <= 2 the task is then not posted again, so each run
            // makes at most one read.
            attemptsLeft--;
            if(!successful) {
                read();
            }else{
                handler.removeCallbacks(task);
            }
            if(attemptsLeft<=2) {
                handler.removeCallbacks(task);
            }else {
                handler.postDelayed(this,3000);
            }
        }
    };

}
