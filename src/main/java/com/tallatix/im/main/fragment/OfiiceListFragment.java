/*
 * Shows a department list for choosing contacts, and creates an advanced team chat from people
 * ticked in the search results. On start the fragment reads extras from the host activity's intent
 * and loads the department list through a static request that fills a static adapter. When that
 * list stays empty, a load-error overlay appears and retries when tapped. Each edit in the search
 * box posts the new key, drops replies for stale keys, and shows matching people followed by
 * matching departments in a second list. Ticking people fills two parallel lists of accounts and
 * names; the confirm button turns them into a team, then saves a local tip message, requests a
 * group icon and opens the session.
 */
package com.tallatix.im.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.avchatkit.teamavchat.holder.SeachFirmBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.activity.PeopleInfoActivity;
import com.netease.nim.uikit.business.team.activity.UserAndOfficeActivity;
import com.netease.nim.uikit.business.team.adapter.AddHreadAdapter;
import com.netease.nim.uikit.business.team.adapter.OfiiceListAdapter;
import com.netease.nim.uikit.business.team.adapter.SeachFirmUserListAdapter;
import com.netease.nim.uikit.business.team.adapter.UserAndOfficeAdapter;
import com.netease.nim.uikit.business.team.bean.OfficeListBean;
import com.netease.nim.uikit.business.team.bean.UserAndOfficeListBean;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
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
import com.tallatix.im.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Registered as click listener for the confirm text and the back layout, but onClick only reacts
 * to the confirm id.
 */
public class OfiiceListFragment extends Fragment implements View.OnClickListener {

    /**
     * Only used to fill the member-capacity message when team creation fails with code 801.
     */
    private static final int DEFAULT_TEAM_CAPACITY = 200;
    private TextView mLayoutBackText;

