/*
 * Runs a contact picker that loads the top-level department list, lets the user search people and
 * departments, and gathers the chosen lower-cased account ids in mIdList, shown as a horizontal
 * header strip and counted on the confirm button. Tapping a department opens UserAndOfficeActivity
 * with request code 103, and the list it returns replaces the whole selection in onActivityResult.
 * On confirm, the code does one of three things. If a file path or text was passed in, it sends a
 * P2P message to each chosen account. Otherwise addmember decides: the list goes back to the
 * caller, or an advanced team is created, after which the team session opens and this screen and
 * up to two stored screens are finished. onCreate must parse inGrouped before initView, and
 * initView must run before initData, because each later step uses what the earlier one set up.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.avchatkit.teamavchat.holder.MyToast;
import com.netease.nim.avchatkit.teamavchat.holder.SeachFirmBean;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.AddHreadAdapter;
import com.netease.nim.uikit.business.team.adapter.OfiiceListAdapter;
import com.netease.nim.uikit.business.team.adapter.SeachFirmUserListAdapter;
import com.netease.nim.uikit.business.team.adapter.UserAndOfficeAdapter;
import com.netease.nim.uikit.business.team.bean.OfficeListBean;
import com.netease.nim.uikit.business.team.bean.UserAndOfficeListBean;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 类描述：首页通讯录列表
 */
public class WelcomeUserAndOfficeActivity extends UI implements View.OnClickListener {

    //********************************* 基本控件、变量 *******************************************


    private Context mContext;
    private TextView mLayoutBackText;
    private RelativeLayout mLayoutBack;
    private String account;
    /**
     * Partner account read from the "account1" extra. It is passed on to department sub-screens,
     * and in addmember mode 3 it is added to the new team's members.
     */
    private String account1;
    private String name;
    /**
     * Picks what the confirm button does: 0 creates a team from the selection, 1 and 2 return the
     * selection to the caller, and 3 creates a team that also includes account1. Defaults to 0
     * when the extra is missing.
     */
    private int addmember = 0;
    /**
     * Upper limit on how many accounts may be selected; 0, the default, means there is no limit.
     * The checkbox handler and select-all both read it, and it is passed to sub-screens.
     */
    private int count = 0;
    /**
     * Accounts parsed from the JSON list in the "inGrouped" extra. They are given to the search
     * adapter and sent back out as JSON to each sub-screen.
     */
    private List<String> inGroupedTeamMember;
    /**
     * Read from the intent and only passed on to UserAndOfficeActivity.
     */
    private String owner;
    private String action;
    private String type;
    /**
     * Path of the file to share. When this or content is non-empty, confirm sends messages instead
     * of picking members.
     */
    private String filePath = "";
    private String content = "";
    /**
     * Share mode flag, set in initData to true when filePath or content is non-empty.
     */
    private boolean fenxiang = false;
    /**
     * Message built inside the share loops. It is kept as a field, so every iteration of a loop
     * writes to the same reference.
     */
    private IMMessage message;

    //********************************* 第一页(无搜索状态) *******************************************
    private RelativeLayout mOfficeUserRlAddHread;
    private MaterialEditText mSerachEditText;
    private ImageView mDeleteIcon;
    private RecyclerView mAddHreadRv;
    private RecyclerView mUserAndOfficeRv;
    private TextView mLayoutRight;
    private TextView mLayoutRight2;
    /**
     * Top-level department list from the last successful load; it becomes the data of mAdapter.
     */
    private List<OfficeListBean.ObjBean.ListBean> mListBeans;
    private List<OfficeListBean.ObjBean.ListBean> mAddressListBeans;
    private OfiiceListAdapter mAdapter;
    private List<UserAndOfficeListBean.ObjBean> mUserAndOfficeListBeans;
    private UserAndOfficeAdapter mUserAndOfficeAdapter;
    private AddHreadAdapter mAddHreadAdapter;
    private ArrayList<String> mIdList;//选择人员id集合
    private List<Map<String, List<UserAndOfficeListBean.ObjBean>>> mUserAndOfficeListBeansArray;

