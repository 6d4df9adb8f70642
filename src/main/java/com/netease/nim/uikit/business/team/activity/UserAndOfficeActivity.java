/*
 * Lets the user pick contacts from a directory tree of people and offices, or from a keyword
 * search, and then either creates an NIM advanced team with them or hands the picked accounts back
 * to the caller. The root list comes from requestUserData, which can chain into requestOfficeData
 * to append sub-office rows; search goes through requestOfficeAndUserData. Tapping an office row
 * nests a fresh adapter inside that row, loads it from a per-office cache or the network, and
 * wires it with the same click handler, so every depth behaves alike. The lowercase account ids of
 * all ticked people live in one shared list, mIdList, which feeds the header strip, the confirm
 * button count, each adapter's tick state and the final team or result. The intent extra addmember
 * decides what the confirm button does.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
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
import com.netease.nim.avchatkit.teamavchat.holder.MyToast;
import com.netease.nim.avchatkit.teamavchat.holder.SeachFirmBean;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.AddHreadAdapter;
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
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Implements View.OnClickListener so the back button, the confirm button and the select-all button
 * all route through the single onClick below.
 */
public class UserAndOfficeActivity extends UI implements View.OnClickListener {


    /**
     * Used only to fill in the message shown when team creation fails with code 801.
     */
    private static final int DEFAULT_TEAM_CAPACITY = 200;
    /**
     * Holds the department list from the latest successful requestOfficeData response, before each
     * entry is wrapped and appended as an office row.
     */
    private List<OfficeListBean.ObjBean.ListBean> mAddressListBeans;
    //查询公司部门和人员封装信息
    private List<SeachFirmBean.ObjBean.OfficeListNewBean> mSeachOfficeListNewBean;
    /**
     * Merged search result for the latest accepted response: the person rows first, then one
     * wrapper row per office appended at 1123. Select-all in search mode walks this list.
     */
    private List<SeachFirmBean.ObjBean.UserListBean> mSeachUserListBean;
    /**
     * Gets the same list reference as mSeachUserListBean at 1106; when the response has no user
     * list it stays null while mSeachUserListBean gets a new list at 1125.
     */
    private List<SeachFirmBean.ObjBean.UserListBean> mSeachUserListBean2;
    private List<UserAndOfficeListBean.ObjBean> mUserAndOfficeListBeans;//人员和部门实体集合
    /**
     * Assigned the same list reference as mUserAndOfficeListBeans at 585, so office rows appended
     * through that field also show up here.
     */
    private List<UserAndOfficeListBean.ObjBean> mUserAndOfficeListBeans2;//人员和部门实体集合
    private RelativeLayout mLayoutBack;
    private RecyclerView mUserAndOfficeRv;
    private UserAndOfficeAdapter mUserAndOfficeAdapter;//人员和部门适配器
    /**
     * Horizontal strip of the currently picked accounts, shown inside mOfficeUserRlAddHread.
     */
    private RecyclerView mAddHreadRv;
    /**
     * Its data is set to mIdList itself each time the selection changes, so each item is an
     * account string.
     */
    private AddHreadAdapter mAddHreadAdapter;
    private TextView mLayoutBackText;
    /**
     * Set by setOnOfficeAndUserItemClick, so it always points at the most recently wired tree
     * list, which may be a nested one.
     */
    private RecyclerView mRecyclerView2;
    /**
     * Latest tree adapter wired by setOnOfficeAndUserItemClick; select-all refreshes it together
     * with the root adapter.
     */
    private UserAndOfficeAdapter mUserAndOfficeAdapter2;
    /**
     * Container of the search result list; onClick checks its visibility to decide whether
     * select-all acts on search rows or on tree rows.
     */
    private ScrollView mUserAndOfficeSvSeach;

    /**
     * 已添加的
     **/
    private RelativeLayout mOfficeUserRlAddHread;

    /**
     * Read from the "owner" intent extra in initData.
     */
    private String owner = "";
    /**
     * Root office id from the intent; it seeds the first requestUserData call and is the deptid
     * for top-level searches.
     */
    private String account;
    /**
     * Extra member added to the team only when addmember is 3.
     */
    private String account1;
    /**
     * Shown as the title text in initData.
     */
    private String name;
    /**
     * Latest search text; requestOfficeAndUserData compares it with the text a response was made
     * for and drops responses for older text.
     */
    private String str;
    private MaterialEditText mSerachEditText;
    private ImageView mDeleteIcon;
    private TextView layout_tv_right2;

    /**
     * Confirm mode from the intent: 0 creates a team from the picks, 1 and 2 return the picks as
     * the activity result, 3 creates a team that also includes account1; any other value does
     * nothing on confirm.
     */
    private int addmember = 0;
    private TextView mLayoutRight;
    private RecyclerView mSeachFirmUsetListRv;
    private RecyclerView mSeachFirmUsetListRv2;
    /**
     * Root adapter of the search result list.
     */
    private SeachFirmUserListAdapter mSeachFirmUserListAdapter;
    /**
     * Most recently wired search adapter, root or nested, set in setOnSerchOfficeAndUserItemClick.
     */
    private SeachFirmUserListAdapter mSeachFirmUserListAdapter2;
    /**
     * Cache of loaded tree levels: each entry is a one-key map from an office id to the rows
     * fetched for it, added at 668.
     */
    private List<Map<String, List<UserAndOfficeListBean.ObjBean>>> mUserAndOfficeListBeansArray;
    /**
     * Cache of search levels, one single-key map per accepted response, keyed by the deptid that
     * was searched.
     */
    private List<Map<String, List<SeachFirmBean.ObjBean.UserListBean>>> mSeachUserAndOfficeListBeansArray;
    /**
     * Key under which the picked account list goes back to the caller when addmember is 1 or 2.
     */
    public static final String RESULT_DATA = "RESULT_DATA";
    private Context mContext;

    /**
     * 已选的联系人id
     **/
    private ArrayList<String> mIdList;
    /**
     * Records the accounts ticked on the search side; its size is compared with the current search
     * level's row count to pick the select-all label.
     */
    private ArrayList<String> mIdList2;

    /**
     * Accounts parsed from the "inGrouped" JSON extra and handed to every adapter this activity
     * creates.
     */
    private List<String> inGroupedTeamMember;

