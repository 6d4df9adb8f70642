/*
 * Every load goes through request, which sends the category id, page number and page size with the
 * stored session cookie. It parses the body into a Page and hands the result to a PageListener;
 * loadPage appends or replaces a page, while reloadShownPages replaces the whole list with one
 * larger request. mRows and mNotices are filled from the same JSON array, so one index names the
 * same notice in both. The mLoggedInAgain flag is shared by request and messageLogin and limits
 * the retry after a 401 to one login. All requests carry this activity as their tag and are
 * cancelled in onDestroy.
 */
package com.dravevo.redcore.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.bean.MessageLoginBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.SM2Utils;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.Util;
import com.netease.nim.uikit.business.team.adapter.TongZhiAdapter;
import com.netease.nim.uikit.business.team.bean.MessageSeacherBean;
import com.netease.nim.uikit.business.team.bean.TongZhiBean;
import com.tallatix.im.main.activity.ZiXunXiangQingActivity;
import com.valtaren.pt.PTUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of one category (extras "noticeTypeId" as a String and "typeName"), newest first,
 * ten a page with more loaded at the end of the list. A tap opens the notice's details, which mark
 * it read. When the notice service answers 401 the user is logged in to it again and the page is
 * asked for once more.
 */
public class TongZhiListActivity extends ToolbarActivity {

    private static final String URL_NOTICE_LIST = "https://crm.example/crmapi/api-crm-facade/notice/noticeList";
    private static final String URL_LOGIN = "https://crm.example/crmapi/api-crm-facade/internalUser/login";
    /**
     * Also multiplied by the shown page count in reloadShownPages.
     */
    private static final int PAGE_SIZE = 10;

    private SpringView mSpringView;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private TongZhiAdapter mAdapter;

