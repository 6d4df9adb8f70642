/*
 * Searches notices by keyword against a remote service and shows the matches in a paged list. Each
 * edit of the search field resets to page one and calls initData, while pulling the footer
 * advances pageNum and appends; both paths share keyword, pageNum, isRefresh and beanList, which
 * the response handler reads to choose between replacing and appending. A 401 reply triggers
 * messageLogin, which posts the stored account with an SM2-encrypted password, stores the returned
 * cookie and calls initData again. Tapping a row opens a detail screen and marks that row read in
 * place.
 */
package com.tallatix.im.main.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valtaren.pt.PTUtils;
import com.google.gson.Gson;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.SM2Utils;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.Util;
import com.netease.nim.uikit.business.team.adapter.MessageSearcherAdapter;
import com.netease.nim.uikit.business.team.bean.MessageSeacherBean;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.R;
import com.tallatix.im.main.bean.MessageLoginBean;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen holding the search field, a clear icon, a back button and the result list; it handles the
 * two button clicks itself through onClick.
 */
public class MessageSeacherActivity extends UI implements View.OnClickListener {

    private RelativeLayout  layout_back;
    private Context mContext;
    private MaterialEditText message_seach_input;
    private ImageView message_delete_icon;//删除搜索

    private RecyclerView message_recyclerview;
    /**
     * Receives beanList after every merged response, so its rows mirror that list.
     */
    private MessageSearcherAdapter mSearchAdapter;
    /**
     * Pull container whose footer drives load more; its loading state is ended in onSuccess,
     * onError and onFinish.
     */
    private SpringView message_springview;
    private TextView message_is_no;


    /**
     * Views can only be looked up after setContentView, so initView runs last here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagseacher);
        mContext = this;
        initView();
    }

    private String keyword = "";//搜索
    private int pageNum = 1;//页码
    private int pageSize = 10;//显示数量
    /**
     * True when the next response should replace the list (new keyword), false when it should be
     * appended (load more).
     */
    private boolean isRefresh = true;

