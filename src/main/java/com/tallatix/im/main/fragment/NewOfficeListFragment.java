/*
 * Shows the top level of an address book as a list and opens the next level when a row is tapped.
 * onActivityCreated stores the context and calls findViews, which builds the list, its adapter and
 * the click handler. It then calls initData, which reads the lastUser argument and starts
 * getListData. getListData posts empty filters with the stored token in a header, parses the reply
 * with Gson and gives the body list to the adapter. A tapped row opens NewUserAndOfficeActivity
 * with that entry's id and name, plus lastUser passed along unchanged. A progress dialog covers
 * the request and is dismissed from the success, error and finish callbacks.
 */
package com.tallatix.im.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valtaren.pt.MangerConfig;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.tallatix.im.R;
import com.tallatix.im.main.activity.NewUserAndOfficeActivity;
import com.tallatix.im.main.adapter.NewOfficeListAdapter;
import com.tallatix.im.main.bean.NewOfficeListBean;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOfficeListFragment extends Fragment {

    private Context mContext;
    private RecyclerView fragment_new_office_recyclerview;
    private NewOfficeListAdapter newOfficeListAdapter;
    /**
     * Read from the fragment arguments in initData and forwarded as-is in each click intent.
     */
    private String lastUser;
    /**
     * Holds the body list from the latest successful response.
     */
    private List<NewOfficeListBean.BodyBean> list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newofficelist, container, false);
        return view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        // findViews must run before initData, because the request callback writes into the adapter
        // that findViews creates. getView() is non-null here, since onCreateView has already
        // returned the layout.
        findViews();
        initData();
    }

    private void findViews() {
        fragment_new_office_recyclerview = (RecyclerView) getView().findViewById(R.id.fragment_new_office_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fragment_new_office_recyclerview.setLayoutManager(linearLayoutManager);
        newOfficeListAdapter = new NewOfficeListAdapter(mContext);
        fragment_new_office_recyclerview.setAdapter(newOfficeListAdapter);

        newOfficeListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == com.netease.nim.uikit.R.id.item_office_list_ll_root) {
                    List<NewOfficeListBean.BodyBean> dataList = newOfficeListAdapter.getData();
                    // Skips the click when the adapter has no data. The position comes from a
                    // shown row, so it lies within the list.
                    if (dataList != null && dataList.size()>0){
                        // Appending "" turns the id into a String for the extra.
                        String parentId = dataList.get(position).getDataId()+"";
                        String name = dataList.get(position).getNameDesc();

                        Intent intent = new Intent(mContext, NewUserAndOfficeActivity.class);
                        intent.putExtra("parent_id", parentId);
                        intent.putExtra("name",name);
                        intent.putExtra("lastUser",lastUser);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    private void initData() {
        // Needs an arguments bundle; if the key is absent, lastUser is null and is forwarded as
        // null.
        lastUser = getArguments().getString("lastUser");
        getListData();
    }

    private void getListData() {
        // Shown before the request is sent; the true flag lets the user cancel the dialog.
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        String token = MangerConfig.getInstance().getToken();
        JSONObject object = new JSONObject();
        // Both filters are sent as empty strings. The catch exists only because put declares the
        // checked JSONException.
        try {
            object.put("nameDesc", "");
            object.put("deptId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token goes in a header and the filter object as the JSON body; the tag is the
        // context.
        OkGo.<NewOfficeListBean>post("http://onlinemanager.example/api/mobile/addressBook/getAddressBookList")
                .tag(mContext)
                .headers("token", token)
                .upJson(object)
                .execute(new AbsCallback<NewOfficeListBean>() {


                    @Override
                    public void onSuccess(Response<NewOfficeListBean> response) {
                        // onFinish also dismisses the dialog after success or error, so it closes
                        // on either path.
                        DialogMaker.dismissProgressDialog();
                        NewOfficeListBean body = response.body();
                        if (body == null) return;
                       list = body.getBody();
                        // A null or empty list leaves the adapter's previous rows in place.
                        if (list != null && list.size()>0){
                            newOfficeListAdapter.setNewData(list);
                        }
                    }

                    @Override
                    public NewOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        // A missing response or body yields null, which onSuccess stops on through
                        // its null check.
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String string = body.string();
                        // Each response is parsed with a new Gson instance.
                        NewOfficeListBean newOfficeListBean = new Gson().fromJson(string, NewOfficeListBean.class);
                        return newOfficeListBean;
                    }

                    @Override
                    public void onError(Response<NewOfficeListBean> response) {
                        Toast.makeText(mContext,"获取通讯录接口失败",Toast.LENGTH_SHORT).show();
                        DialogMaker.dismissProgressDialog();
                        // The toast and dismissal happen before the default error handling runs.
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        DialogMaker.dismissProgressDialog();
                        super.onFinish();
                    }
                });
    }
}