    //********************************* 第二页(搜索状态) *******************************************
    private RecyclerView mSeachFirmUsetListRv;
    private SeachFirmUserListAdapter mSeachFirmUserListAdapter;
    private ScrollView mUserAndOfficeSvSeach;
    /**
     * Latest text in the search box. Search responses are compared against it so that only the one
     * for the current text is shown.
     */
    private String searchText;
    private List<SeachFirmBean.ObjBean.OfficeListNewBean> mSeachOfficeListNewBean;
    /**
     * Search result rows. People come first, then department entries wrapped as UserListBean, so a
     * single list feeds every row type in the search adapter.
     */
    private List<SeachFirmBean.ObjBean.UserListBean> mSeachUserListBean;
    /**
     * Grows by one map for each accepted search response. Each map is keyed by the deptid argument
     * and holds that response's row list.
     */
    private List<Map<String, List<SeachFirmBean.ObjBean.UserListBean>>> mSeachUserAndOfficeListBeansArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_and_office_activity);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        String stringExtra = bundle.getString("inGrouped", "");
        // Gson returns null for the empty default, so the list can be null when the extra is
        // missing. It must be parsed before initView because the search adapter's constructor
        // takes it.
        inGroupedTeamMember = new Gson().fromJson(stringExtra, new TypeToken<List<String>>() {
        }.getType());

        // initData writes to mLayoutRight and starts a request that fills mAdapter, so the views
        // and adapters must exist first.
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen leaves the current selection as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Code 103 is used by both department-opening paths. The sub-screen's list replaces
            // the selection rather than adding to it, because the current list was sent out as
            // "idList". Here the header strip is only shown, never hidden, even when the returned
            // list is empty.
            case 103:
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(RESULT_DATA);
                mIdList.clear();
                mIdList.addAll(stringArrayListExtra);
                mAddHreadAdapter.setNewData(mIdList);
                mLayoutRight.setText("确定(" + mIdList.size() + ")");
                if (mIdList.size() > 0) {
                    mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds the views and sets up their layout managers, creates the four adapters, and wires the
     * search box, the header strip, the department list and the search list to their handlers.
     */
    private void initView() {
        mLayoutBackText = (TextView) findViewById(R.id.layout_back_text);
        mLayoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);

        mUserAndOfficeSvSeach = (ScrollView) findViewById(R.id.user_and_office_sv_seach);
        /*********** 第一页(无搜索状态) ******************************/
        //搜索布局
        mOfficeUserRlAddHread = (RelativeLayout) findViewById(R.id.office_user_add_hread_rl);
        mSerachEditText = (MaterialEditText) findViewById(R.id.office_user_seach_input);
        mDeleteIcon = (ImageView) findViewById(R.id.addpeople_delete_icon);
        mDeleteIcon.setVisibility(View.GONE);
        // Clearing the text fires afterTextChanged with empty text, which switches back from the
        // search list to the department list.
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSerachEditText.setText("");
            }
        });
        mLayoutRight = (TextView) findViewById(R.id.layout_tv_right);
        mLayoutRight2 = (TextView) findViewById(R.id.layout_tv_right2);
        // The label of this button is also the state of select-all: onClick checks whether it
        // reads "全选" (select all) or "取消全选" (deselect all).
        mLayoutRight2.setText("全选");
        mLayoutRight.setOnClickListener(this);
        mLayoutRight2.setOnClickListener(this);
        //选择的联系人集合
        mAddHreadRv = (RecyclerView) findViewById(R.id.office_user_add_hread_rv);
        LinearLayoutManager addHreadLayoutManager = new LinearLayoutManager(this);
        addHreadLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//横向
        mAddHreadRv.setLayoutManager(addHreadLayoutManager);
        //部门选人员
        mUserAndOfficeRv = (RecyclerView) findViewById(R.id.user_and_office_rv_list);
        LinearLayoutManager officeLayoutManager = new LinearLayoutManager(this);
        officeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//纵向向
        mUserAndOfficeRv.setLayoutManager(officeLayoutManager);

        /*********** 第二页(搜索状态) ******************************/
        //搜索出来的部门、人员群
        mSeachFirmUsetListRv = (RecyclerView) findViewById(R.id.user_list_rv);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(this);
        searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//纵向向
        mSeachFirmUsetListRv.setLayoutManager(searchLayoutManager);

        /******************* 初始化适配器+点击事件 ********************/
        mAddHreadAdapter = new AddHreadAdapter();
        mUserAndOfficeAdapter = new UserAndOfficeAdapter(this);
        mSeachFirmUserListAdapter = new SeachFirmUserListAdapter(this, inGroupedTeamMember);
        mAddHreadRv.setAdapter(mAddHreadAdapter);
        mAdapter = new OfiiceListAdapter(this);
        mUserAndOfficeRv.setAdapter(mAdapter);
        mSeachFirmUsetListRv.setAdapter(mSeachFirmUserListAdapter);
        // The same handler covers the three clickable child views of search rows.
        setOnSerchOfficeAndUserItemClick(mSeachFirmUserListAdapter, mSeachFirmUsetListRv);

        //搜索
        mSerachEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the field rather than from s, and it is stored in
                // searchText before the request is sent, so the staleness check in the response
                // compares against this value.
                searchText = mSerachEditText.getText().toString();
                if (!TextUtils.isEmpty(searchText)) {
                    mDeleteIcon.setVisibility(View.VISIBLE);
                    // Every keystroke sends a new search request. Responses can arrive out of
                    // order; only the one for the current text fills the list. The deptid
                    // argument is ignored inside the request, which always sends "10000".
                    requestOfficeAndUserData(searchText, "10000", mSeachFirmUserListAdapter);
                    mUserAndOfficeRv.setVisibility(View.GONE);
                    mUserAndOfficeSvSeach.setVisibility(View.VISIBLE);

                } else {
                    // Empty text brings back the department list, drops the search rows and hides
                    // select-all. Its label is reset so the next search starts in the "select all"
                    // state. The selection itself stays as it is.
                    mDeleteIcon.setVisibility(View.GONE);
                    mUserAndOfficeRv.setVisibility(View.VISIBLE);
                    mUserAndOfficeSvSeach.setVisibility(View.GONE);
                    mSeachFirmUserListAdapter.setNewData(null);
                    mLayoutRight2.setVisibility(View.GONE);
                    mLayoutRight2.setText("全选");
                }
            }
        });
        //选择的联系人点击事件-跳转人员信息
        mAddHreadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Opens the profile of the tapped selected account. isTeam is 0 when that account
                // is the logged-in user and 1 for anyone else.
                if (id == R.id.user_add_hread) {
                    Intent intent = new Intent(mContext, PeopleInfoActivity.class);
                    String account = (String) adapter.getData().get(position);
                    if (!TextUtils.isEmpty(account)) {
                        if (account.equals(NimUIKitImpl.getAccount())) {
                            intent.putExtra("isTeam", 0);//登录用户
                        } else {
                            intent.putExtra("isTeam", 1);//其他用户
                        }
                        intent.putExtra("account", account);
                        startActivity(intent);
                    }

                }
            }
        });
        //部门选人员点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Opens the sub-screen for the tapped department. It passes the lower-cased
                // department id, the current selection, the limit and the other context, and waits
                // on request 103 for the updated selection.
                if (id == R.id.item_office_list_ll_root) {
                    List<OfficeListBean.ObjBean.ListBean> addressBook = mAdapter.getData();
                    if (addressBook == null || addressBook.size() <= 0) {
                        return;
                    }
                    String account = addressBook.get(position).getId().toLowerCase();
                    String name = addressBook.get(position).getName();
                    Intent intent = new Intent(WelcomeUserAndOfficeActivity.this, UserAndOfficeActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("account1", account1);
                    intent.putExtra("name", name);
                    intent.putExtra("addmember", 1);
                    intent.putExtra("owner", owner);
                    intent.putExtra("idList", mIdList);
                    intent.putExtra("count", count);
                    intent.putExtra("inGrouped", new Gson().toJson(inGroupedTeamMember));
                    startActivityForResult(intent, 103);
                }
            }
        });
    }

    /**
     * 搜索人员、部门点击事件
     *
     * @param seachFirmUserListAdapter
     * @param seachFirmUsetListRv
     */
    private void setOnSerchOfficeAndUserItemClick(final SeachFirmUserListAdapter seachFirmUserListAdapter, final RecyclerView seachFirmUsetListRv) {
        seachFirmUserListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.item_office_list_rl_root) {
                    List<SeachFirmBean.ObjBean.UserListBean> addressBook = adapter.getData();
                    if (addressBook == null || addressBook.size() <= 0) {
                        return;
                    }
                    String account = addressBook.get(position).getId().toLowerCase();
                    String tlmarkid = addressBook.get(position).getTlmarkid();
                    Intent intent = new Intent(mContext, PeopleInfoActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("tlmarkid", tlmarkid);
                    intent.putExtra("isTeam", 1);
                    startActivity(intent);
                } else if (id == R.id.item_user_list_rl_root) {
                    List<SeachFirmBean.ObjBean.UserListBean> addressBook = adapter.getData();
                    if (addressBook == null || addressBook.size() <= 0) {
                        return;
                    }
                    // Department rows come from wrapping in requestOfficeAndUserData, so the id
                    // and name are read from the wrapped bean and not from the row itself.
                    String account = addressBook.get(position).getBean().getId().toLowerCase();
                    String name = addressBook.get(position).getBean().getName();
                    Intent intent = new Intent(mContext, UserAndOfficeActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("name", name);
                    intent.putExtra("addmember", 1);
                    intent.putExtra("owner", owner);
                    intent.putExtra("idList", mIdList);
                    intent.putExtra("count", count);
                    intent.putExtra("inGrouped", new Gson().toJson(inGroupedTeamMember));
                    startActivityForResult(intent, 103);

                } else if (id == R.id.item_office_list_cb) {
                    // By the time this runs, the click has already flipped the checkbox, so
                    // isChecked() gives the state the user just chose.
                    CheckBox cb = (CheckBox) adapter.getViewByPosition(seachFirmUsetListRv, position, R.id.item_office_list_cb);
                    List<SeachFirmBean.ObjBean.UserListBean> addressBook = adapter.getData();
                    if (addressBook == null || addressBook.size() <= 0) {
                        return;
                    }
                    String account = addressBook.get(position).getId().toLowerCase();
                    addressBook.get(position).getTlusername();
                    if (cb.isChecked()) {//选中
                        cb.setChecked(true);
                        addressBook.get(position).setChecked(true);
                        // With no limit, the account is added unless it is empty or already
                        // selected; duplicates are never stored.
                        if (count == 0) {
                            if (!TextUtils.isEmpty(account)) {
                                if (!mIdList.contains(account)) {
                                    mIdList.add(account);
                                    mAddHreadAdapter.setNewData(mIdList);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(account)) {
                                if (!mIdList.contains(account)) {
                                    // When the limit is reached, for example count 9 with 9
                                    // already chosen, a toast is shown and the box is unchecked.
                                    // Then the method returns before the header, confirm and
                                    // select-all labels are refreshed. The toast wording differs
                                    // for limits of 9 and 30.
                                    if (mIdList.size() >= count) {
                                        if (count == 9) {
                                            MyToast.show(mContext, "群视频最多可选" + count + "人");
                                        } else if (count == 30) {
                                            MyToast.show(mContext, "群语音最多可选" + count + "人");
                                        } else {
                                            MyToast.show(mContext, "最多可选" + count + "人");
                                        }

                                        cb.setChecked(false);
                                        return;
                                    } else {
                                        mIdList.add(account);
                                        mAddHreadAdapter.setNewData(mIdList);
                                    }
                                }

                            }
                        }

                    } else {
                        // Unchecking removes the account from the selection if it was there. The
                        // strip is refreshed either way.
                        cb.setChecked(false);
                        addressBook.get(position).setChecked(false);
                        if (!TextUtils.isEmpty(account)) {
                            if (mIdList.contains(account)) {
                                mIdList.indexOf(account);
                                mIdList.remove(account);
                            }
                        }
                        mAddHreadAdapter.setNewData(mIdList);
                    }
                    if (mIdList.size() > 0) {
                        mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
                    } else {
                        mOfficeUserRlAddHread.setVisibility(View.GONE);
                    }
                    mLayoutRight.setText("确定(" + mIdList.size() + ")");
                    // The select-all label follows the selection size. With no limit, 5 results
                    // with 5 selected show "取消全选"; with count 9, the label flips only when exactly
                    // 9 are selected.
                    if (count == 0) {
                        if (mIdList.size() != addressBook.size()) {
                            mLayoutRight2.setText("全选");
                        } else {
                            mLayoutRight2.setText("取消全选");
                        }
                    } else {
                        if (mIdList.size() != count) {
                            mLayoutRight2.setText("全选");
                        } else {
                            mLayoutRight2.setText("取消全选");
                        }
                    }
                    // The adapter gets the live selection so that rebuilt rows draw their
                    // checkboxes from it.
                    seachFirmUserListAdapter.setIdList(mIdList);
                    seachFirmUserListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //********************************* 请求服务器数据 *******************************************
    private void initData() {

        mIdList = new ArrayList<>();
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        account1 = intent.getStringExtra("account1");
        name = intent.getStringExtra("name");
        addmember = intent.getIntExtra("addmember", 0);
        count = intent.getIntExtra("count", 0);
        owner = intent.getStringExtra("owner");
        mUserAndOfficeListBeansArray = new ArrayList<>();
        mSeachUserAndOfficeListBeansArray = new ArrayList<>();
        requestUserData();
        mLayoutRight.setText("确定(0)");
        filePath = intent.getStringExtra("filePath");//分享需要的图片、视频、文档、或者其他文件路径
        content = intent.getStringExtra("content");//分享需要的文本

        // TextUtils.isEmpty treats null as empty, so share mode is off only when neither a file
        // path nor text was given.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(content)) {
            fenxiang = false;//不是分享逻辑
        } else {
            fenxiang = true;//是分享逻辑
        }

    }

    /**
     * 请求最外层部门列表
     */
    private void requestUserData() {
        Log.e("加载通讯录", "WelocmeUserAndOfficeActivity");

        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        OkGo.<OfficeListBean>post("http://im.example/chat-IM/tl/api/getframeworkbyid")
                .tag(this)
                .params("tlDepartmentid", "10000")
                .execute(new AbsCallback<OfficeListBean>() {

                    @Override
                    public void onSuccess(Response<OfficeListBean> response) {
                        DialogMaker.dismissProgressDialog();
                        // A null body or one without obj is ignored before getList() is read.
                        OfficeListBean listBean = response.body();
                        if (listBean == null || listBean.getObj() == null) {
                            return;
                        }
                        mListBeans = listBean.getObj().getList();
                        // The list is shown only when the server reports success and returns at
                        // least one entry. An empty list leaves the adapter as it was.
                        if (listBean.isSuccess()) {
                            if (mListBeans != null && mListBeans.size() > 0) {
                                mAdapter.setNewData(mListBeans);
                            }
                        }
                    }

                    @Override
                    public OfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) {
                            return null;
                        }

                        okhttp3.ResponseBody body = response.body();
                        if (null == body) {
                            return null;
                        }
                        String str = body.string();
                        Log.d("OfficeListBean:", str);
                        Gson gson = new Gson();
                        return gson.fromJson(str, OfficeListBean.class);
                    }

                    @Override
                    public void onError(Response<OfficeListBean> response) {
                        DialogMaker.dismissProgressDialog();
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish also closes the dialog, so it closes even on paths where
                        // neither onSuccess nor onError closed it.
                        DialogMaker.dismissProgressDialog();
                        super.onFinish();
                    }
                });
    }

    /**
     * 页面点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.layout_tv_right2) {//全选
            // Select-all acts only on the search result rows; with no rows it changes nothing, but
            // the UI below is still refreshed.
            List<SeachFirmBean.ObjBean.UserListBean> addressBook = mSeachFirmUserListAdapter.getData();
            if (addressBook != null && addressBook.size() > 0) {
                if (mLayoutRight2.getText().toString().equals("全选")) {
                    // With no limit, every result row is marked checked, and every non-empty id
                    // not yet selected is added.
                    if (count == 0) {
                        mLayoutRight2.setText("取消全选");
                        for (int j = 0; j < addressBook.size(); j++) {
                            if (addressBook != null && addressBook.size() > 0) {
                                String account = addressBook.get(j).getId().toLowerCase();
                                addressBook.get(j).getTlusername();
                                addressBook.get(j).setChecked(true);
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        mIdList.add(account);
                                        addressBook.get(j).setChecked(true);
                                    }
                                }
                            }
                        }
                    } else {
                        // With a limit, the loop visits at most the first count rows and stops
                        // adding once the selection holds count ids. For example, with count 9, 20
                        // results and nothing selected, the first 9 ids are added.
                        mLayoutRight2.setText("取消全选");
                        for (int j = 0; j < count && j < addressBook.size(); j++) {
                            if (addressBook != null) {
                                String account = addressBook.get(j).getId().toLowerCase();
                                addressBook.get(j).getTlusername();
                                addressBook.get(j).setChecked(true);

                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        if (mIdList.size() < count) {
                                            mIdList.add(account);
                                        }
                                        addressBook.get(j).setChecked(true);
                                    }

                                }
                            }
                        }
                    }
                } else {
                    // Deselect empties the whole selection, including accounts picked on
                    // sub-screens, and unchecks every result row.
                    mLayoutRight2.setText("全选");
                    mIdList.clear();
                    for (int j = 0; j < addressBook.size(); j++) {
                        if (addressBook != null && addressBook.size() > 0) {
                            addressBook.get(j).setChecked(false);
                        }
                    }
                }
            }
            // Both branches end here so that the strip, the search checkboxes and the confirm
            // count all show the same list.
            if (mIdList.size() > 0) {
                mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
            } else {
                mOfficeUserRlAddHread.setVisibility(View.GONE);
            }
            mSeachFirmUserListAdapter.setIdList(mIdList);
            mAddHreadAdapter.setNewData(mIdList);
            mSeachFirmUserListAdapter.notifyDataSetChanged();
            mLayoutRight.setText("确定(" + mIdList.size() + ")");
        } else if (id == R.id.layout_tv_right) {//确定

            if (fenxiang) {//分享
                if (mIdList != null && mIdList.size() > 0) {

                    // A file path takes precedence over text; when both are set, only the file is
                    // sent.
                    if (!TextUtils.isEmpty(filePath)) {//传文件
                        File mFile = new File(filePath);
                        // The extension is the text after the last dot, lower-cased. A name with
                        // no dot yields the whole name, because lastIndexOf gives -1 and the
                        // substring starts at 0.
                        String substring = mFile.getName().substring(mFile.getName().lastIndexOf(".") + 1, mFile.getName().length()).toLowerCase(Locale.getDefault());
                        addmember = 1;
                        if (mIdList != null && mIdList.size() > 0) {
                            for (int i = 0; i < mIdList.size(); i++) {
                                // The extension decides the message type: these video extensions
                                // give a video message, the image extensions below give an image
                                // message, and anything else gives a file message. Each recipient
                                // id is lower-cased and trimmed, and each gets its own P2P
                                // message.
                                if (substring.equals("3gp") || substring.equals("mp4") || substring.equals("mpeg")
                                        || substring.equals("avi") || substring.equals("wmv") || substring.equals("mov")
                                        || substring.equals("rmvb") || substring.equals("m4v") || substring.equals("fli")
                                        || substring.equals("3gpp") || substring.equals("mpg") || substring.equals("asf")
                                        || substring.equals("asx") || substring.equals("vob") || substring.equals("qt")
                                        || substring.equals("lsf") || substring.equals("lsx") || substring.equals("mng")
                                        || substring.equals("dv") || substring.equals("movie") || substring.equals("dif")
                                        || substring.equals("dl") || substring.equals("mpe")) {//视频

                                    MediaPlayer mp = this.getVideoMediaPlayer(mFile);
                                    // When no player could be made for the file, duration, height
                                    // and width go out as 0.
                                    long duration = mp == null ? 0 : mp.getDuration();
                                    int height = mp == null ? 0 : mp.getVideoHeight();
                                    int width = mp == null ? 0 : mp.getVideoWidth();
                                    //发送消息
                                    message = MessageBuilder.createVideoMessage(mIdList.get(i).toLowerCase().trim(), SessionTypeEnum.P2P, mFile, duration, width, height, mFile.getName());

                                } else if (substring.equals("jpg") || substring.equals("gif") || substring.equals("png")
                                        || substring.equals("jpeg") || substring.equals("bmp")) {//图片
                                    //发送消息
                                    message = MessageBuilder.createImageMessage(mIdList.get(i).toLowerCase().trim(), SessionTypeEnum.P2P, mFile, mFile.getName());
                                } else {
                                    //发送消息
                                    message = MessageBuilder.createFileMessage(mIdList.get(i).toLowerCase().trim(), SessionTypeEnum.P2P, mFile, mFile.getName());
                                }
                                if (message != null) {
                                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                                }
                            }
                        }
                        // The success toast is shown as soon as the sends are handed to the
                        // message service. The caller gets RESULT_OK with an empty intent.
                        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, new Intent());
                        finish();
                        return;
                    } else {//传文本
                        // Each chosen account gets a text message with the same content.
                        if (mIdList != null && mIdList.size() > 0) {
                            for (int i = 0; i < mIdList.size(); i++) {
                                //发送消息
                                if (!TextUtils.isEmpty(content)) {
                                    message = MessageBuilder.createTextMessage(mIdList.get(i).toLowerCase().trim(), SessionTypeEnum.P2P, content);
                                }
                                if (message != null) {
                                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                                }
                            }
                        }
                        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, new Intent());
                        finish();
                        return;
                    }
                } else {
                    Toast.makeText(mContext, "请至少选择一个人", Toast.LENGTH_SHORT).show();
                }


            } else {//选择人

                // Without share data, addmember decides the outcome. An empty selection only shows
                // a toast.
                if (mIdList != null && mIdList.size() > 0) {
                    if (addmember == 0) {
                        // Asks for a team name. An empty name falls back to "群聊". The team
                        // contains only the selected accounts.
                        new MaterialDialog.Builder(mContext)
                                .title("创建群聊")
                                .widgetColor(Color.BLUE)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .negativeColor(Color.parseColor("#BDBDBD"))
                                .positiveColor(Color.parseColor("#4798D9"))
                                .positiveText("确定")
                                .negativeText("取消")
                                .input("请输入群名称", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        Log.i("qwe", "输入的是：" + input);
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        String groupName = dialog.getInputEditText().getText().toString();
                                        if (!TextUtils.isEmpty(groupName)) {
                                            createAdvancedTeam(groupName, "");
                                        } else {
                                            createAdvancedTeam("群聊", "");
                                        }
                                    }
                                })
                                .show();
                    } else if (addmember == 1) {
                        // Modes 1 and 2 act the same: the selection goes back to the caller under
                        // RESULT_DATA, and the screen finishes.
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(RESULT_DATA, mIdList);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (addmember == 2) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(RESULT_DATA, mIdList);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (addmember == 3) {
                        // Same dialog as mode 0, but account1 is passed, so it joins the new team
                        // as well.
                        new MaterialDialog.Builder(mContext)
                                .title("创建群聊")
                                .widgetColor(Color.BLUE)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .negativeColor(Color.parseColor("#BDBDBD"))
                                .positiveColor(Color.parseColor("#4798D9"))
                                .positiveText("确定")
                                .negativeText("取消")
                                .input("请输入群名称", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        Log.i("qwe", "输入的是：" + input);
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        String groupName = dialog.getInputEditText().getText().toString();
                                        if (!TextUtils.isEmpty(groupName)) {
                                            createAdvancedTeam(groupName, account1);
                                        } else {
                                            createAdvancedTeam("群聊", account1);
                                        }
                                    }
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(mContext, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();

                }
            }

        }
    }


    /**
     * Used only to fill in the member-limit message when team creation fails with code 801.
     */
    private static final int DEFAULT_TEAM_CAPACITY = 200;

    /**
     * Adds account1 to mIdList when it is non-empty and missing, so the selection itself changes.
     * It then asks the team service to create an advanced team with the given name, invite mode
     * NoAuth and the fixed text "欢迎进入". The progress dialog shown first is closed in every
     * callback.
     */
    public void createAdvancedTeam(String teamName, String account1) {
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        if (!TextUtils.isEmpty(account1)) {
            if (!mIdList.contains(account1)) {
                mIdList.add(account1);
            }
        }
        TeamTypeEnum type = TeamTypeEnum.Advanced;
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
        fields.put(TeamFieldEnum.Name, teamName);
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        NIMClient.getService(TeamService.class).createTeam(fields, type, "欢迎进入", mIdList)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        // onCreateSuccess runs before the dialog is closed; it posts delayed work
                        // and returns straight away.
                        Log.i("batterymanager", "create team success, team id =" + result.getTeam().getId() + ", now begin to update property...");
                        onCreateSuccess(mContext, result);
                        DialogMaker.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int code) {
                        // Turns the failure code into a toast. For example, 801 gives the
                        // member-limit text formatted with 200, 806 the team-count text, and any
                        // other code the generic text with ", code=" and the number added.
                        String toastContent = "";
                        if (code == 801) { // 创建群失败，群成员数量超过上限
                            toastContent = mContext.getString(R.string.over_team_member_capacity, DEFAULT_TEAM_CAPACITY);
                        } else if (code == 806) { // 创建群失败，创建的群数量超过上限
                            toastContent = mContext.getString(R.string.over_team_capacity);
                        } else {
                            toastContent = mContext.getString(R.string.create_team_failed) + ", code=" + code;
                        }
                        Toast.makeText(mContext, toastContent, Toast.LENGTH_SHORT).show();
                        DialogMaker.dismissProgressDialog();
                        Log.e("batterymanager", "create team error: " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                    }
                });
    }

    /**
     * After a team is created, it reports the result, saves a local tip message in the new team
     * session and posts a group-icon update. It then opens the team session after a short delay
     * and finishes this screen and the stored screens. A null result or team stops it after
     * logging.
     */
    public void onCreateSuccess(Context context, CreateTeamResult result) {
        if (result == null) {
            Log.e("batterymanager", "onCreateSuccess exception: team is null");
            return;
        }

        Team team = result.getTeam();
        if (team == null) {
            Log.e("batterymanager", "onCreateSuccess exception: team is null");
            return;
        }

        Log.i("batterymanager", "create and update team success");
        ArrayList<String> accounts = result.getFailedInviteAccounts();

        // 若在创建群组的同时选择了某些联系人，但由于群容量达到上限，未邀请成功的群提示。
        if (accounts == null || accounts.isEmpty()) {
            Toast.makeText(mContext, R.string.create_team_success, Toast.LENGTH_SHORT).show();
        } else {
            TeamHelper.onMemberTeamNumOverrun(accounts, context);
        }
        // The tip message is only stored locally, not sent. Its unread count is turned off, and it
        // is marked as success so it shows as delivered.
        Map<String, Object> tipExtension = new HashMap<>(1);
        tipExtension.put("content", "成功创建高级群");
        IMMessage message = MessageBuilder.createTipMessage(team.getId(), SessionTypeEnum.Team);
        message.setRemoteExtension(tipExtension);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);

        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);


        /** 更改服务器的群头像，需要群ID(团队ID)，创建者id(群主ID) */
        String tid = team.getId();
        String accid = team.getCreator();

        // Posts the new team id and its creator to the group-icon endpoint. The response is
        // ignored.
        OkGo.<String>post("http://im.example/chat-IM/tl/api/updategroupicon")
                .tag(context)
                .params("tid", tid)
                .params("accid", accid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
        // The session is opened on the main looper after 20 ms. mActivity and both stored screens
        // are finished then, so the picker chain closes behind the new chat.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NimUIKit.startTeamSession(context, tid);
                mActivity.finish();
                if (fromActivity1 != null) {
                    fromActivity1.finish();
                }
                if (fromActivity2 != null) {
                    fromActivity2.finish();
                }
            }
        }, 20);
    }

    /**
     * Screens set by setFromActivity, finished after a team is created. They stay set until
     * setFromActivity is called again.
     */
    private static Activity fromActivity1;
    private static Activity fromActivity2;

    public static void setFromActivity(Activity activity1, Activity activity2) {
        fromActivity1 = activity1;
        fromActivity2 = activity2;
    }

    /**
     * Extra key for the selected account list, used both when this screen returns a list and when
     * it reads a sub-screen's result.
     */
    public final static String RESULT_DATA = "RESULT_DATA";

    /**
     * 搜索人员和部门
     */
    private void requestOfficeAndUserData(String str, final String deptid, final SeachFirmUserListAdapter seachFirmUserListAdapter) {

        OkGo.<SeachFirmBean>post("http://im.example/chat-IM/tl/api/searchList")
                .tag(this)
                .params("str", str)
                .params("deptid", "10000")
                .execute(new AbsCallback<SeachFirmBean>() {

                    @Override
                    public void onSuccess(Response<SeachFirmBean> response) {

                        // body() is null when convertResponse returned null; such a response, one
                        // without obj, or one for an earlier search text, is ignored.
                        SeachFirmBean rspdata = response.body();
                        if (rspdata == null || rspdata.getObj() == null || !str.equals(searchText)) {
                            return;
                        }
                        mSeachOfficeListNewBean = rspdata.getObj().getOfficeListNew();
                        mSeachUserListBean = rspdata.getObj().getUserList();

                        // If the server does not report success, the rows, the select-all button
                        // and the history stay unchanged.
                        if (rspdata.isSuccess()) {
                            if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {
                                // Each person row gets a placeholder bean tagged "0" so the
                                // adapter can tell it apart from a department row.
                                for (int i = 0; i < mSeachUserListBean.size(); i++) {
                                    SeachFirmBean.ObjBean.OfficeListNewBean bean = new SeachFirmBean.ObjBean.OfficeListNewBean();
                                    bean.setTag("0");
                                    mSeachUserListBean.get(i).setBean(bean);
                                }
                            }
                            if (mSeachOfficeListNewBean != null && mSeachOfficeListNewBean.size() > 0) {
                                // Each department is wrapped in a new row whose bean is the
                                // department, tagged "1", and added after the people. For example,
                                // 2 people and 1 department give 3 rows, with the department last.
                                for (int i = 0; i < mSeachOfficeListNewBean.size(); i++) {
                                    SeachFirmBean.ObjBean.UserListBean userbean = new SeachFirmBean.ObjBean.UserListBean();
                                    SeachFirmBean.ObjBean.OfficeListNewBean bean = mSeachOfficeListNewBean.get(i);
                                    bean.setTag("1");
                                    userbean.setBean(bean);
                                    if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {
                                        mSeachUserListBean.add(userbean);
                                    } else {
                                        mSeachUserListBean = new ArrayList<>();
                                        mSeachUserListBean.add(userbean);

                                    }

                                }
                            }

                            seachFirmUserListAdapter.setNewData(mSeachUserListBean);
                            //判断复选框是否展示
                            if (seachFirmUserListAdapter.getItemCount() > 0) {
                                mLayoutRight2.setVisibility(View.VISIBLE);
                            } else {
                                mLayoutRight2.setVisibility(View.GONE);
                            }
                            Map<String, List<SeachFirmBean.ObjBean.UserListBean>> mapSearch = new HashMap<>();
                            mapSearch.put(deptid, mSeachUserListBean);
                            mSeachUserAndOfficeListBeansArray.add(mapSearch);
                        }
                    }

                    @Override
                    public SeachFirmBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null) {
                            return null;
                        }
                        okhttp3.ResponseBody body = response.body();
                        if (null == body) {
                            return null;
                        }
                        String str = body.string();
                        Log.d("OfficeListBean:", str);
                        Gson gson = new Gson();
                        SeachFirmBean info = gson.fromJson(str, SeachFirmBean.class);
                        return info;
                    }

                    @Override
                    public void onError(Response<SeachFirmBean> response) {
                        super.onError(response);
                    }
                });
    }


    /**
     * Returns a player for the video file so its duration and size can be read. MediaPlayer.create
     * returns null when the file cannot be opened, and any exception also gives null; the caller
     * then uses zeros.
     */
    private MediaPlayer getVideoMediaPlayer(File mFile) {
        try {
            return MediaPlayer.create(this, Uri.fromFile(mFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