    /**
     * Read from the "count" extra; zero or less means no limit. When a limit is hit, 9 and 30 each
     * pick their own toast text and any other value uses the generic text.
     */
    private int count = 0;//选中数量限制


    /**
     * Order matters: inGroupedTeamMember must be parsed before initView builds the adapters that
     * take it, and initView must run before initData, which fills those views and adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_and_office_activity);
        mContext = this;
        // Needs intent extras to be present; if "inGrouped" is absent the empty default reaches
        // Gson, which gives null for empty input.
        String in = getIntent().getExtras().getString("inGrouped", "");
        Gson gson = new Gson();
        inGroupedTeamMember = gson.fromJson(in, new TypeToken<List<String>>() {
        }.getType());
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Finds the views, sets up the three RecyclerViews and their adapters, and attaches the search
     * box watcher and the strip's avatar click handler.
     */
    private void initView() {
        mLayoutBackText = (TextView) findViewById(R.id.layout_back_text);
        layout_tv_right2 = (TextView) findViewById(R.id.layout_tv_right2);
        layout_tv_right2.setText("全选");
        layout_tv_right2.setOnClickListener(this);
        // The select-all button starts hidden; its label text "全选" is what onClick later compares
        // against to choose select or deselect.
        layout_tv_right2.setVisibility(View.GONE);
        mLayoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(this);

        mUserAndOfficeSvSeach = (ScrollView) findViewById(R.id.user_and_office_sv_seach);
        mOfficeUserRlAddHread = (RelativeLayout) findViewById(R.id.office_user_add_hread_rl);
        mSerachEditText = (MaterialEditText) findViewById(R.id.office_user_seach_input);
        mDeleteIcon = (ImageView) findViewById(R.id.addpeople_delete_icon);
        mDeleteIcon.setVisibility(View.GONE);
        // Clearing the text fires afterTextChanged with an empty string, which hides the search
        // results and shows the tree again.
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSerachEditText.setText("");
            }
        });
        mLayoutRight = (TextView) findViewById(R.id.layout_tv_right);
        mLayoutRight.setOnClickListener(this);
        mAddHreadRv = (RecyclerView) findViewById(R.id.office_user_add_hread_rv);
        // Horizontal layout so the picked avatars line up in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAddHreadRv.setLayoutManager(linearLayoutManager);

        mUserAndOfficeRv = (RecyclerView) findViewById(R.id.user_and_office_rv_list);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mUserAndOfficeRv.setLayoutManager(linearLayoutManager2);

        mSeachFirmUsetListRv = (RecyclerView) findViewById(R.id.user_list_rv);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(this);
        linearLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        mSeachFirmUsetListRv.setLayoutManager(linearLayoutManager3);

        mAddHreadAdapter = new AddHreadAdapter();
        mUserAndOfficeAdapter = new UserAndOfficeAdapter(this, inGroupedTeamMember);
        mSeachFirmUserListAdapter = new SeachFirmUserListAdapter(this, inGroupedTeamMember);
        mAddHreadRv.setAdapter(mAddHreadAdapter);
        mUserAndOfficeRv.setAdapter(mUserAndOfficeAdapter);
        mSeachFirmUsetListRv.setAdapter(mSeachFirmUserListAdapter);
        // Wires the root adapters through the shared handlers, which also records them as the
        // latest tree and search adapters.
        setOnOfficeAndUserItemClick(mUserAndOfficeAdapter, mUserAndOfficeRv);
        setOnSerchOfficeAndUserItemClick(mSeachFirmUserListAdapter, mSeachFirmUsetListRv);
        mSerachEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                str = mSerachEditText.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    mDeleteIcon.setVisibility(View.VISIBLE);
                    requestOfficeAndUserData(str, account, mSeachFirmUserListAdapter);
                    // The tree and the search results take turns: a non-empty query shows only the
                    // search container, an empty one shows only the tree.
                    mUserAndOfficeRv.setVisibility(View.GONE);
                    mUserAndOfficeSvSeach.setVisibility(View.VISIBLE);

                } else {
                    mDeleteIcon.setVisibility(View.GONE);
                    mUserAndOfficeRv.setVisibility(View.VISIBLE);
                    mUserAndOfficeSvSeach.setVisibility(View.GONE);
                }
            }
        });
        // Tapping an avatar in the strip opens that person's profile. isTeam is 0 for the
        // logged-in account and 1 for anyone else; empty entries are ignored.
        mAddHreadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (view.getId() == R.id.user_add_hread) {

                    Intent intent = new Intent(mContext, PeopleInfoActivity.class);
                    String account = (String) adapter.getData().get(position);

                    if (!TextUtils.isEmpty(account)) {
                        if (account.equals(NimUIKitImpl.getAccount())) {
                            intent.putExtra("isTeam", 0);
                        } else {
                            intent.putExtra("isTeam", 1);
                        }
                        intent.putExtra("account", account);
                        startActivity(intent);
                    }


                }


            }
        });

    }

    /**
     * 向搜索返回的公司或人了里面添加点击事件监听
     * @param mSeachFirmUserListAdapter1
     * @param mUserAndOfficeRv
     */
    private void setOnSerchOfficeAndUserItemClick(final SeachFirmUserListAdapter mSeachFirmUserListAdapter1, final RecyclerView mUserAndOfficeRv) {
        // Called again for each nested list a user expands, so these two fields end up pointing at
        // the most recently expanded search level, which select-all refreshes.
        mSeachFirmUsetListRv2 = mUserAndOfficeRv;
        mSeachFirmUserListAdapter2 = mSeachFirmUserListAdapter1;
        mSeachFirmUserListAdapter1.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {


                // Tapping the row body opens the profile; the id is lower-cased to match the form
                // stored in mIdList.
                if (view.getId() == R.id.item_office_list_rl_root) {
                    List<SeachFirmBean.ObjBean.UserListBean> objBeans2 = (List<SeachFirmBean.ObjBean.UserListBean>) adapter.getData();
                    if (objBeans2 != null && objBeans2.size() > 0) {
                        String account = objBeans2.get(position).getId().toLowerCase();
                        String tlmarkid = objBeans2.get(position).getTlmarkid();

                        Intent intent = new Intent(mContext, PeopleInfoActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("tlmarkid", tlmarkid);
                        intent.putExtra("isTeam", 1);
                        startActivity(intent);
                    }

                } else if (view.getId() == R.id.item_user_list_rl_root) {

                    // Expanding an office row builds a new nested adapter on every tap and
                    // attaches it to the RecyclerView inside that row, replacing any earlier one.
                    List<SeachFirmBean.ObjBean.UserListBean> objBeans = (List<SeachFirmBean.ObjBean.UserListBean>) adapter.getData();
                    if (objBeans != null && objBeans.size() > 0) {
                        SeachFirmUserListAdapter mUserAndOfficeAdapter1 = new SeachFirmUserListAdapter(mContext, inGroupedTeamMember);
                        RecyclerView mRecyclerView = (RecyclerView) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_office_list_rv_list);
                        LinearLayout mLinearLayout = (LinearLayout) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_office_list_rl_list);
                        ImageView jtImageView = (ImageView) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_user_list_iv_jt);

                        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext);
                        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(linearLayoutManager2);
                        mRecyclerView.setAdapter(mUserAndOfficeAdapter1);

                        // The office id comes from the bean attached to the row; office rows get
                        // theirs at 1121, from the search response.
                        String currentId = objBeans.get(position).getBean().getId();
                        // Toggles the nested area and swaps the arrow drawable: nim_xjt when
                        // opened, nim_yjt when closed.
                        if (mLinearLayout.getVisibility() == View.GONE) {

                            mLinearLayout.setVisibility(View.VISIBLE);
                            jtImageView.setImageResource(R.drawable.nim_xjt);
                        } else if (mLinearLayout.getVisibility() == View.VISIBLE) {
                            mLinearLayout.setVisibility(View.GONE);
                            jtImageView.setImageResource(R.drawable.nim_yjt);
                        }

                        List<SeachFirmBean.ObjBean.UserListBean> objBeans1 = null;
                        // objBeans1 is reassigned on each pass, so the value used below is the
                        // lookup for currentId in the last cached map.
                        if (mSeachUserAndOfficeListBeansArray != null && mSeachUserAndOfficeListBeansArray.size() > 0) {
                            for (int i = 0; i < mSeachUserAndOfficeListBeansArray.size(); i++) {
                                objBeans1 = mSeachUserAndOfficeListBeansArray.get(i).get(currentId);
                            }
                        }
                        // A cache hit fills the nested list at once; otherwise the current search
                        // text is re-run scoped to this office, and that response is cached under
                        // currentId at 1136.
                        if (objBeans1 != null) {
                            mUserAndOfficeAdapter1.setNewData(objBeans1);
                        } else {
                            requestOfficeAndUserData(str, currentId, mUserAndOfficeAdapter1);

                        }
                        // Recursion gives the nested adapter the same profile, expand and checkbox
                        // handling as its parent.
                        setOnSerchOfficeAndUserItemClick(mUserAndOfficeAdapter1, mRecyclerView);

                    }

                } else if (view.getId() == R.id.item_office_list_cb) {
                    // The click has already flipped the checkbox, so isChecked gives the state the
                    // user just chose.
                    CheckBox mCheckBox = (CheckBox) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_office_list_cb);

                    final List<SeachFirmBean.ObjBean.UserListBean> objBeans2 = (List<SeachFirmBean.ObjBean.UserListBean>) adapter.getData();

                    if (objBeans2 != null && objBeans2.size() > 0) {
                        String account = objBeans2.get(position).getId().toLowerCase();
                        if (mCheckBox.isChecked()) {
                            mCheckBox.setChecked(true);
                            objBeans2.get(position).setChecked(true);
                            // With no limit the account is simply added once; contains guards keep
                            // both id lists free of duplicates.
                            if (count <= 0) {
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        mIdList.add(account);
                                        mAddHreadAdapter.setNewData(mIdList);
                                    }
                                    if (!mIdList2.contains(account)) {
                                        mIdList2.add(account);
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        // With a limit, an account is added only while there is
                                        // room. For example, with count 9 and nine picks, a tenth
                                        // tick shows the 9-person toast and reverts both the
                                        // checkbox and the row's checked flag.
                                        if (mIdList.size() < count) {
                                            mIdList.add(account);
                                            mAddHreadAdapter.setNewData(mIdList);
                                        } else {
                                            if (count == 9) {
                                                MyToast.show(mContext, "群视频最多可选" + count + "人");
                                            } else if (count == 30) {
                                                MyToast.show(mContext, "群语音最多可选" + count + "人");
                                            } else {
                                                MyToast.show(mContext, "最多可选" + count + "人");
                                            }
                                            mCheckBox.setChecked(false);
                                            objBeans2.get(position).setChecked(false);
                                        }
                                    }
                                    // mIdList2 records the account even when the limit kept it out
                                    // of mIdList.
                                    if (!mIdList2.contains(account)) {
                                        mIdList2.add(account);
                                    }
                                }
                            }
                        } else {
                            // Unticking removes the account from both lists; because adds are
                            // deduplicated, one remove call drops it completely.
                            mCheckBox.setChecked(false);
                            objBeans2.get(position).setChecked(false);
                            if (!TextUtils.isEmpty(account)) {
                                if (mIdList.contains(account)) {
                                    mIdList.remove(account);
                                }
                                if (mIdList2.contains(account)) {
                                    mIdList2.remove(account);
                                }
                            }
                            mAddHreadAdapter.setNewData(mIdList);
                        }

                        if (mIdList.size() > 0) {
                            mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
                        } else {
                            mOfficeUserRlAddHread.setVisibility(View.GONE);
                        }
                        Log.e("mIdList2objBeans", "mIdList" + String.valueOf(mIdList2.size()) + "---objBeans" + String.valueOf(objBeans2.size()));
                        // Compares the search-side picks with this level's row count. For example,
                        // with 3 rows and 3 entries in mIdList2 the label becomes "取消全选",
                        // otherwise "全选".
                        if (mIdList2.size() == objBeans2.size()) {
                            layout_tv_right2.setText("取消全选");
                        } else {
                            layout_tv_right2.setText("全选");
                        }
                        // The confirm button shows the total picked count across all levels, for
                        // example 确定(4).
                        mLayoutRight.setText("确定(" + mIdList.size() + ")");
                        // Pushing mIdList back into the adapter and redrawing keeps every visible
                        // row's tick in step with the shared selection.
                        mSeachFirmUserListAdapter1.setIdList(mIdList);
                        mSeachFirmUserListAdapter1.notifyDataSetChanged();

                    }


                }
            }
        });

    }


    /**
     * 向人员列表里面添加点击监听
     *
     * @param mUserAndOfficeAdapter1
     * @param mUserAndOfficeRv
     */

    private void setOnOfficeAndUserItemClick(final UserAndOfficeAdapter mUserAndOfficeAdapter1, final RecyclerView mUserAndOfficeRv) {
        // Called again for each nested tree level, so these fields end up at the latest expanded
        // level, which select-all refreshes.
        mUserAndOfficeAdapter2 = mUserAndOfficeAdapter1;
        mRecyclerView2 = mUserAndOfficeRv;
        mUserAndOfficeAdapter1.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {


                // Opens the tapped person's profile with the lower-cased id and tlmarkid, always
                // with isTeam 1.
                if (view.getId() == R.id.item_office_list_rl_root) {
                    List<UserAndOfficeListBean.ObjBean> objBeans2 = (List<UserAndOfficeListBean.ObjBean>) adapter.getData();
                    if (objBeans2 != null && objBeans2.size() > 0) {
                        String account = objBeans2.get(position).getId().toLowerCase();
                        String tlmarkid = objBeans2.get(position).getTlmarkid();

                        Intent intent = new Intent(mContext, PeopleInfoActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("tlmarkid", tlmarkid);
                        intent.putExtra("isTeam", 1);
                        startActivity(intent);
                    }

                } else if (view.getId() == R.id.item_user_list_rl_root) {

                    // Expanding a tree office row creates a new nested adapter on every tap and
                    // installs it in the row's inner RecyclerView.
                    List<UserAndOfficeListBean.ObjBean> objBeans = (List<UserAndOfficeListBean.ObjBean>) adapter.getData();
                    if (objBeans != null && objBeans.size() > 0) {
                        UserAndOfficeAdapter mUserAndOfficeAdapter = new UserAndOfficeAdapter(mContext, inGroupedTeamMember);
                        RecyclerView mRecyclerView = (RecyclerView) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_office_list_rv_list);
                        LinearLayout mLinearLayout = (LinearLayout) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_office_list_rl_list);
                        ImageView jtImageView = (ImageView) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_user_list_iv_jt);

                        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext);
                        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(linearLayoutManager2);
                        mRecyclerView.setAdapter(mUserAndOfficeAdapter);

                        // The office id comes from the ListBean attached at 660; person rows carry
                        // an empty bean with tag "0".
                        String currentId = objBeans.get(position).getBean().getId();
                        if (mLinearLayout.getVisibility() == View.GONE) {
                            mLinearLayout.setVisibility(View.VISIBLE);
                            jtImageView.setImageResource(R.drawable.nim_xjt);
                        } else if (mLinearLayout.getVisibility() == View.VISIBLE) {
                            mLinearLayout.setVisibility(View.GONE);
                            jtImageView.setImageResource(R.drawable.nim_yjt);
                        }

                        List<UserAndOfficeListBean.ObjBean> objBeans1 = null;
                        // As on the search side, only the lookup in the last cached map decides
                        // whether the cache is used.
                        if (mUserAndOfficeListBeansArray != null && mUserAndOfficeListBeansArray.size() > 0) {
                            for (int i = 0; i < mUserAndOfficeListBeansArray.size(); i++) {
                                objBeans1 = mUserAndOfficeListBeansArray.get(i).get(currentId);
                            }
                        }
                        // On a cache hit the nested adapter gets the shared selection before its
                        // data, so ticks render right away; otherwise requestUserData loads people
                        // and then sub-offices for currentId.
                        if (objBeans1 != null) {
                            mUserAndOfficeAdapter.setIdList(mIdList);
                            mUserAndOfficeAdapter.setNewData(objBeans1);
                        } else {
                            requestUserData(currentId, mUserAndOfficeAdapter);

                        }
                        // Recursion wires the nested level with this same handler.
                        setOnOfficeAndUserItemClick(mUserAndOfficeAdapter, mRecyclerView);

                    }

                } else if (view.getId() == R.id.item_office_list_cb) {
                    // The checkbox state already reflects the user's tap when this branch runs.
                    CheckBox mCheckBox = (CheckBox) adapter.getViewByPosition(mUserAndOfficeRv, position, R.id.item_office_list_cb);

                    final List<UserAndOfficeListBean.ObjBean> objBeans2 = (List<UserAndOfficeListBean.ObjBean>) adapter.getData();

                    if (objBeans2 != null && objBeans2.size() > 0) {
                        String account = objBeans2.get(position).getId().toLowerCase();
                        objBeans2.get(position).getTlusername();
                        if (mCheckBox.isChecked()) {
                            mCheckBox.setChecked(true);
                            objBeans2.get(position).setChecked(true);
                            // Tree-side ticks update only mIdList; mIdList2 is kept by the search
                            // side alone.
                            if (count <= 0) {
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        mIdList.add(account);
                                        mAddHreadAdapter.setNewData(mIdList);
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        // Same limit rule as the search side: add only when
                                        // mIdList has fewer than count entries; otherwise toast by
                                        // count and untick the box.
                                        if (mIdList.size() < count) {
                                            mIdList.add(account);
                                            mAddHreadAdapter.setNewData(mIdList);
                                        } else {
                                            if (count == 9) {
                                                MyToast.show(mContext, "群视频最多可选" + count + "人");
                                            } else if (count == 30) {
                                                MyToast.show(mContext, "群语音最多可选" + count + "人");
                                            } else {
                                                MyToast.show(mContext, "最多可选" + count + "人");
                                            }
                                            mCheckBox.setChecked(false);
                                        }
                                    }
                                }
                            }
                        } else {
                            mCheckBox.setChecked(false);
                            objBeans2.get(position).setChecked(false);
                            if (!TextUtils.isEmpty(account)) {
                                if (mIdList.contains(account)) {
                                    mIdList.indexOf(account);
                                    mIdList.remove(account);
                                }

                            }
                            mAddHreadAdapter.setNewData(mIdList);
                        }
                        // The strip shows only while at least one account is picked.
                        if (mIdList.size() > 0) {
                            mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
                        } else {
                            mOfficeUserRlAddHread.setVisibility(View.GONE);
                        }
                        // The label compares the total selection with this level's row count, so
                        // picks made on other levels affect it.
                        if (mIdList.size() == objBeans2.size()) {
                            layout_tv_right2.setText("取消全选");
                        } else {
                            layout_tv_right2.setText("全选");
                        }
                        mLayoutRight.setText("确定(" + mIdList.size() + ")");
                        mUserAndOfficeAdapter1.setIdList(mIdList);
                        mUserAndOfficeAdapter1.notifyDataSetChanged();

                    }


                }
            }
        });

    }



    /**
     * Reads the launch options, seeds the selection, resets both caches and starts loading the
     * root level.
     */
    private void initData() {
        Intent in = getIntent();
        account = in.getStringExtra("account");
        account1 = in.getStringExtra("account1");
        name = in.getStringExtra("name");
        // Defaults to 0, which makes confirm create a team without an extra member.
        addmember = in.getIntExtra("addmember", 0);
        owner = in.getStringExtra("owner");
        count = in.getIntExtra("count", 0);//人员选中数量限制，count<=0可以不限制；
        mIdList2 = new ArrayList<>();
        // Preselected accounts passed in by the caller; when present they appear in the strip
        // straight away.
        mIdList = in.getStringArrayListExtra("idList");
        if (mIdList != null && mIdList.size() > 0) {
            mAddHreadAdapter.setNewData(mIdList);
            mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
        } else {
            // An absent or empty extra is replaced by a new list, so later contains, add and size
            // calls always have a list.
            mIdList = new ArrayList<>();
            mOfficeUserRlAddHread.setVisibility(View.GONE);
        }
        mUserAndOfficeListBeansArray = new ArrayList<>();
        mSeachUserAndOfficeListBeansArray = new ArrayList<>();
        mLayoutBackText.setText(name);
        // The "account" extra must be present, because trim is called on it; the trimmed value is
        // the root office id to load.
        requestUserData(account.trim(), mUserAndOfficeAdapter);
        mLayoutRight.setText("确定(" + mIdList.size() + ")");

    }



    /**
     * Loads the people of an office and prepares them as person rows. If the first person has an
     * officeid and the office is not "10000", it then fetches sub-offices for that officeid;
     * otherwise it shows the people alone. With no people, it fetches sub-offices of the office
     * itself, except for "10000".
     */
    private void requestUserData(final String account, final UserAndOfficeAdapter mUserAndOfficeAdapter) {


        // The dialog is dismissed in onSuccess, onError and onFinish, so it closes whichever way
        // the request ends.
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);

        OkGo.<UserAndOfficeListBean>post("http://im.example/im-api/api/getmydeptcustomers")
                .tag(this)
                .params("officeId", account)
                .execute(new com.lzy.okgo.callback.AbsCallback<UserAndOfficeListBean>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<UserAndOfficeListBean> response) {
                        UserAndOfficeListBean mUserAndOfficeListBean = response.body();
                        DialogMaker.dismissProgressDialog();
                        if (mUserAndOfficeListBean != null) {

                            // Stored in the shared field, which requestOfficeData appends to and
                            // select-all walks, so the latest response replaces what those methods
                            // see.
                            mUserAndOfficeListBeans = mUserAndOfficeListBean.getObj();
                            mUserAndOfficeListBeans2 = mUserAndOfficeListBean.getObj();
                            if (mUserAndOfficeListBeans != null && mUserAndOfficeListBeans.size() > 0) {
                                for (int i = 0; i < mUserAndOfficeListBeans.size(); i++) {
                                    OfficeListBean.ObjBean.ListBean listBean = new OfficeListBean.ObjBean.ListBean();
                                    // Tag "0" marks person rows; office rows get "1" at 659 and
                                    // 1120.
                                    listBean.setTag("0");
                                    mUserAndOfficeListBeans.get(i).setBean(listBean);
                                }

                                // The sub-office lookup uses the first person's officeid, not the
                                // account argument.
                                if (!TextUtils.isEmpty(mUserAndOfficeListBeans.get(0).getOfficeid()) && !account.equals("10000")) {
                                    requestOfficeData(mUserAndOfficeListBeans.get(0).getOfficeid(), mUserAndOfficeAdapter);
                                } else {
                                    // The adapter gets the selection before the data so existing
                                    // picks show as ticked.
                                    mUserAndOfficeAdapter.setIdList(mIdList);
                                    mUserAndOfficeAdapter.setNewData(mUserAndOfficeListBeans);
                                }
                            } else if (!account.equals("10000")) {
                                // Makes sure there is a list for requestOfficeData's success path,
                                // which needs it non-null before appending office rows.
                                if (mUserAndOfficeListBeans == null) {
                                    mUserAndOfficeListBeans = new ArrayList<>();
                                }
                                requestOfficeData(account, mUserAndOfficeAdapter);
                            }
                        }

                    }

                    @Override
                    public UserAndOfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String string = body.string();
                        Log.d("UserAndOfficeListBean:", string);
                        Gson gson = new Gson();
                        UserAndOfficeListBean bean = gson.fromJson(string, UserAndOfficeListBean.class);
                        return bean;
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<UserAndOfficeListBean> response) {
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
     * Fetches the sub-departments of tlDepartmentid, wraps each one as an office row appended
     * after the people already in mUserAndOfficeListBeans, shows the combined list and caches it.
     */
    private void requestOfficeData(final String account, final UserAndOfficeAdapter mUserAndOfficeAdapter) {
        Log.e("加载通讯录","UserAndOfficeActivity");
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        OkGo.<OfficeListBean>post("http://im.example/im-api/api/getframeworkbyid")
                .tag(this)
                .params("tlDepartmentid", account)
                .execute(new com.lzy.okgo.callback.AbsCallback<OfficeListBean>() {


                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<OfficeListBean> response) {
                        OfficeListBean mOfficeListBean = response.body();
                        if (mOfficeListBean != null) {
                            // Nothing is shown or cached when the response is missing or not
                            // marked success.
                            if (mOfficeListBean.isSuccess()) {
                                mAddressListBeans = mOfficeListBean.getObj().getList();
                                // Rows are appended to whatever list the latest requestUserData
                                // left in the shared field.
                                if (mAddressListBeans != null && mUserAndOfficeListBeans != null) {

                                    for (int i = 0; i < mAddressListBeans.size(); i++) {
                                        UserAndOfficeListBean.ObjBean objBean = new UserAndOfficeListBean.ObjBean();
                                        OfficeListBean.ObjBean.ListBean listBean = mAddressListBeans.get(i);
                                        // Tag "1" is set on the department bean itself before it
                                        // is wrapped in a new row.
                                        listBean.setTag("1");
                                        objBean.setBean(listBean);
                                        mUserAndOfficeListBeans.add(objBean);

                                    }
                                    mUserAndOfficeAdapter.setIdList(mIdList);
                                    mUserAndOfficeAdapter.setNewData(mUserAndOfficeListBeans);
                                    Map<String, List<UserAndOfficeListBean.ObjBean>> mUserAndOfficeListBeansMap = new HashMap<>();
                                    // The cache key is the account argument; on the path from 594
                                    // that is the first person's officeid rather than the office
                                    // the user expanded.
                                    mUserAndOfficeListBeansMap.put(account, mUserAndOfficeListBeans);
                                    mUserAndOfficeListBeansArray.add(mUserAndOfficeListBeansMap);
                                }


                            }
                        }


                    }

                    @Override
                    public OfficeListBean convertResponse(okhttp3.Response response) throws Throwable {
                        // Same parsing as in requestUserData: the body is logged, then parsed by
                        // Gson, and a missing body yields null.
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String string = body.string();
                        Log.d("OfficeListBean:", string);
                        Gson gson = new Gson();
                        OfficeListBean bean = gson.fromJson(string, OfficeListBean.class);
                        return bean;
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<OfficeListBean> response) {
                        DialogMaker.dismissProgressDialog();
                        super.onError(response);
                        // Logs the response message after the base error handling.
                        Log.e("responseERRO:", response.message());
                    }

                    @Override
                    public void onFinish() {
                        DialogMaker.dismissProgressDialog();
                        super.onFinish();
                    }


                });
    }





    /**
     * Dispatches the header clicks: back closes, confirm acts on the selection according to
     * addmember, and select-all toggles the current list.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.layout_back) {
            finish();
        } else if (viewId == R.id.layout_tv_right) {

            // Confirm needs at least one picked account; otherwise it only shows a toast.
            if (mIdList != null && mIdList.size() > 0) {
                if (addmember == 0) {
                    // Mode 0 asks for a team name and creates the team from mIdList alone.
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
                                    // Only logs; the name is read from the input field when the
                                    // positive button is pressed.
                                    Log.i("yqy", "输入的是：" + input);

                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    String editText = dialog.getInputEditText().getText().toString();
                                    // An empty name falls back to the default "群聊".
                                    if (!TextUtils.isEmpty(editText)) {
                                        createAdvancedTeam(editText, "");
                                    } else {
                                        createAdvancedTeam("群聊", "");
                                    }
                                }
                            }).show();
                } else if (addmember == 1 || addmember == 2) {
                    // Modes 1 and 2 return the picked account list under RESULT_DATA with
                    // RESULT_OK and close.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(RESULT_DATA, mIdList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (addmember == 3) {//发起群聊
                    // Mode 3 shows the same name dialog, but passes account1 so that account joins
                    // the team too.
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
                                    Log.i("yqy", "输入的是：" + input);

                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    String editText = dialog.getInputEditText().getText().toString();
                                    if (!TextUtils.isEmpty(editText)) {
                                        createAdvancedTeam(editText, account1);
                                    } else {
                                        createAdvancedTeam("群聊", account1);
                                    }


                                }
                            }).show();
                }
            } else {
                Toast.makeText(mContext, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            }

        } else if (viewId == R.id.layout_tv_right2) {

            // The search container's visibility decides the target list: search rows when it is
            // shown, the root tree rows otherwise.
            if (mUserAndOfficeSvSeach.getVisibility() == View.VISIBLE) {
                if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {

                    // The label is read inside the loop but changed only after it, so every row
                    // takes the same branch.
                    for (int i1 = 0; i1 < mSeachUserListBean.size(); i1++) {
                        // Office wrapper rows are in this list too, so their ids go through the
                        // same lowercase and empty checks.
                        String account = mSeachUserListBean.get(i1).getId().toLowerCase();
                        if ("全选".equals(layout_tv_right2.getText().toString())) {

                            mSeachUserListBean.get(i1).setChecked(true);
                            if (count <= 0) {
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        mIdList.add(account);
                                    }
                                    if (!mIdList2.contains(account)) {
                                        mIdList2.add(account);
                                    }
                                }
                            } else {
                                // Over the limit, each further row shows a toast and is left
                                // unticked, while the rows before it stay selected. For example,
                                // with count 30, 28 picks and five rows, two are added and three
                                // are refused.
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        if (mIdList.size() < count) {
                                            mIdList.add(account);
                                        } else {
                                            if (count == 9) {
                                                MyToast.show(mContext, "群视频最多可选" + count + "人");
                                            } else if (count == 30) {
                                                MyToast.show(mContext, "群语音最多可选" + count + "人");
                                            } else {
                                                MyToast.show(mContext, "最多可选" + count + "人");
                                            }
                                            mSeachUserListBean.get(i1).setChecked(false);
                                        }
                                    }
                                    if (!mIdList2.contains(account)) {
                                        mIdList2.add(account);
                                    }
                                }
                            }

                        } else {
                            // Deselect clears the whole selection, not just this list's accounts,
                            // and also unticks every tree row.
                            mSeachUserListBean.get(i1).setChecked(false);
                            mIdList.clear();
                            mIdList2.clear();
                            if (mUserAndOfficeListBeans != null && mUserAndOfficeListBeans.size() > 0) {
                                for (int i2 = 0; i2 < mUserAndOfficeListBeans.size(); i2++) {
                                    mUserAndOfficeListBeans.get(i2).setChecked(false);
                                }
                            }
                        }
                    }

                }
                if (mIdList.size() > 0) {
                    mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
                } else {
                    mOfficeUserRlAddHread.setVisibility(View.GONE);
                }
                // The label flips after the loop whether or not every row could be added under the
                // limit.
                if ("全选".equals(layout_tv_right2.getText().toString())) {
                    layout_tv_right2.setText("取消全选");
                } else {
                    layout_tv_right2.setText("全选");
                }
                mLayoutRight.setText("确定(" + mIdList.size() + ")");
                // Refreshes every place the selection is shown: the strip, the latest search
                // adapter, the root tree adapter and the latest tree adapter.
                mAddHreadAdapter.setNewData(mIdList);
                mSeachFirmUserListAdapter2.setIdList(mIdList);
                mSeachFirmUserListAdapter2.notifyDataSetChanged();
                mUserAndOfficeAdapter.setIdList(mIdList);
                mUserAndOfficeAdapter.notifyDataSetChanged();

                mUserAndOfficeAdapter2.setIdList(mIdList);
                mUserAndOfficeAdapter2.notifyDataSetChanged();

            } else {
                // Tree mode works on mUserAndOfficeListBeans, which is the list from the most
                // recent requestUserData call rather than every expanded level.
                if (mUserAndOfficeListBeans != null && mUserAndOfficeListBeans.size() > 0) {

                    for (int i1 = 0; i1 < mUserAndOfficeListBeans.size(); i1++) {
                        // Office rows made at 657 are part of this list too, so their ids are read
                        // here as well.
                        String account = mUserAndOfficeListBeans.get(i1).getId().toLowerCase();
                        if ("全选".equals(layout_tv_right2.getText().toString())) {
                            mUserAndOfficeListBeans.get(i1).setChecked(true);
                            if (count <= 0) {
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        mIdList.add(account);
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(account)) {
                                    if (!mIdList.contains(account)) {
                                        if (mIdList.size() < count) {
                                            mIdList.add(account);
                                        } else {
                                            if (count == 9) {
                                                MyToast.show(mContext, "群视频最多可选" + count + "人");
                                            } else if (count == 30) {
                                                MyToast.show(mContext, "群语音最多可选" + count + "人");
                                            } else {
                                                MyToast.show(mContext, "最多可选" + count + "人");
                                            }
                                            mUserAndOfficeListBeans.get(i1).setChecked(false);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Deselect also unticks every search row and clears both id lists
                            // entirely.
                            mUserAndOfficeListBeans.get(i1).setChecked(false);
                            if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {
                                for (int i2 = 0; i2 < mSeachUserListBean.size(); i2++) {
                                    mSeachUserListBean.get(i2).setChecked(false);
                                }
                            }
                            mIdList.clear();
                            mIdList2.clear();
                        }
                    }

                }
                // The label flips after the loop, even if the limit refused some rows.
                if ("全选".equals(layout_tv_right2.getText().toString())) {
                    layout_tv_right2.setText("取消全选");
                } else {
                    layout_tv_right2.setText("全选");
                }
                if (mIdList.size() > 0) {
                    mOfficeUserRlAddHread.setVisibility(View.VISIBLE);
                } else {
                    mOfficeUserRlAddHread.setVisibility(View.GONE);
                }
                mLayoutRight.setText("确定(" + mIdList.size() + ")");
                mAddHreadAdapter.setNewData(mIdList);
                // Tree mode refreshes only the strip and the latest tree adapter.
                mUserAndOfficeAdapter2.setIdList(mIdList);
                mUserAndOfficeAdapter2.notifyDataSetChanged();

            }


        }


    }

    /**
     * Creates an advanced team named TeamName with the picked accounts. A non-empty account1 is
     * first added to mIdList if it is missing, which changes the shared selection too.
     */
    public void createAdvancedTeam(String TeamName, String account1) {
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        if (!TextUtils.isEmpty(account1)) {
            if (!mIdList.contains(account1)) {
                mIdList.add(account1);
            }
        }
        TeamTypeEnum typeEnum = TeamTypeEnum.Advanced;
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, TeamName);
        // NoAuth lets invited members join without approval; the welcome text passed next is the
        // invitation postscript.
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);//不用审核
        NIMClient.getService(TeamService.class).createTeam(fields, typeEnum, "欢迎进入", mIdList)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        // On success the follow-up runs before the dialog closes; onCreateSuccess
                        // opens the session and finishes the screen.
                        Log.i("batterymanager", "create team success, team id =" + result.getTeam().getId() + ", now begin to update property...");
                        onCreateSuccess(mContext, result);
                        DialogMaker.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int code) {
                        String tip;
                        // 801 and 806 map to their own resource messages, with 801 formatted with
                        // DEFAULT_TEAM_CAPACITY; any other code uses the generic failure text
                        // followed by the code.
                        if (code == 801) {
                            tip = mContext.getString(R.string.over_team_member_capacity, DEFAULT_TEAM_CAPACITY);
                        } else if (code == 806) {
                            tip = mContext.getString(R.string.over_team_capacity);
                        } else {
                            tip = mContext.getString(R.string.create_team_failed) + ", code=" + code;
                        }
                        Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
                        DialogMaker.dismissProgressDialog();
                        Log.e("batterymanager", "create team error: " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // An exception only closes the progress dialog, with no message to the
                        // user.
                        DialogMaker.dismissProgressDialog();
                    }
                });
    }

    /**
     * Handles a created team: a toast or a failed-invite notice, a local tip message, a request to
     * update the group icon, then a short delayed jump into the team chat.
     */
    public void onCreateSuccess(final Context context, CreateTeamResult result) {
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
        final ArrayList<String> failedInvites = result.getFailedInviteAccounts();
        // When some accounts could not be invited, TeamHelper handles the notice instead of the
        // success toast.
        if (failedInvites == null || failedInvites.isEmpty()) {
            Toast.makeText(mContext, R.string.create_team_success, Toast.LENGTH_SHORT).show();
        } else {
            // 部分邀请失败
            TeamHelper.onMemberTeamNumOverrun(failedInvites, context);
        }

        // The tip message carries its text in the remote extension under "content".
        Map<String, Object> ext = new HashMap<>(1);
        ext.put("content", "成功创建高级群");


        IMMessage msgTip = MessageBuilder.createTipMessage(team.getId(), SessionTypeEnum.Team);
        msgTip.setRemoteExtension(ext);

        CustomMessageConfig config = new CustomMessageConfig();
        // The tip is saved locally as already sent and does not raise the unread count; nothing is
        // sent to the server.
        config.enableUnreadCount = false;
        msgTip.setConfig(config);
        msgTip.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(msgTip, true);

        final String tid = team.getId();
        final String accid = team.getCreator();
        // Posts the new team id and creator account to update the group icon; the response body is
        // not used.
        OkGo.<String>post("http://im.example/im-api/api/updategroupicon")
                .tag(context)
                .params("tid", tid)
                .params("accid", accid)
                .execute(new com.lzy.okgo.callback.StringCallback() {


                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {

                    }
                });

        // After 20 ms on the main looper it opens the team session, then calls finish on
        // mActivity.
        new Handler(context.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        NimUIKit.startTeamSession(context, tid);
                        mActivity.finish();
                    }
                }, 20);
    }


    /**
     * 添加好友
     *
     * @param reason         验证消息
     * @param isValidateByMy 到底是哪方需要验证
     * @param account        账号
     * @param name           备注
     */
    private void doAddFriend(String reason, boolean isValidateByMy, final String account, final String name) {
        // isValidateByMy true adds the friend directly; false only sends a verification request
        // carrying reason.
        final VerifyType verifyType = isValidateByMy ? VerifyType.DIRECT_ADD : VerifyType.VERIFY_REQUEST;

        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, verifyType, reason))
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The alias is written only after a direct add, then the keyboard is
                        // hidden once the update succeeds.
                        if (VerifyType.DIRECT_ADD == verifyType) {
                            Map<FriendFieldEnum, Object> map = new HashMap<>();
                            map.put(FriendFieldEnum.ALIAS, name);
                            NIMClient.getService(FriendService.class).updateFriendFields(account, map).setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    showKeyboard(false);
                                }

                                @Override
                                public void onFailed(int i) {

                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            });
                        }

                    }

                    // Failures and exceptions from the add call are ignored.
                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });

    }


    /**
     * 查询公司或人员
     *
     * @param str
     * @param deptid
     * @param mSeachFirmUserListAdapter
     */

    private void requestOfficeAndUserData(String str, final String deptid, final SeachFirmUserListAdapter mSeachFirmUserListAdapter) {

        // Searches people and offices matching str under deptid, merges offices after people into
        // one row list, shows it in the given adapter and caches it under deptid.
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        OkGo.<SeachFirmBean>post("http://im.example/im-api/api/searchList")
                .tag(this)
                .params("str", str)
                .params("deptid", deptid)
                .execute(new com.lzy.okgo.callback.AbsCallback<SeachFirmBean>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<SeachFirmBean> response) {
                        SeachFirmBean mSeachFirmBean = response.body();
                        DialogMaker.dismissProgressDialog();
                        // Stale responses are dropped. For example, typing "a" then "ab" sends two
                        // searches; if the "a" reply comes last, the field str is "ab", so it is
                        // ignored.
                        if (mSeachFirmBean == null || mSeachFirmBean.getObj() == null || !str.equals(UserAndOfficeActivity.this.str)) {
                            return;
                        }
                        mSeachOfficeListNewBean = mSeachFirmBean.getObj().getOfficeListNew();
                        mSeachUserListBean = mSeachFirmBean.getObj().getUserList();
                        mSeachUserListBean2 = mSeachFirmBean.getObj().getUserList();
                        // The parsed lists are stored before the success check, so select-all sees
                        // them even when success is false, though nothing is displayed then.
                        if (mSeachFirmBean.isSuccess()) {
                            if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {
                                for (int i = 0; i < mSeachUserListBean.size(); i++) {
                                    SeachFirmBean.ObjBean.OfficeListNewBean listBean = new SeachFirmBean.ObjBean.OfficeListNewBean();
                                    // Person rows get an empty bean with tag "0" so that every row
                                    // has a bean.
                                    listBean.setTag("0");
                                    mSeachUserListBean.get(i).setBean(listBean);
                                }
                            }

                            // Each office becomes a new row holding its office bean with tag "1";
                            // when there are no people, a new list is started so offices still
                            // appear.
                            if (mSeachOfficeListNewBean != null && mSeachOfficeListNewBean.size() > 0) {
                                for (int i = 0; i < mSeachOfficeListNewBean.size(); i++) {
                                    SeachFirmBean.ObjBean.UserListBean objBean = new SeachFirmBean.ObjBean.UserListBean();
                                    SeachFirmBean.ObjBean.OfficeListNewBean listBean = mSeachOfficeListNewBean.get(i);
                                    listBean.setTag("1");
                                    objBean.setBean(listBean);
                                    if (mSeachUserListBean != null && mSeachUserListBean.size() > 0) {
                                        mSeachUserListBean.add(objBean);
                                    } else {
                                        mSeachUserListBean = new ArrayList<>();
                                        mSeachUserListBean.add(objBean);
                                    }

                                }
                            }


                            // Selection first, then data, so rows for already picked accounts
                            // render ticked.
                            mSeachFirmUserListAdapter.setIdList(mIdList);
                            mSeachFirmUserListAdapter.setNewData(mSeachUserListBean);
                            Map<String, List<SeachFirmBean.ObjBean.UserListBean>> mSeachUserListBeanMap = new HashMap<>();
                            // Keyed by the deptid searched, which is how nested search levels find
                            // their rows at 305.
                            mSeachUserListBeanMap.put(deptid, mSeachUserListBean);
                            mSeachUserAndOfficeListBeansArray.add(mSeachUserListBeanMap);

                        }


                    }

                    @Override
                    public SeachFirmBean convertResponse(okhttp3.Response response) throws Throwable {
                        // A null response or body gives null, which the onSuccess check skips.
                        if (response == null) return null;
                        ResponseBody body = response.body();
                        if (body == null) return null;
                        String string = body.string();
                        Log.d("OfficeListBean:", string);
                        Gson gson = new Gson();
                        SeachFirmBean bean = gson.fromJson(string, SeachFirmBean.class);
                        return bean;
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<SeachFirmBean> response) {
                        // Both error and finish close the dialog, so it cannot stay open after a
                        // failed search.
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


}