    /**
     * Binds views and listeners; no request is sent until the user types, because only the text
     * watcher and the footer call initData.
     */
    private void initView() {

        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        message_seach_input = (MaterialEditText) findViewById(R.id.message_seach_input);
        message_delete_icon = (ImageView) findViewById(R.id.message_delete_icon);
        message_delete_icon.setOnClickListener(this);
        //列表
        message_recyclerview = (RecyclerView) findViewById(R.id.message_recyclerview);
        message_springview = (SpringView) findViewById(R.id.message_springview);
        mSearchAdapter = new MessageSearcherAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        message_recyclerview.setLayoutManager(linearLayoutManager);
        message_recyclerview.setAdapter(mSearchAdapter);
        //刷新
        message_springview.setFooter(new DefaultFooter(this));
        //加载更多逻辑
        message_springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadmore() {
                // Marks the request as an append so existing rows are kept; for example two pulls
                // move pageNum from 1 to 3, and page 3 lands below pages 1 and 2.
                isRefresh = false;
                pageNum++;
                initData();
            }
        });

        message_seach_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = message_seach_input.getText().toString();
                // Every non-empty change starts over from page one; clearing the field only hides
                // the clear icon and leaves the last results on screen.
                if (!TextUtils.isEmpty(keyword)) {
                    message_delete_icon.setVisibility(View.VISIBLE);
                    pageNum = 1;
                    isRefresh = true;
                    initData();
                } else {
                    message_delete_icon.setVisibility(View.GONE);
                }
            }
        });

        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the row root view are handled; other child views fall through.
                if (view.getId() == R.id.tongzhiliebiao_root) {
                    MessageSeacherBean.BodyBean.ListBean bean = (MessageSeacherBean.BodyBean.ListBean) adapter.getData().get(position);
                    if (bean != null) {
                        bean.getId();
                        //跳转
                        Intent intent = new Intent(mContext, ZiXunXiangQingActivity.class);
                        intent.putExtra("content", bean.getContent());
                        // The id is turned into a string by appending an empty string.
                        intent.putExtra("noticeUserId", bean.getNoticeUserId() + "");
                        intent.putExtra("isRead", bean.isRead());
                        startActivity(intent);

                        //刷新已读
                        bean.setRead(true);
                        // The read flag is set on the shared list item after the launch, so the
                        // row shows as read on return while the detail screen still receives the
                        // earlier isRead value.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Rows accumulated across pages; cleared only when a refresh response arrives, not when the
     * request is sent.
     */
    private List<MessageSeacherBean.BodyBean.ListBean> beanList = new ArrayList<>();

    /**
     * Fetches one page for the current keyword, pageNum and pageSize, sending the stored cookie as
     * a header; nothing is sent when the permission check fails.
     */
    private void initData() {
        if (PTUtils.getVcrmPermissions((Application) mContext.getApplicationContext())) {
            String messageCookie = PTUtils.getMessageCookie(getApplication());
            // Captures the keyword at send time so that a reply to an older query can be
            // recognised later.
            final String searchKeyword = keyword;

            OkGo.<MessageSeacherBean>get("https://crm-api.example/crmapi/api-crm-facade/notice/searchNotice")
                    .tag(this)
                    .headers("cookie", messageCookie)
                    .params("keyword", keyword)
                    .params("pageNum", pageNum)
                    .params("pageSize", pageSize)
                    .execute(new AbsCallback<MessageSeacherBean>() {
                        @Override
                        public MessageSeacherBean convertResponse(okhttp3.Response response) throws Throwable {
                            Gson gson = new Gson();
                            MessageSeacherBean messageSeacherBean = gson.fromJson(response.body().string(), MessageSeacherBean.class);
                            return messageSeacherBean;
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<MessageSeacherBean> response) {
                            //消失刷新
                            message_springview.onFinishFreshAndLoad();
                            // Drops replies whose keyword no longer matches the field; typing "ab"
                            // sends "a" and then "ab", and if the "a" reply arrives last it is
                            // ignored instead of overwriting the "ab" results.
                            if (!searchKeyword.equals(keyword)) {
                                return;
                            }

                            // The HTTP status is checked first, then the code field inside the
                            // parsed JSON body.
                            if (response.code() == 200) {
                                MessageSeacherBean bean = response.body();
                                if (bean.getCode() == 200) {
                                    MessageSeacherBean.BodyBean body = bean.getBody();
                                    if (body != null) {
                                        List<MessageSeacherBean.BodyBean.ListBean> list = body.getList();
                                        if (list != null) {
                                            // On a refresh the list is hidden when page one is
                                            // empty and shown otherwise, then the old rows are
                                            // cleared before the new page is added.
                                            if (isRefresh) {
                                                if (list.size() == 0) {
                                                    message_recyclerview.setVisibility(View.GONE);
                                                } else {
                                                    message_recyclerview.setVisibility(View.VISIBLE);
                                                }
                                                beanList.clear();
                                            } else {
                                                // On load more an empty page only shows a toast, and
                                                // addAll below then adds nothing.
                                                if (list.size() == 0) {
                                                    Toast.makeText(mContext, "没有更多信息", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            beanList.addAll(list);
                                            // The adapter is given the same beanList after each
                                            // merge so it redraws the whole accumulated list.
                                            mSearchAdapter.setNewData(beanList);
                                        } else {
                                            Toast.makeText(mContext, "没有更多信息", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, bean.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else if (response.code() == 401) {
                                //授权过期
                                messageLogin();
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<MessageSeacherBean> response) {
                            super.onError(response);
                            //消失
                            message_springview.onFinishFreshAndLoad();
                        }

                        @Override
                        public void onFinish() {
                            //消失
                            message_springview.onFinishFreshAndLoad();
                            super.onFinish();
                        }
                    });
        }
    }

    /**
     * Signs in again with the stored account to obtain a fresh cookie, then repeats the search.
     * The password is encrypted with SM2 using the stored hex public key. An empty password is
     * sent as an empty string. If encryption throws, neither field is put into the JSON, yet the
     * login request is still posted.
     */
    public void messageLogin() {
        if (PTUtils.getVcrmPermissions((Application) mContext.getApplicationContext())) {
            JSONObject jsonObject1 = new JSONObject();
            //请求参数:
            String uname = PTUtils.getUserId(getApplication());//账号
            String upwd = PTUtils.getIHRPassWord(getApplication());//密码
            //加密
            String encryptedPassword = "";
            try {
                if (!TextUtils.isEmpty(upwd)) {
                    encryptedPassword = SM2Utils.encrypt(Util.hexToByte(PTUtils.getVcrmPublicKey((Application) mContext.getApplicationContext())), upwd.getBytes());
                }
                jsonObject1.put("loginName", TextUtils.isEmpty(uname) ? "" : uname);
                jsonObject1.put("loginPassword", TextUtils.isEmpty(encryptedPassword) ? "" : encryptedPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkGo.<MessageLoginBean>post("https://crm-api.example/crmapi/api-crm-facade/internalUser/login")
                    .tag(mContext)
                    .upJson(jsonObject1.toString())
                    .execute(new AbsCallback<MessageLoginBean>() {
                        @Override
                        public MessageLoginBean convertResponse(okhttp3.Response response) throws Throwable {
                            Gson gson = new Gson();
                            MessageLoginBean bean = gson.fromJson(response.body().string(), MessageLoginBean.class);
                            return bean;
                        }

                        @Override
                        public void onSuccess(Response<MessageLoginBean> response) {
                            MessageLoginBean bean = response.body();
                            // On success the repeated initData reuses the current keyword, pageNum
                            // and isRefresh, so the page whose request was rejected is requested
                            // again.
                            if (bean.getCode() == 200) {

                                okhttp3.Headers headers = response.headers();
                                // Headers.get yields a single Set-Cookie value, which replaces the
                                // stored cookie that initData sends.
                                String cookie = headers.get("Set-Cookie");
                                PTUtils.setMessAgeCookie(getApplication(), cookie);
                                //请求接口
                                initData();
                            } else {
                                Toast.makeText(mContext, bean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Response<MessageLoginBean> response) {
                            super.onError(response);
                            // Shows the transport error message; no further request follows.
                            Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires afterTextChanged with an empty keyword, which hides the clear
        // icon without sending a request.
        if (v.getId() == R.id.message_delete_icon) {
            message_seach_input.setText("");
        } else if (v.getId() == R.id.layout_back) {
            finish();
        }
    }
}