    private ImageView mDeleteIcon;
    private RelativeLayout mLayoutBack;
    private RecyclerView mAddHreadRv;
    private String account;
    private String name;
    private String owner;
    /**
     * Static, like mAdapter, mListBeans and mContext, because the static requestUserData and
     * updateList can only reach static fields; they hold whatever the most recent
     * onActivityCreated assigned.
     */
    private static RelativeLayout loadEeeor;
    private static OfiiceListAdapter mAdapter;
    private RecyclerView mUserAndOfficeRv;
    private List<UserAndOfficeListBean.ObjBean> mUserAndOfficeListBeans;
    /**
     * Created in initData, but nothing shown here reads or fills it.
     */
    private List<Map<String, List<UserAndOfficeListBean.ObjBean>>> mUserAndOfficeListBeansArray;
    /**
     * Each successful search appends one single-entry map from the department id to the merged
     * result list, so it grows by one per accepted reply.
     */
    private List<Map<String, List<SeachFirmBean.ObjBean.UserListBean>>> mSeachUserAndOfficeListBeansArray;
    private AddHreadAdapter mAddHreadAdapter;
    private UserAndOfficeAdapter mUserAndOfficeAdapter;
    private MaterialEditText mSerachEditText;
    private String searchKey;
    /**
     * 存储获取的全部数据
     */
    private static List<OfficeListBean.ObjBean.ListBean> mListBeans;
    /**
     * Lower-cased accounts of ticked people, kept index-aligned with mName; both feed
     * createAdvancedTeam.
     */
    private ArrayList<String> mIdList;
    /**
     * Display names parallel to mIdList: the name at index i belongs to the account at index i.
     */
    private List<String> mName;
    private SeachFirmUserListAdapter mSeachFirmUserListAdapter;
    private List<OfficeListBean.ObjBean.ListBean> mAddressListBeans;
    private RecyclerView mSeachFirmUsetListRv;
    private ScrollView mUserAndOfficeSvSeach;
    //为0时点击确定创建群聊
    private int addmember = 0;
    private List<SeachFirmBean.ObjBean.OfficeListNewBean> mSeachOfficeListNewBean;
    private List<SeachFirmBean.ObjBean.UserListBean> mSeachUserListBean;
    private RelativeLayout office_user_seach_sousuo;
    private TextView office_user_comit;
    private RelativeLayout mOfficeUserRlAddHread;
    private RelativeLayout office_user_rl_tltle;
    private static Context mContext;
    public static final String RESULT_DATA = "RESULT_DATA";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_and_office_activity, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // findViews must run before initData, because initData writes to the title text and the
        // confirm button that findViews looks up.
        super.onActivityCreated(savedInstanceState);
        mContext = getContext();
        findViews();
        initData();
    }

    /*
     * 初始化控件
     */
    private void findViews() {
        mLayoutBackText = (TextView) getView().findViewById(com.netease.nim.uikit.R.id.layout_back_text);
        office_user_seach_sousuo = (RelativeLayout) getView().findViewById(com.netease.nim.uikit.R.id.office_user_seach_sousuo);
        // The search bar and the title row both start hidden in this fragment.
        office_user_seach_sousuo.setVisibility(View.GONE);
        office_user_comit = (TextView) getView().findViewById(com.netease.nim.uikit.R.id.office_user_comit);
        office_user_comit.setOnClickListener(this);
        office_user_rl_tltle = (RelativeLayout) getView().findViewById(com.netease.nim.uikit.R.id.office_user_rl_tltle);
        office_user_rl_tltle.setVisibility(View.GONE);
        mLayoutBack = (RelativeLayout) getView().findViewById(com.netease.nim.uikit.R.id.layout_back);
        mLayoutBack.setOnClickListener(this);
        mUserAndOfficeSvSeach = (ScrollView) getView().findViewById(com.netease.nim.uikit.R.id.user_and_office_sv_seach);
        mOfficeUserRlAddHread = (RelativeLayout) getView().findViewById(com.netease.nim.uikit.R.id.office_user_add_hread_rl);
        mSerachEditText = (MaterialEditText) getView().findViewById(com.netease.nim.uikit.R.id.office_user_seach_input);
        mDeleteIcon = (ImageView) getView().findViewById(com.netease.nim.uikit.R.id.addpeople_delete_icon);
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty key, which switches back
                // to the department list.
                mSerachEditText.setText("");
            }
        });
        mAddHreadRv = (RecyclerView) getView().findViewById(com.netease.nim.uikit.R.id.office_user_add_hread_rv);
        LinearLayoutManager headLinearLayoutManager = new LinearLayoutManager(mContext);
        headLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAddHreadRv.setLayoutManager(headLinearLayoutManager);
        mUserAndOfficeRv = (RecyclerView) getView().findViewById(com.netease.nim.uikit.R.id.user_and_office_rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mUserAndOfficeRv.setLayoutManager(linearLayoutManager);

        loadEeeor = (RelativeLayout) getView().findViewById(com.netease.nim.uikit.R.id.load_error);
        loadEeeor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the load with the same fixed department id that initData uses.
                OfiiceListFragment.requestUserData("10000");
            }
        });

        mSeachFirmUsetListRv = (RecyclerView) getView().findViewById(com.netease.nim.uikit.R.id.user_list_rv);
        LinearLayoutManager linearLayoutManagerSearch = new LinearLayoutManager(mContext);
        linearLayoutManagerSearch.setOrientation(LinearLayoutManager.VERTICAL);
        mSeachFirmUsetListRv.setLayoutManager(linearLayoutManagerSearch);
        mAddHreadAdapter = new AddHreadAdapter();
        mUserAndOfficeAdapter = new UserAndOfficeAdapter(mContext);
        mSeachFirmUserListAdapter = new SeachFirmUserListAdapter(mContext);
        mAddHreadRv.setAdapter(mAddHreadAdapter);
        // Assigned to a static field so the static requestUserData callback can fill it with rows.
        mAdapter = new OfiiceListAdapter(mContext);
        mUserAndOfficeRv.setAdapter(mAdapter);

        mSeachFirmUsetListRv.setAdapter(mSeachFirmUserListAdapter);
        // Search rows are wired separately because they mix people and departments and carry
        // checkboxes.
        setOnSerchOfficeAndUserItemClick(mSeachFirmUserListAdapter, mSeachFirmUsetListRv);
        mSerachEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored in a field so a late search reply can be compared against the current key
                // and ignored if it no longer matches.
                searchKey = mSerachEditText.getText().toString();
                // A non-empty key sends a request on every edit and swaps the department list for
                // the search scroll view; an empty key sends nothing and swaps back.
                if (!TextUtils.isEmpty(searchKey)) {
                    mDeleteIcon.setVisibility(View.VISIBLE);
                    requestOfficeAndUserData(searchKey, "10000", mSeachFirmUserListAdapter);
                    mUserAndOfficeRv.setVisibility(View.GONE);
                    mUserAndOfficeSvSeach.setVisibility(View.VISIBLE);
                } else {
                    mDeleteIcon.setVisibility(View.GONE);
                    mUserAndOfficeRv.setVisibility(View.VISIBLE);
                    mUserAndOfficeSvSeach.setVisibility(View.GONE);
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                if (viewId == com.netease.nim.uikit.R.id.item_office_list_ll_root) {
                    List<OfficeListBean.ObjBean.ListBean> data = mAdapter.getData();
                    // Guards against a click arriving while the adapter has no rows.
                    if (data != null && data.size() > 0) {
                        String accountUper = data.get(position).getId();
                        // The id is lower-cased before being used as the account, the same as in
                        // the search handlers.
                        String account = accountUper.toLowerCase();
                        String name = data.get(position).getName();
                        Intent in = new Intent(mContext, UserAndOfficeActivity.class);
                        in.putExtra("account", account);
                        in.putExtra("name", name);
                        in.putExtra("addmember", addmember);
                        in.putExtra("owner", owner);
                        // Opens the selected department with request code 103, passing the
                        // addmember mode and owner from this fragment's intent.
                        startActivityForResult(in, 103);
                    }
                }
            }
        });
    }

    /**
     * Routes clicks inside search rows by view id: a person's row opens their profile, a
     * department row opens that department, and the checkbox toggles selection.
     */
    private void setOnSerchOfficeAndUserItemClick(SeachFirmUserListAdapter mSeachFirmUserListAdapter, RecyclerView mSeachFirmUsetListRv) {

        mSeachFirmUserListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                if (viewId == com.netease.nim.uikit.R.id.item_office_list_rl_root) {
                    List<SeachFirmBean.ObjBean.UserListBean> data = adapter.getData();
                    if (data != null && data.size() > 0) {
                        String accountUper = data.get(position).getId();
                        String account = accountUper.toLowerCase();
                        String tlmarkid = data.get(position).getTlmarkid();
                        Intent in = new Intent(mContext, PeopleInfoActivity.class);
                        in.putExtra("account", account);
                        in.putExtra("tlmarkid", tlmarkid);
                        in.putExtra("isTeam", 1);
                        startActivity(in);
                    }
                } else if (viewId == com.netease.nim.uikit.R.id.item_user_list_rl_root) {
                    List<SeachFirmBean.ObjBean.UserListBean> data = adapter.getData();
                    if (data != null && data.size() > 0) {
                        // Department rows are wrapper entries whose data lives in the attached
                        // bean, which is why id and name come from getBean() here.
                        String deptId = data.get(position).getBean().getId();
                        String account = deptId.toLowerCase();
                        String name = data.get(position).getBean().getName();
                        Intent in = new Intent(mContext, UserAndOfficeActivity.class);
                        in.putExtra("account", account);
                        in.putExtra("name", name);
                        in.putExtra("addmember", addmember);
                        in.putExtra("owner", owner);
                        startActivityForResult(in, 103);
                    }
                } else if (viewId == com.netease.nim.uikit.R.id.item_office_list_cb) {
                    // The checkbox's state is read after the click has already toggled it, so
                    // isChecked() is the new selection state.
                    CheckBox cb = (CheckBox) adapter.getViewByPosition(mSeachFirmUsetListRv, position, com.netease.nim.uikit.R.id.item_office_list_cb);
                    List<SeachFirmBean.ObjBean.UserListBean> data = adapter.getData();
                    if (data != null && data.size() > 0) {
                        String id = data.get(position).getId();
                        String account = id.toLowerCase();
                        String name = data.get(position).getTlusername();
                        if (cb.isChecked()) {
                            cb.setChecked(true);
                            data.get(position).setChecked(true);

                            // Duplicates and empty accounts are skipped, keeping each account at
                            // most once in mIdList.
                            if (!TextUtils.isEmpty(account) && !mIdList.contains(account)) {
                                mIdList.add(account);
                                mName.add(name);
                                mAddHreadAdapter.setNewData(mIdList);
                            }
                        } else {
                            cb.setChecked(false);
                            data.get(position).setChecked(false);
                            if (!TextUtils.isEmpty(account) && mIdList.contains(account)) {
                                // The index is taken before removal so the name at the same
                                // position is dropped too. With accounts [a1, b2] and names [N1,
                                // N2], unticking a1 gives index 0, leaving [b2] and [N2].
                                int index = mIdList.indexOf(account);
                                mName.remove(index);
                                mIdList.remove(account);
                            }
                            mAddHreadAdapter.setNewData(mIdList);
                        }
                        // The strip of selected heads is shown only while at least one person is
                        // selected.
                        if (mIdList.size() > 0) {
                            mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
                        } else
                            mOfficeUserRlAddHread.setVisibility(View.GONE);
                        // The confirm label carries the current selection count, e.g. 确定(2) after
                        // two ticks.
                        office_user_comit.setText("确定(" + mIdList.size() + ")");
                    }
                }
            }
        });
    }


    /**
     * The str parameter is captured by the callback so each reply can be matched against the key
     * it was sent for.
     */
    private void requestOfficeAndUserData(String str, String tlDepartmentId, SeachFirmUserListAdapter mSeachFirmUserListAdapter) {
        OkGo.<SeachFirmBean>post("http://im.example/im-app/tl/api/searchList")
                .tag(this)
                .params("str", str)
                .params("deptid", "10000")
                .execute(new AbsCallback<SeachFirmBean>() {
                    @Override
                    public void onSuccess(Response<SeachFirmBean> response) {
                        SeachFirmBean mUserAndOfficeListBean = response.body();
                        // Drops empty replies and any reply whose key differs from the current
                        // text, so an older, slower request cannot overwrite newer results.
                        if (mUserAndOfficeListBean == null || mUserAndOfficeListBean.getObj() == null || !str.equals(searchKey)) {
                            return;
                        }
                        mSeachOfficeListNewBean = mUserAndOfficeListBean.getObj().getOfficeListNew();
                        mSeachUserListBean = mUserAndOfficeListBean.getObj().getUserList();
                        if (mUserAndOfficeListBean.isSuccess()) {
                            // Each person gets an empty bean tagged "0"; department entries below
                            // get their real bean tagged "1". The tag separates the two kinds in
                            // the merged list.
                            if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {
                                for (int i = 0; i < mSeachUserListBean.size(); i++) {
                                    SeachFirmBean.ObjBean.OfficeListNewBean bean = new SeachFirmBean.ObjBean.OfficeListNewBean();
                                    bean.setTag("0");
                                    mSeachUserListBean.get(i).setBean(bean);
                                }
                            }
                            // Departments are wrapped in new UserListBean entries and appended
                            // after the people, so the list shows people first. With 2 people and
                            // 3 departments, the list holds 5 rows: the 2 people, then the 3
                            // departments.
                            if (mSeachOfficeListNewBean != null && mSeachOfficeListNewBean.size() > 0) {
                                for (int i = 0; i < mSeachOfficeListNewBean.size(); i++) {

                                    SeachFirmBean.ObjBean.UserListBean mUserListBean = new SeachFirmBean.ObjBean.UserListBean();
                                    SeachFirmBean.ObjBean.OfficeListNewBean mOfficeListNewBean = mSeachOfficeListNewBean.get(i);
                                    mOfficeListNewBean.setTag("1");

                                    mUserListBean.setBean(mOfficeListNewBean);
                                    // If there were no people, a new list is created so the
                                    // departments still have somewhere to go.
                                    if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {
                                        mSeachUserListBean.add(mUserListBean);
                                    } else {
                                        mSeachUserListBean = new ArrayList<>();
                                        mSeachUserListBean.add(mUserListBean);
                                    }
                                }
                            }
                            // With neither people nor departments, an empty list is passed on,
                            // which clears earlier results from the adapter.
                            if (mSeachUserListBean == null) {
                                mSeachUserListBean = new ArrayList<>();
                            }
                            // Resets the checked display flag on every row before the list goes to
                            // the adapter.
                            for (int i = 0; i < mSeachUserListBean.size(); i++) {
                                mSeachUserListBean.get(i).setShowChecked(false);
                            }
                            // Only runs when isSuccess() is true; an unsuccessful reply leaves the
                            // previous results on screen.
                            mSeachFirmUserListAdapter.setNewData(mSeachUserListBean);

                            Map<String, List<SeachFirmBean.ObjBean.UserListBean>> mUserdMap = new HashMap<>();
                            mUserdMap.put(tlDepartmentId, mSeachUserListBean);
                            mSeachUserAndOfficeListBeansArray.add(mUserdMap);
                        }
                    }

                    @Override
                    public SeachFirmBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null)
                            return null;
                        ResponseBody body = response.body();
                        if (body == null)
                            return null;
                        String s = body.string();
                        Log.d("OfficeListBean:", s);
                        Gson gson = new Gson();
                        SeachFirmBean mOfficeListBean = gson.fromJson(s, SeachFirmBean.class);
                        return mOfficeListBean;
                    }

                    @Override
                    public void onError(Response<SeachFirmBean> response) {
                        super.onError(response);
                    }
                });
    }

    /*
     * 初始化数据
     */
    public void initData() {
        // Fresh selection lists on each initData call, so a recreated view starts with nothing
        // selected.
        mIdList = new ArrayList<String>();
        mName = new ArrayList<String>();
        Intent intent = getActivity().getIntent();
        account = intent.getStringExtra("account");
        name = intent.getStringExtra("name");
        // Defaults to 0 when the extra is missing, which is the mode in which confirm creates a
        // team.
        addmember = intent.getIntExtra("addmember", 0);
        owner = intent.getStringExtra("owner");
        mUserAndOfficeListBeansArray = new ArrayList<Map<String, List<UserAndOfficeListBean.ObjBean>>>();
        mSeachUserAndOfficeListBeansArray = new ArrayList<Map<String, List<SeachFirmBean.ObjBean.UserListBean>>>();
        mLayoutBackText.setText(name);
        // The same fixed id is sent here and by the retry overlay.
        requestUserData("10000");
        office_user_comit.setText("确定(" + 0 + ")");
    }

    /**
     * Loads the department list. A non-empty list replaces the adapter data. Every outcome,
     * whether success, empty reply or network error, ends in updateList so the error overlay
     * matches what is shown.
     */
    private static void requestUserData(String tlDepartmentId) {
        Log.e("加载通讯录", "WOfiiceListFragment");
        OkGo.<OfficeListBean>post("http://im.example/im-app/tl/api/getframeworkbyid")
                .tag(mContext)
                .params("tlDepartmentid", tlDepartmentId)
                .execute(new AbsCallback<OfficeListBean>() {
                    @Override
                    public void onSuccess(Response<OfficeListBean> response) {
                        OfficeListBean mOfficeListBean = response.body();
                        // A missing body or object still goes through updateList, so a first load
                        // that fails shows the retry overlay.
                        if (mOfficeListBean == null || mOfficeListBean.getObj() == null) {
                            updateList();
                            return;
                        }
                        mListBeans = mOfficeListBean.getObj().getList();
                        if (mOfficeListBean.isSuccess()) {
                            // Empty or unsuccessful replies keep the rows already shown instead of
                            // clearing them.
                            if (mListBeans != null && mListBeans.size() > 0) {
                                mAdapter.setNewData(mListBeans);
                            }
                        }
                        updateList();
                    }

                    @Override
                    public OfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        if (response == null)
                            return null;
                        ResponseBody body = response.body();
                        if (body == null)
                            return null;
                        String s = body.string();
                        Log.d("OfficeListBean:", s);
                        Gson gson = new Gson();
                        OfficeListBean mOfficeListBean = gson.fromJson(s, OfficeListBean.class);
                        return mOfficeListBean;
                    }

                    @Override
                    public void onError(Response<OfficeListBean> response) {
                        super.onError(response);
                        // Without this call a network error would leave the overlay hidden over an
                        // empty list.
                        updateList();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.office_user_comit) {
            // With nothing selected, the user gets a toast and no request is sent.
            if (mIdList == null || mIdList.size() <= 0) {
                Toast.makeText(mContext, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            } else {
                // A non-zero addmember makes confirm do nothing in this fragment.
                if (addmember == 0) {
                    createAdvancedTeam();
                }
            }
        }
    }

    /**
     * Builds the team name by joining the selected names with "、", prefixing the owner when one
     * was passed. Names N1, N2 with owner O give "O、N1、N2"; without an owner, "N1、N2".
     */
    public void createAdvancedTeam() {
        String teamName = "";
        for (int i = 0; i < mName.size(); i++) {
            if (i < mName.size() - 1) {
                teamName += mName.get(i) + "、";
            } else
                teamName += mName.get(i);
        }
        //根据选中成员名和owner参数，创建群组名
        if (!TextUtils.isEmpty(owner)) {
            teamName = owner + "、" + teamName;
        }

        TeamTypeEnum teamType = TeamTypeEnum.Advanced; // 群类型
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, teamName);
        // Invitees join without having to approve; the selected accounts in mIdList are passed as
        // the initial members.
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        NIMClient.getService(TeamService.class).createTeam(fields, teamType, "欢迎进入", mIdList).setCallback(
                new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        Log.i("batterymanager", "create team success, team id =" + result.getTeam().getId() + ", now begin to update property...");
                        // Passes the static context, which onCreateSuccess uses for toasts, the
                        // HTTP tag, the handler looper and opening the session.
                        onCreateSuccess(mContext ,result);
                    }

                    @Override
                    public void onFailed(int code) {
                        String tip;
                        // Code 801 shows the member-capacity message filled with
                        // DEFAULT_TEAM_CAPACITY, 806 shows the team-capacity message, and any
                        // other code shows the generic failure text with the code appended.
                        if (code == 801) {
                            tip = mContext.getString(com.netease.nim.uikit.R.string.over_team_member_capacity, DEFAULT_TEAM_CAPACITY);
                        } else if (code == 806) {
                            tip = mContext.getString(com.netease.nim.uikit.R.string.over_team_capacity);
                        } else {
                            tip = mContext.getString(com.netease.nim.uikit.R.string.create_team_failed) + ", code=" + code;
                        }
                        Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
                        Log.e("batterymanager", tip);
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                }
        );
    }

    /**
     * Runs after the SDK reports the team as created. Its steps run in order: a result toast, a
     * local tip message, a group icon request, and a delayed jump into the team session. A null
     * result or team logs and returns before any of them.
     */
    public void onCreateSuccess(Context context, final CreateTeamResult result) {

        if (result == null) {
            Log.e("batterymanager", "onCreateSuccess exception: team is null");
            return;
        }

        final Team team = result.getTeam();
        if (team == null) {
            Log.e("batterymanager", "onCreateSuccess exception: team is null");
            return;
        }

        Log.i("batterymanager", "create and update team success");
        // 显示邀请失败的账号
        ArrayList<String> failedAccounts = result.getFailedInviteAccounts();
        // If some invitees failed, TeamHelper reports them instead of the success toast.
        if (failedAccounts == null || failedAccounts.isEmpty()) {
            Toast.makeText(mContext, com.netease.nim.uikit.R.string.create_team_success, Toast.LENGTH_SHORT).show();
        } else {
            TeamHelper.onMemberTeamNumOverrun(failedAccounts, context);
        }
        Map<String, Object> content = new HashMap<>(1);
        content.put("content", "成功创建高级群");
        // The tip message is only saved locally with status success. It is not counted as unread,
        // so the new chat does not open with a badge.
        IMMessage message = MessageBuilder.createTipMessage(team.getId(), SessionTypeEnum.Team);
        message.setRemoteExtension(content);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);
        // The second argument asks the SDK to notify listeners, so an open session list can pick
        // up the stored tip.
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
        /*
         *创建群之后调用群生成图标
         */
        String tid = result.getTeam().getId();
        //创建者账号
        String accid = result.getTeam().getCreator();

        // Sends the new team id and the creator's account to the server; the reply is ignored.
        OkGo.<String>post("http://im.example/im-app/tl/api/updategroupicon")
                .tag(context)
                .params("tid", tid)
                .params("accid", accid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });

        /*
         * 延迟进入群聊会话
         */
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Opens the new team's chat 20 ms after the handler is posted.
                NimUIKit.startTeamSession(context, team.getId());
            }
        }, 20);
    }

    /**
     * With directAdd the contact is added at once and then given the passed name as alias;
     * otherwise a verification request carrying content is sent and nothing follows on success.
     */
    private void doAddFriend(String content, final boolean directAdd, final String account, final String name) {
        VerifyType verifyType = directAdd ? VerifyType.DIRECT_ADD : VerifyType.VERIFY_REQUEST;
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, verifyType, content)).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

                // Only direct adds set the alias; after it succeeds, the keyboard is hidden.
                if (VerifyType.DIRECT_ADD == verifyType) {
                    //备注名
                    Map<FriendFieldEnum, Object> value = new HashMap<>();
                    value.put(FriendFieldEnum.ALIAS, name);
                    NIMClient.getService(FriendService.class).updateFriendFields(account, value).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            showKeyboard(false);
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
                }
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Showing the keyboard works without a focused view by forcing a toggle; hiding needs the
     * focused view's window token, so with no focus it does nothing.
     */
    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getActivity().getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getActivity().getCurrentFocus(), 0);
            }
        } else {
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Shows the load-error overlay when the adapter has no rows and hides it otherwise. Before
     * findViews has set mAdapter the call does nothing.
     */
    public static void updateList() {
        if (mAdapter != null) {
            loadEeeor.setVisibility(mAdapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
        }
    }
}
