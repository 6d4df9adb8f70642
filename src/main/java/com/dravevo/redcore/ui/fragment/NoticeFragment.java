/*
 * Shows the notice categories from a CRM service after logging in to it with the stored user id
 * and an SM2-encrypted password. When the activity is created, onActivityCreated builds the
 * adapter and calls messageLogin. A successful login stores the session cookie, then calls
 * messageBind to register the push device and addTongZhiInfo to load the categories, and both of
 * those send that cookie back. A 401 from the list request starts messageLogin again. The list
 * also reloads when an "ACTION_BONED" broadcast arrives, and on resume after a category has been
 * opened.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valtaren.pt.PTUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.SM2Utils;
import com.netease.nim.avchatkit.teamavchat.holder.encrypt.sm.Util;
import com.dravevo.redcore.R;
import com.dravevo.redcore.bean.JpushBindBean;
import com.dravevo.redcore.bean.MessageLoginBean;
import com.dravevo.redcore.bean.NoticeTypeListBean;
import com.dravevo.redcore.ui.activity.TongZhiListActivity;
import com.dravevo.redcore.ui.adapter.TongZhiListTypeAdapter;

import java.util.List;
import java.util.Objects;

public class NoticeFragment extends Fragment {
    /**
     * Set in onCreateView, so getNoticeFragment returns null until some instance has created its
     * view, and after that it returns the instance whose view was created most recently.
     */
    public static NoticeFragment noticeFragment = null;
    public static NoticeFragment getNoticeFragment() {
        return noticeFragment;
    }

    private RecyclerView mTongzhiliebiao;
    public TongZhiListTypeAdapter mAdapter;
    private View mView;
    private Context mContext;
    private View tongzhi_xiaohongdian_root;
    /**
     * Set only when a category is tapped, so onResume reloads the list on the return from the
     * detail screen and not on every resume.
     */
    private boolean isResume = false;
    public int unread = 0;
    public int unread2 = 0;
    private TextView tozhong_is_no_text;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle bundle){
        noticeFragment=this;
        return inflater.inflate(R.layout.fragement_tongzhi_list,container,false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle bundle){
        super.onActivityCreated(bundle);
        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        mView = getView();
        mContext = getContext();
        mAdapter = new TongZhiListTypeAdapter(mContext);
        mTongzhiliebiao = (RecyclerView) mView.findViewById(R.id.tongzhiliebiao);
        mTongzhiliebiao.setLayoutManager(new LinearLayoutManager(mContext));
        mTongzhiliebiao.setAdapter(mAdapter);
        tozhong_is_no_text = (TextView) mView.findViewById(R.id.tozhong_is_no_text);
         // 通知列表分类
        messageLogin();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.tongzhiliebiao_root:
                        isResume = true;
                        // The adapter's data is the list handed to setNewData in addTongZhiInfo,
                        // so each item is a BodyBean.
                        NoticeTypeListBean.BodyBean bodyBean = (NoticeTypeListBean.BodyBean) adapter.getData().get(position);
                        int noticeTypeId = bodyBean.getId();
                        String typeIcon = bodyBean.getTypeIcon();
                        String typeName = bodyBean.getTypeName();
                        Intent intent = new Intent(mContext,TongZhiListActivity.class);
                        // The id goes into the intent as a string, so for example id 5 is sent as
                        // "5".
                        intent.putExtra("noticeTypeId", noticeTypeId + "");
                        intent.putExtra("typeName",typeName);
                        startActivity(intent);
                        break;
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BONED");
        // Registered on the context here and unregistered in onDestroyView, so every registration
        // is paired with one unregistration per view.
        mContext.registerReceiver(bonedReceiver,filter);
    }

    private BroadcastReceiver bonedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any such broadcast reloads the list with the cookie already stored and does not log
            // in again.
            if("ACTION_BONED".equals(intent.getAction())){
                String extra = intent.getStringExtra("ACTION_BONED_DATA");
                addTongZhiInfo();//消息首页重新绑定，刷新数据
            }
        }
    };
    public void getTongZhiInfo(){
        addTongZhiInfo();
    }
    public void messageLogin(){
        // Without this permission no request is sent and the list stays hidden.
        boolean redCoreLogin = PTUtils.getVcrmPermissions(Objects.requireNonNull(getActivity()).getApplication());
        if(redCoreLogin){
            JSONObject object = new JSONObject();
            String userId = PTUtils.getUserId(Objects.requireNonNull(getActivity()).getApplication());
            String ihrPassWord = PTUtils.getIHRPassWord(getActivity().getApplication());
            String message = "";
            try {
                // With an empty password the message stays "", so loginPassword is sent as an
                // empty string; otherwise the password bytes are SM2-encrypted with the hex public
                // key read from PTUtils.
                if (!TextUtils.isEmpty(ihrPassWord)) {
                    message=SM2Utils.encrypt(Util.hexToByte(PTUtils.getVcrmPublicKey((Application) mContext.getApplicationContext())), ihrPassWord.getBytes());
                }
                object.put("loginName", TextUtils.isEmpty(userId) ? "" : userId);
                object.put("loginPassword", TextUtils.isEmpty(message) ? "" : message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OkGo.<MessageLoginBean>post("https://crm.example/crmapi/api-crm-facade/internalUser/login")
                    .tag(mContext)
                    .upJson(object.toString())
                    .execute(new AbsCallback<MessageLoginBean>() {
                        @Override
                        public MessageLoginBean convertResponse(okhttp3.Response response) throws Throwable {
                            String json = response.body().string();
                            return new Gson().fromJson(json,MessageLoginBean.class);
                        }

                        @Override
                        public void onSuccess(Response<MessageLoginBean> response) {
                            MessageLoginBean body = response.body();
                            // This checks the code field of the JSON body, not the HTTP status,
                            // and only 200 counts as a successful login.
                            if(body.getCode()==200){
                                //获取cookie
                                String sessionid = response.headers().get("Set-Cookie");
                                PTUtils.setMessAgeCookie(Objects.requireNonNull(getActivity()).getApplication(), sessionid);
                                messageBind();
                                addTongZhiInfo();
                            }else{
                                Toast.makeText(mContext, body.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Response<MessageLoginBean> response) {
                            super.onError(response);
                            Toast.makeText(mContext, "登录通知失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }else{
            mTongzhiliebiao.setVisibility(View.GONE);
        }
    }
    private void messageBind() {
            // Sends the JPush registration id as the deviceToken form parameter with the session
            // cookie; neither the success nor the error callback changes the screen.
            String registrationID = JPushInterface.getRegistrationID(mContext);
            String messageCookie = PTUtils.getMessageCookie(Objects.requireNonNull(getActivity()).getApplication());
            HttpParams params = new HttpParams();
            params.put("deviceToken", registrationID);
            OkGo.<JpushBindBean>post("https://crm.example/crmapi/api-crm-facade/internalUser/updateUserVirtualDevice")
                    .tag(mContext)
                    .headers("cookie", messageCookie)
                    .params(params)
                    .execute(new AbsCallback<JpushBindBean>() {
                        @Override
                        public JpushBindBean convertResponse(okhttp3.Response response) throws Throwable {
                            String json = response.body().string();
                            JpushBindBean jpushBindBean = new Gson().fromJson(json,JpushBindBean.class);
                            return jpushBindBean;
                        }

                        @Override
                        public void onSuccess(Response<JpushBindBean> response) {
                            JpushBindBean body = response.body();
                        }

                        @Override
                        public void onError(Response<JpushBindBean> response) {
                            super.onError(response);
                        }
                    });
    }

    public void addTongZhiInfo(){
        // The cookie is empty if login has not yet succeeded; the log records only whether a
        // cookie is present, never its value.
        String messageCookie = PTUtils.getMessageCookie(Objects.requireNonNull(getActivity()).getApplication());
        Log.d("noticeCookie","---" + !TextUtils.isEmpty(messageCookie));
        OkGo.<NoticeTypeListBean>get("https://crm.example/crmapi/api-crm-facade/notice/noticeTypeList")
                .tag(mContext)
                .headers("cookie",messageCookie)
                .execute(new AbsCallback<NoticeTypeListBean>() {
                    @Override
                    public NoticeTypeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        String json = response.body().string();
                        return new Gson().fromJson(json,NoticeTypeListBean.class);
                    }

                    @Override
                    public void onSuccess(Response<NoticeTypeListBean> response) {
                        // The HTTP status is checked first and the body's code second. A 401
                        // starts messageLogin, which calls this method again once login succeeds.
                        if(response.code()==200){
                            NoticeTypeListBean body = response.body();
                            if (body!=null){
                                if (body.getCode()==200){
                                    List<NoticeTypeListBean.BodyBean> bodyBeans = body.getBody();
                                    int size = bodyBeans.size();
                                    // An empty list hides the RecyclerView, but setNewData still
                                    // runs so the adapter drops any old items.
                                    if(size==0){
                                        mTongzhiliebiao.setVisibility(View.GONE);
                                    }else{
                                        mTongzhiliebiao.setVisibility(View.VISIBLE);
                                    }
                                    mAdapter.setNewData(bodyBeans);
                                }else{
                                    Toast.makeText(mContext, body.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else if (response.code() == 401){
                            messageLogin();
                        }
                    }

                    @Override
                    public void onError(Response<NoticeTypeListBean> response) {
                        // Network or parsing failures hide the list rather than leave stale items
                        // on screen.
                        mTongzhiliebiao.setVisibility(View.GONE);
                        Toast.makeText(mContext, "获取通知列表失败", Toast.LENGTH_SHORT).show();
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload so that a later resume without a tap does not
        // reload again.
        if (isResume == true){
            isResume = false;
            addTongZhiInfo();//从详情页面回来的时候重新刷新数据
        }

    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(bonedReceiver);
        super.onDestroyView();
    }
}
