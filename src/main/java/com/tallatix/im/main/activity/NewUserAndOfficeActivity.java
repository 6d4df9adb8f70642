/*
 * Shows one level of an address book for the id passed in the launching intent. It posts a lookup
 * with the stored token and fills one of two lists: a combined list when the type extra is 0, or a
 * plain list when it is 1. Typing in the search box sends the same request with the typed text and
 * shows the reply in a third list, dropping replies whose text no longer matches the box. Row taps
 * either expand cached children inline, open another instance of this screen one level deeper, or
 * open UserDataActivity. Each instance registers with AppManager on create and is handed back on
 * destroy, so the right-hand button can close the whole stack.
 */
package com.tallatix.im.main.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valtaren.pt.MangerConfig;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.tallatix.im.R;
import com.tallatix.im.main.adapter.NewOfficeListAdapter;
import com.tallatix.im.main.adapter.OfficeUserListAdapter;
import com.tallatix.im.main.bean.NewOfficeListBean;
import com.tallatix.im.utils.AppManager;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen per level; deeper levels are new instances of this same class, each carrying its own
 * parent_id in the intent.
 */
public class NewUserAndOfficeActivity extends UI implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout layout_back;
    private RecyclerView office_user_leadership_list;
    private RecyclerView office_user_and_office_list;
    private RecyclerView office_user_list;
    /**
     * Sent as deptId in every request from this screen, including searches, so results are always
     * scoped to this level.
     */
    private String parent_id;
    /**
     * Only read here to be forwarded to screens opened from the plain list; this class never uses
     * it otherwise.
     */
    private String lastUser;
    private NewOfficeListAdapter newOfficeListAdapter;
    /**
     * getListData replaces this reference with the response list, while getUserDataList clears and
     * refills it in place, so its identity depends on which loader ran last.
     */
    private List<NewOfficeListBean.BodyBean> list = new ArrayList<>();
    /**
     * Cache searched by data id when a row is expanded inline; each map is keyed by a row's data
     * id as a string. If no key matches, the tap opens a new screen instead.
     */
    private List<Map<String, List<NewOfficeListBean.BodyBean>>> mUserAndOfficeListBeansArray = new ArrayList<>();

    private OfficeUserListAdapter officeUserListAdapter;
    private OfficeUserListAdapter officeSearchUserAdapter;
    private TextView layout_back_text;
    private TextView layout_tv_right;
    private MaterialEditText office_user_seach_input;
    private RelativeLayout office_user_seach_sousuo;
    /**
     * 0 shows the combined list, 1 the plain list; any other value loads nothing, and the
     * empty-search branch then falls to the plain list.
     */
    private int type;
    /**
     * Holds the latest box text; search callbacks compare their own request text against it to
     * discard stale replies.
     */
    private String searchText;
    /**
     * Kept as one instance that is cleared and refilled, and the search adapter is pointed at it
     * each time.
     */
    private List<NewOfficeListBean.BodyBean> seearchList = new ArrayList<>();
    private ImageView addpeople_delete_icon;
    private List<Map<String, List<NewOfficeListBean.BodyBean>>> mSeachUserAndOfficeListBeansArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData sets visibility on views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_and_office);
        mContext = this;
        // Paired with the finishActivity call in onDestroy; the right-hand button relies on this
        // registry to close every registered screen.
        AppManager.getInstance().addActivity(this);
        initView();
        initData();
    }

    private void initView() {
        layout_back_text = (TextView) findViewById(R.id.layout_back_text);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        office_user_seach_sousuo = (RelativeLayout) findViewById(R.id.office_user_seach_sousuo);
        office_user_seach_input = (MaterialEditText) findViewById(R.id.office_user_seach_input);
        layout_tv_right = (TextView) findViewById(R.id.layout_tv_right);
        layout_tv_right.setOnClickListener(this);
        addpeople_delete_icon = (ImageView) findViewById(R.id.addpeople_delete_icon);
        addpeople_delete_icon.setOnClickListener(this);
        //设置接收人的列表
        office_user_leadership_list = (RecyclerView) findViewById(R.id.office_user_leadership_list);
        office_user_leadership_list.setLayoutManager(new LinearLayoutManager(mContext));
        newOfficeListAdapter = new NewOfficeListAdapter(mContext);
        office_user_leadership_list.setAdapter(newOfficeListAdapter);
        // Tapping a row here opens a fresh screen for that row with search set to 1, so the child
        // hides the search bar. It passes no type, so the child falls back to 0 and shows the
        // combined list.
        newOfficeListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == com.netease.nim.uikit.R.id.item_office_list_ll_root) {
                    List<NewOfficeListBean.BodyBean> data = newOfficeListAdapter.getData();
                    // Guards against a tap arriving after the data was emptied, which would make
                    // get(position) throw.
                    if (data != null && data.size() > 0) {
                        String parent_id = data.get(position).getDataId() + "";
                        String deptName = data.get(position).getNameDesc();
                        Intent intent = new Intent(mContext, NewUserAndOfficeActivity.class);
                        intent.putExtra("parent_id", parent_id);
                        intent.putExtra("name", deptName);
                        intent.putExtra("lastUser", lastUser);
                        intent.putExtra("search", 1);
                        startActivity(intent);
                    }
                }
            }
        });
        //设置人员部门合二为一的列表0通讯录1接收人
        office_user_list = (RecyclerView) findViewById(R.id.office_user_list);
        office_user_list.setLayoutManager(new LinearLayoutManager(mContext));
        officeUserListAdapter = new OfficeUserListAdapter(mContext);
        office_user_list.setAdapter(officeUserListAdapter);
        //搜索的合二为一的列表
        officeSearchUserAdapter = new OfficeUserListAdapter(mContext);
        office_user_and_office_list = (RecyclerView) findViewById(R.id.office_user_and_office_list);
        office_user_and_office_list.setLayoutManager(new LinearLayoutManager(mContext));
        office_user_and_office_list.setAdapter(officeSearchUserAdapter);
        // Both adapters share one click handler, so rows behave the same whether reached by
        // browsing or searching.
        setAdapterOnClickListener(officeUserListAdapter, office_user_list);
        setAdapterOnClickListener(officeSearchUserAdapter, office_user_and_office_list);

        office_user_seach_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke fires a new request; getSearchUserList
                // discards replies for older text.
                searchText = office_user_seach_input.getText().toString();
                if (!TextUtils.isEmpty(searchText)) {
                    addpeople_delete_icon.setVisibility(View.VISIBLE);
                    // The old results are cleared and shown as empty before the request goes out,
                    // so stale matches never sit beside a new query.
                    seearchList.clear();
                    officeSearchUserAdapter.setNewData(seearchList);
                    getSearchUserList(parent_id, searchText);
                    office_user_list.setVisibility(View.GONE);
                    office_user_and_office_list.setVisibility(View.VISIBLE);
                    office_user_leadership_list.setVisibility(View.GONE);
                } else {
                    // Clearing the box, including through the delete icon, restores whichever list
                    // the type chose without a new network call.
                    addpeople_delete_icon.setVisibility(View.GONE);
                    office_user_and_office_list.setVisibility(View.GONE);
                    if (type == 0) {
                        office_user_list.setVisibility(View.VISIBLE);
                        office_user_leadership_list.setVisibility(View.GONE);
                    } else {
                        office_user_list.setVisibility(View.GONE);
                        office_user_leadership_list.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    private void initData() {
        parent_id = getIntent().getStringExtra("parent_id");
        String name = getIntent().getStringExtra("name");
        type = getIntent().getIntExtra("type", 0);
        lastUser = getIntent().getStringExtra("lastUser");
        layout_back_text.setText(name);
        // 1 marks a screen opened from the plain list. Any other value, including the default 0
        // when a combined-list row opens a screen, shows the search bar and the one-tap back
        // button.
        int intExtra = getIntent().getIntExtra("search", 0);
        if (type == 0) {
            office_user_list.setVisibility(View.VISIBLE);
            getUserDataList();
        } else if (type == 1) {
            office_user_list.setVisibility(View.GONE);
            office_user_leadership_list.setVisibility(View.VISIBLE);
            getListData();
        }
        if (intExtra == 1) {
            office_user_seach_sousuo.setVisibility(View.GONE);
        } else {
            office_user_seach_sousuo.setVisibility(View.VISIBLE);
            layout_tv_right.setVisibility(View.VISIBLE);
            layout_tv_right.setText("一键返回");
        }
    }

    /**
     * Installs the row handler on a combined-list adapter. It recurses for each inline-expanded
     * child list, so nested rows get the same behaviour to any depth.
     */
    private void setAdapterOnClickListener(OfficeUserListAdapter officeAdapter, RecyclerView officeRecyclerView) {
        officeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.item_office_list_rl_root) {
                    // The row's data id is passed under the key parent_id to the next screen.
                    String parent_id = ((NewOfficeListBean.BodyBean) adapter.getData().get(position)).getDataId() + "";
                    Intent intent = new Intent(mContext, UserDataActivity.class);
                    intent.putExtra("parent_id", parent_id);
                    startActivity(intent);
                } else if (id == R.id.item_user_list_rl_root) {
                    List<NewOfficeListBean.BodyBean> data = adapter.getData();
                    if (data.size() > 0) {
                        // A new child adapter is built on every tap, replacing any one set on the
                        // nested list by an earlier tap on this row.
                        OfficeUserListAdapter sOfficeUserListAdapter = new OfficeUserListAdapter(mContext);
                        sOfficeUserListAdapter.setGroupTag(1);
                        // Looks up views inside the tapped row; getViewByPosition can only find
                        // them while that row is laid out on screen.
                        RecyclerView recyclerView = (RecyclerView) adapter.getViewByPosition(officeRecyclerView, position, R.id.item_office_list_rv_list);
                        LinearLayout relativeLayout = (LinearLayout) adapter.getViewByPosition(officeRecyclerView, position, R.id.item_office_list_rl_list);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(sOfficeUserListAdapter);
                        String datalistId = data.get(position).getDataId() + "";
                        // Toggles the inline container: the first tap opens it and the next closes
                        // it, and the data is reloaded into the fresh adapter either way.
                        if (relativeLayout.getVisibility() == View.GONE) {
                            relativeLayout.setVisibility(View.VISIBLE);
                        } else if (relativeLayout.getVisibility() == View.VISIBLE) {
                            relativeLayout.setVisibility(View.GONE);
                        }
                        List<NewOfficeListBean.BodyBean> newOfficeList = null;
                        if (mUserAndOfficeListBeansArray != null && mUserAndOfficeListBeansArray.size() > 0) {
                            // Scans every map without breaking out, so if several maps hold the
                            // same id the last one wins.
                            for (int i = 0; i < mUserAndOfficeListBeansArray.size(); i++) {
                                Map<String, List<NewOfficeListBean.BodyBean>> stringListMap = mUserAndOfficeListBeansArray.get(i);
                                Set<String> strings = stringListMap.keySet();
                                for (String key : strings) {
                                    if (key.equals(datalistId)) {
                                        newOfficeList = stringListMap.get(datalistId);
                                    }
                                }
                            }
                        }
                        if (newOfficeList != null) {
                            sOfficeUserListAdapter.setNewData(newOfficeList);
                        } else {
                            String parent_id = data.get(position).getDataId() + "";
                            String deptName = data.get(position).getNameDesc();
                            Intent intent = new Intent(mContext, NewUserAndOfficeActivity.class);
                            intent.putExtra("parent_id", parent_id);
                            intent.putExtra("name", deptName);
                            startActivity(intent);
                        }
                        // Recursion wires the nested list; the handler receives the nested adapter
                        // and RecyclerView so its own lookups resolve inside the child list.
                        setAdapterOnClickListener(sOfficeUserListAdapter, recyclerView);
                    }
                }
            }
        });
    }

    private void getListData() {
        // The dialog is dismissed in onSuccess, onError and onFinish, so it closes on every
        // outcome.
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        String token = MangerConfig.getInstance().getToken();
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty nameDesc asks for the whole level rather than a filtered one; only the
            // search path fills it.
            jsonObject.put("nameDesc", "");
            jsonObject.put("deptId", parent_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<NewOfficeListBean>post("http://onlinemanager.example/api/mobile/addressBook/getAddressBookList")
                .tag(mContext)
                .headers("token", token)
                .upJson(jsonObject)
                .execute(new AbsCallback<NewOfficeListBean>() {
                    @Override
                    public void onSuccess(Response<NewOfficeListBean> response) {
                        DialogMaker.dismissProgressDialog();
                        NewOfficeListBean officeListBean = response.body();
                        if (officeListBean != null) {
                            list = officeListBean.getBody();
                            // An empty or missing body leaves the adapter showing whatever it had
                            // before.
                            if (list != null && list.size() > 0) {
                                newOfficeListAdapter.setNewData(list);
                            }
                        }
                    }

                    @Override
                    public NewOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String string = body.string();
                        Gson gson =new Gson();
                        NewOfficeListBean newOfficeListBean= gson.fromJson(string,NewOfficeListBean.class);
                        return newOfficeListBean;
                    }

                    @Override
                    public void onError(Response<NewOfficeListBean> response) {
                        DialogMaker.dismissProgressDialog();
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        DialogMaker.dismissProgressDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * Same request as getListData, but the result goes to the combined-list adapter instead.
     */
    private void getUserDataList() {
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        String token = MangerConfig.getInstance().getToken();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nameDesc", "");
            jsonObject.put("deptId", parent_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<NewOfficeListBean>post("http://onlinemanager.example/api/mobile/addressBook/getAddressBookList")
                .tag(mContext)
                .headers("token", token)
                .upJson(jsonObject)
                .execute(new AbsCallback<NewOfficeListBean>() {
                    @Override
                    public void onSuccess(Response<NewOfficeListBean> response) {
                        DialogMaker.dismissProgressDialog();
                        NewOfficeListBean officeListBean = response.body();
                        if (officeListBean != null) {
                            List<NewOfficeListBean.BodyBean> mBody = officeListBean.getBody();
                            // The shared list is emptied before checking the reply, so its
                            // contents always reflect this reply and never earlier data.
                            list.clear();
                            // The adapter is only re-pointed when the reply has rows; for an empty
                            // reply the list is cleared but setNewData is not called.
                            if (mBody != null && mBody.size() > 0) {
                                list.addAll(mBody);
                                officeUserListAdapter.setNewData(list);
                            }
                        }
                    }

                    @Override
                    public NewOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String string = body.string();
                        Gson gson =new Gson();
                        NewOfficeListBean newOfficeListBean= gson.fromJson(string,NewOfficeListBean.class);
                        return newOfficeListBean;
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
     * The searchText parameter shadows the field; the field is reached as
     * NewUserAndOfficeActivity.this.searchText in the callback.
     */
    private void getSearchUserList(String  deptId,String  searchText) {
        String token = MangerConfig.getInstance().getToken();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nameDesc", searchText);
            jsonObject.put("deptId", deptId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No progress dialog is shown for searches, so typing is never blocked by a modal dialog.
        OkGo.<NewOfficeListBean>post("http://onlinemanager.example/api/mobile/addressBook/getAddressBookList")
                .tag(mContext)
                .headers("token", token)
                .upJson(jsonObject)
                .execute(new AbsCallback<NewOfficeListBean>() {

                    @Override
                    public void onSuccess(Response<NewOfficeListBean> response) {
                        DialogMaker.dismissProgressDialog();
                        // Example: typing "ab" fires requests for "a" and then "ab"; if the "a"
                        // reply arrives last, it fails this check and is dropped.
                        if (!searchText.equals(NewUserAndOfficeActivity.this.searchText)) {
                            return;
                        }
                        NewOfficeListBean officeListBean = response.body();
                        if (officeListBean != null) {
                            List<NewOfficeListBean.BodyBean> mBody = officeListBean.getBody();
                            // Only cleared when a body was parsed; a null body keeps the current
                            // contents, which afterTextChanged already emptied.
                            seearchList.clear();
                            if (mBody != null) {
                                seearchList.addAll(mBody);
                            }
                        }
                        // Reassigned even when nothing changed, so the adapter always points at
                        // the shared search list.
                        officeSearchUserAdapter.setNewData(seearchList);
                    }

                    @Override
                    public NewOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String string = body.string();
                        Gson gson =new Gson();
                        NewOfficeListBean newOfficeListBean= gson.fromJson(string,NewOfficeListBean.class);
                        return newOfficeListBean;
                    }

                    @Override
                    public void onError(Response<NewOfficeListBean> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addpeople_delete_icon) {
            // Setting empty text fires afterTextChanged, which hides this icon and restores the
            // browse list.
            office_user_seach_input.setText("");
        } else if (id == R.id.layout_back) {
            // Closes only this level, returning to the previous screen.
            finish();
        } else if (id == R.id.layout_tv_right) {
            // Closes every screen registered through AppManager in one step, including parent
            // levels of this same class.
            AppManager.getInstance().finishAllActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so this screen leaves the AppManager registry it joined in
        // onCreate.
        AppManager.getInstance().finishActivity(this);
    }
}