    private String mNoticeTypeId;
    /**
     * The last page merged into the list. It advances only after a page arrives, so a failed or
     * empty load-more asks for the same number again.
     */
    private int mPageNum = 1;
    /** Rows shown, in the adapter's shape. */
    private final List<TongZhiBean.BodyBean> mRows = new ArrayList<>();
    /** The same rows with what the details screen needs (content, noticeUserId). */
    private final List<MessageSeacherBean.BodyBean.ListBean> mNotices = new ArrayList<>();
    /** Set when the details of a notice were opened, so that coming back reloads the read state. */
    private boolean mReloadOnResume = false;
    /** One new login per request; a second 401 after it gives up. */
    private boolean mLoggedInAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongzhi_list);
        // Null when the extra is absent; request then sends an empty noticeTypeId.
        mNoticeTypeId = getIntent().getStringExtra("noticeTypeId");
        String typeName = getIntent().getStringExtra("typeName");
        // A null name becomes empty, so the adapter gets a string and the title falls back to the
        // default resource below.
        if (typeName == null) {
            typeName = "";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolBar(toolbar);
        toolbar.setTitle(TextUtils.isEmpty(typeName) ? getString(R.string.imclasses_tongzhi_title) : typeName);

        mEmptyView = findViewById(R.id.tongzhi_list_empty);
        mRecyclerView = findViewById(R.id.tongzhi_list_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TongZhiAdapter(this, typeName);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions beyond mNotices are ignored, so openNotice never reads past that list.
                if (view.getId() == R.id.tongzhiliebiao_root && position < mNotices.size()) {
                    openNotice(position);
                }
            }
        });

        mSpringView = findViewById(R.id.tongzhi_list_springview);
        mSpringView.setFooter(new DefaultFooter(this));
        mSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void onLoadmore() {
                // Asks for the page after the last one merged; mPageNum itself changes only in the
                // listener inside loadPage.
                loadPage(mPageNum + 1);
            }
        });
        loadPage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so a later return reloads again only if another
        // notice was opened.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            reloadShownPages();
        }
    }

    private void openNotice(int position) {
        MessageSeacherBean.BodyBean.ListBean notice = mNotices.get(position);
        Intent intent = new Intent(this, ZiXunXiangQingActivity.class);
        intent.putExtra("content", notice.getContent());
        // Concatenation with an empty string sends the id as a String extra.
        intent.putExtra("noticeUserId", notice.getNoticeUserId() + "");
        // The extras are put before the notice is marked read below, so isRead carries the state
        // it had before this tap.
        intent.putExtra("isRead", notice.isRead());
        startActivity(intent);
        // Shown as read at once; the reload on return confirms it from the service.
        notice.setRead(true);
        mRows.get(position).setIsRead(true);
        mAdapter.notifyItemChanged(position);
        mReloadOnResume = true;
    }

    /**
     * Asks again for every page shown so far, so that read states are fresh.
     */
    private void reloadShownPages() {
        // Captured now so that the result restores the same count. For example, with three pages
        // shown the request asks for page 1 with size 30, and mPageNum is set back to 3.
        final int pages = mPageNum;
        request(1, pages * PAGE_SIZE, new PageListener() {
            @Override
            public void onPage(List<TongZhiBean.BodyBean> rows, List<MessageSeacherBean.BodyBean.ListBean> notices) {
                // Replaces the whole list, since the one large page covers everything shown.
                mRows.clear();
                mNotices.clear();
                mRows.addAll(rows);
                mNotices.addAll(notices);
                mPageNum = pages;
                showRows();
            }
        });
    }

    private void loadPage(final int pageNum) {
        request(pageNum, PAGE_SIZE, new PageListener() {
            @Override
            public void onPage(List<TongZhiBean.BodyBean> rows, List<MessageSeacherBean.BodyBean.ListBean> notices) {
                // Page 1, from onCreate or pull to refresh, replaces the list. A later empty page
                // leaves the list and mPageNum as they were and only tells the user there is no
                // more.
                if (pageNum == 1) {
                    mRows.clear();
                    mNotices.clear();
                } else if (rows.isEmpty()) {
                    Toast.makeText(TongZhiListActivity.this, R.string.imclasses_no_more, Toast.LENGTH_SHORT).show();
                    return;
                }
                mRows.addAll(rows);
                mNotices.addAll(notices);
                mPageNum = pageNum;
                showRows();
            }
        });
    }

    private void showRows() {
        // A copy is handed over, so the adapter does not hold the activity's own list.
        mAdapter.setNewData(new ArrayList<>(mRows));
        mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(mRows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private interface PageListener {
        void onPage(List<TongZhiBean.BodyBean> rows, List<MessageSeacherBean.BodyBean.ListBean> notices);
    }

    /**
     * One page of the category, parsed into both row shapes (the same JSON records).
     */
    private static final class Page {
        /**
         * The service's own status from the JSON, checked apart from the HTTP status; it stays 0
         * when the body was not parsed.
         */
        int code;
        String message;
        /**
         * Both lists are filled from the same body array, so index i means the same notice in
         * each.
         */
        final List<TongZhiBean.BodyBean> rows = new ArrayList<>();
        final List<MessageSeacherBean.BodyBean.ListBean> notices = new ArrayList<>();
    }

    private void request(final int pageNum, final int pageSize, final PageListener listener) {
        // The session cookie for the notice service, read anew on each call.
        String cookie = PTUtils.getMessageCookie(getApplication());
        OkGo.<Page>get(URL_NOTICE_LIST)
                .tag(this)
                .headers("cookie", cookie)
                .params("noticeTypeId", mNoticeTypeId == null ? "" : mNoticeTypeId)
                .params("pageNum", pageNum)
                .params("pageSize", pageSize)
                .execute(new AbsCallback<Page>() {
                    @Override
                    public Page convertResponse(okhttp3.Response response) throws Throwable {
                        Page page = new Page();
                        // A non-200 status or a missing body gives an empty Page with code 0;
                        // onSuccess then decides by the HTTP status.
                        if (response.code() != 200 || response.body() == null) {
                            return page;
                        }
                        Gson gson = new Gson();
                        // Parsed once into a tree, so the same JSON serves both Gson conversions
                        // below.
                        JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
                        TongZhiBean bean = gson.fromJson(json, TongZhiBean.class);
                        page.code = bean.getCode();
                        page.message = bean.getMessage();
                        page.rows.addAll(bean.getBody());
                        JsonElement body = json.get("body");
                        if (body != null && body.isJsonArray()) {
                            List<MessageSeacherBean.BodyBean.ListBean> notices = gson.fromJson(body,
                                    new TypeToken<List<MessageSeacherBean.BodyBean.ListBean>>() {
                                    }.getType());
                            page.notices.addAll(notices);
                        }
                        return page;
                    }

                    @Override
                    public void onSuccess(Response<Page> response) {
                        // Stops the refresh or load-more indicator before any branch, so it also
                        // ends on failure and before a retry.
                        mSpringView.onFinishFreshAndLoad();
                        // The flag is set before logging in, so a 401 from the repeated request
                        // arrives with the flag set and falls through to the failure toast.
                        // Example: a 401, a successful login, then a 401 again; the flag is
                        // already true, so the second answer is treated as a failure and the flag
                        // is cleared.
                        if (response.code() == 401 && !mLoggedInAgain) {
                            mLoggedInAgain = true;
                            messageLogin(pageNum, pageSize, listener);
                            return;
                        }
                        // Any other answer ends the retry cycle, so a later request may log in
                        // again.
                        mLoggedInAgain = false;
                        Page page = response.body();
                        if (response.code() != 200 || page == null) {
                            Toast.makeText(TongZhiListActivity.this, R.string.imclasses_tongzhi_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An HTTP success can still carry a service error, and its message is
                        // shown when it has one.
                        if (page.code != 200) {
                            Toast.makeText(TongZhiListActivity.this, TextUtils.isEmpty(page.message)
                                    ? getString(R.string.imclasses_tongzhi_failed) : page.message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        listener.onPage(page.rows, page.notices);
                    }

                    @Override
                    public void onError(Response<Page> response) {
                        super.onError(response);
                        // Cleared here as well, so a failed network call does not block the login
                        // retry for later requests.
                        mLoggedInAgain = false;
                        mSpringView.onFinishFreshAndLoad();
                        Toast.makeText(TongZhiListActivity.this, R.string.imclasses_tongzhi_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Logs in to the notice service with the stored IHR account (password SM2-encrypted with the
     * service's public key), keeps the new session cookie and repeats the request.
     */
    private void messageLogin(final int pageNum, final int pageSize, final PageListener listener) {
        Application app = getApplication();
        String userId = PTUtils.getUserId(app);
        String password = PTUtils.getIHRPassWord(app);
        JSONObject object = new JSONObject();
        try {
            String encrypted = "";
            // With no stored password nothing is encrypted, and an empty loginPassword is sent.
            if (!TextUtils.isEmpty(password)) {
                encrypted = SM2Utils.encrypt(Util.hexToByte(PTUtils.getVcrmPublicKey(app)), password.getBytes());
            }
            object.put("loginName", TextUtils.isEmpty(userId) ? "" : userId);
            object.put("loginPassword", TextUtils.isEmpty(encrypted) ? "" : encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkGo.<MessageLoginBean>post(URL_LOGIN)
                .tag(this)
                .upJson(object.toString())
                .execute(new AbsCallback<MessageLoginBean>() {
                    @Override
                    public MessageLoginBean convertResponse(okhttp3.Response response) throws Throwable {
                        return new Gson().fromJson(response.body().string(), MessageLoginBean.class);
                    }

                    @Override
                    public void onSuccess(Response<MessageLoginBean> response) {
                        MessageLoginBean body = response.body();
                        if (body != null && body.getCode() == 200) {
                            // The cookie is stored before request runs, because request reads it
                            // back through PTUtils.
                            PTUtils.setMessAgeCookie(getApplication(), response.headers().get("Set-Cookie"));
                            request(pageNum, pageSize, listener);
                        } else {
                            // A refused login clears the flag and leaves the list as it was.
                            mLoggedInAgain = false;
                            Toast.makeText(TongZhiListActivity.this, body != null ? body.getMessage()
                                    : getString(R.string.imclasses_tongzhi_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<MessageLoginBean> response) {
                        super.onError(response);
                        mLoggedInAgain = false;
                        Toast.makeText(TongZhiListActivity.this, R.string.imclasses_tongzhi_login_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels every OkGo call tagged with this activity, so no callback touches the views
        // after destroy.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
