/*
 * Loads the collection list once per onCreate and hands a copy of it to each of four tab
 * fragments, which share one container and are shown or hidden rather than replaced. Two events
 * must both happen before data goes out: the network answer sets mObjBeans, and onStart sets
 * mTabsReady. deliverData runs after each of them, so whichever comes last delivers. Fragments are
 * looked up by tag before being created, so after a recreation the restored ones are reused and
 * the saved tab index is shown again. The request carries the activity as its tag and is cancelled
 * in onDestroy.
 */
package com.tallatix.im.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.main.fragment.shoucang.LianjieFragment;
import com.tallatix.im.main.fragment.shoucang.ShipinFragment;
import com.tallatix.im.main.fragment.shoucang.ShoucangBaseFragment;
import com.tallatix.im.main.fragment.shoucang.TupianFragment;
import com.tallatix.im.main.fragment.shoucang.WenjianFragment;
import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * "我的收藏": the user's collected messages from the IM server (tl/api/getcollection), shown in four
 * tabs: links/text, videos, pictures and files. Each tab shows the rows of its kind from the same
 * list.
 */
public class ShouCangActivity extends UI implements View.OnClickListener {

    /**
     * Endpoint that is posted to with the accid parameter; the answer is parsed as ShouCangBean.
     */
    private static final String URL_COLLECTIONS = "http://im.example/im/tl/api/getcollection";

    /** Request code the tabs use for the team picker, which answers to this activity. */
    private static final int REQUEST_CODE_FORWARD_TEAM = 2;

    /**
     * Index order is 0 links, 1 videos, 2 pictures, 3 files, matching mTabs and makeTab.
     */
    private final ShoucangBaseFragment[] mFragments = new ShoucangBaseFragment[4];
    private final TextView[] mTabs = new TextView[4];
    /**
     * Index of the visible tab; it is saved in onSaveInstanceState and decides which tab receives
     * picker results in onActivityResult.
     */
    private int mCurrent = 0;

    /**
     * Null until a successful answer arrives; an empty list when the server sent none.
     */
    private List<ShouCangBean.ObjBean> mObjBeans;
    /** True once the tabs have set their lists up (after onStart); they drop data given earlier. */
    private boolean mTabsReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoucang);
        findViewById(R.id.layout_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.layout_tv_center)).setText(R.string.imclasses_shoucang_title);
        mTabs[0] = (TextView) findViewById(R.id.shoucang_tab_lianjie);
        mTabs[1] = (TextView) findViewById(R.id.shoucang_tab_shipin);
        mTabs[2] = (TextView) findViewById(R.id.shoucang_tab_tupian);
        mTabs[3] = (TextView) findViewById(R.id.shoucang_tab_wenjian);
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // Restores the tab that was open before the activity was recreated.
        if (savedInstanceState != null) {
            mCurrent = savedInstanceState.getInt("current", 0);
        }
        // addTabs must run before showTab, which reads every slot of mFragments.
        addTabs();
        showTab(mCurrent);
        // The answer may arrive before or after onStart; deliverData handles both orders.
        requestData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tabs' onActivityCreated (initView) has run by now.
        mTabsReady = true;
        // Covers the case where the answer arrived before onStart, and hands out fresh copies
        // again on each later onStart.
        deliverData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", mCurrent);
    }

    private void addTabs() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // Reusing tagged fragments avoids stacking a second set on top of the ones the
            // fragment manager restored.
            Fragment fragment = fm.findFragmentByTag(tag(i));
            if (fragment instanceof ShoucangBaseFragment) {
                mFragments[i] = (ShoucangBaseFragment) fragment;
            } else {
                mFragments[i] = makeTab(i);
                transaction.add(R.id.shoucang_container, mFragments[i], tag(i));
            }
        }
        // commitNow attaches the fragments synchronously, before showTab starts its own
        // transaction.
        transaction.commitNow();
    }

    private static ShoucangBaseFragment makeTab(int index) {
        // Any index other than 0 to 2 yields the files tab.
        switch (index) {
            case 0:
                return new LianjieFragment();
            case 1:
                return new ShipinFragment();
            case 2:
                return new TupianFragment();
            default:
                return new WenjianFragment();
        }
    }

    private static String tag(int index) {
        // For example, index 2 gives shoucang_tab_2; the tags must stay stable so restored
        // fragments can be found.
        return "shoucang_tab_" + index;
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            // The tab header's selected state and colour follow the same index as the shown
            // fragment.
            mTabs[i].setSelected(i == index);
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.imres_accent : R.color.imres_text_secondary));
        }
        // Allowing state loss means a tab switch does not throw if it happens after the state was
        // saved; mCurrent is still updated below.
        transaction.commitNowAllowingStateLoss();
        mCurrent = index;
    }

    private void requestData() {
        // Tagged with this activity so that onDestroy can cancel it.
        OkGo.<ShouCangBean>post(URL_COLLECTIONS)
                .tag(this)
                .params("accid", DemoCache.getAccount())
                .execute(new AbsCallback<ShouCangBean>() {
                    @Override
                    public ShouCangBean convertResponse(okhttp3.Response response) throws Throwable {
                        // A missing body yields null, which onSuccess treats as a failure.
                        ResponseBody body = response.body();
                        if (body == null) {
                            return null;
                        }
                        return new Gson().fromJson(body.string(), ShouCangBean.class);
                    }

                    @Override
                    public void onSuccess(Response<ShouCangBean> response) {
                        ShouCangBean bean = response.body();
                        // Shows the server's own message when there is one, otherwise the generic
                        // failure text; mObjBeans keeps its earlier value.
                        if (bean == null || !bean.isSuccess()) {
                            Toast.makeText(mContext, bean != null && bean.getMsg() != null ? bean.getMsg()
                                    : getString(R.string.imclasses_shoucang_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A missing obj becomes an empty list, so the tabs still receive a
                        // non-null list.
                        mObjBeans = bean.getObj() != null ? bean.getObj() : new ArrayList<ShouCangBean.ObjBean>();
                        deliverData();
                    }

                    @Override
                    public void onError(Response<ShouCangBean> response) {
                        super.onError(response);
                        Toast.makeText(mContext, R.string.imclasses_shoucang_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Gives every tab its own copy of the list, once both the list and the tabs are ready.
     */
    private void deliverData() {
        // If either half is missing, the other event will call this again later.
        if (!mTabsReady || mObjBeans == null) {
            return;
        }
        for (ShoucangBaseFragment fragment : mFragments) {
            // Separate copies, so one tab's changes to its list cannot affect the others.
            fragment.setObjBean(new ArrayList<>(mObjBeans));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tabs open the team picker through this activity, so its answer arrives here; only
        // the tab on screen asked for it.
        if (requestCode == REQUEST_CODE_FORWARD_TEAM) {
            mFragments[mCurrent].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
            return;
        }
        // Maps the clicked view back to its tab index by id, in mTabs order.
        for (int i = 0; i < mTabs.length; i++) {
            if (id == mTabs[i].getId()) {
                showTab(i);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request that is still running, so its callbacks do not act on a destroyed
        // screen.
        OkGo.getInstance().cancelTag(this);
    }
}
