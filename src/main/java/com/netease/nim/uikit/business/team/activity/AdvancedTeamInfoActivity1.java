/*
 * Screen for viewing and editing one team's settings: its ordered member grid, managers, name,
 * announcement, mute and pin switches, long-team flag, quitting or dismissing, copying the team
 * into a new one, and clearing or searching its history. onCreate runs init, which reads the team
 * id from the intent, binds views and lists, loads team info from the provider cache or the server
 * into updateTeamInfo, and fetches members into addTeamMembers; that method orders them,
 * recomputes the caller's role and applies setAdminViewState. The static caller Activity and
 * fromAccount set in start are shared with these steps, and the static RecentContactsFragment
 * instance is updated for pin, mute, quit and dismiss. Name and announcement edits are sent only
 * when the back view is tapped. Picker screens return accounts through onActivityResult to
 * inviteMembers or removeMembers.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.avchatkit.teamavchat.holder.MyUserInfo;
import com.netease.nim.avchatkit.teamavchat.holder.query.PinYin;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.team.activity.search.SearchMessageActivity;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter1;
import com.netease.nim.uikit.business.team.helper.AnnouncementHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.model.Announcement;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.widget.SwitchButton;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高级群资料<br>
 */
public class AdvancedTeamInfoActivity1 extends UI implements View.OnClickListener {

    /**
     * Used only as the tag for Log calls in this class, so log filters must use this string rather
     * than the class name.
     */
    private static final String TAG = "RegularTeamInfoActivity";
    // constant
    private static final int DEFAULT_TEAM_CAPACITY = 200; // 默认群人数上限
    public static final String EXTRA_ACCOUNT = "account";
    /**
     * Key under which start puts the team id and parseIntentData reads it back; both sides must
     * use the same key.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    /**
     * dismissTeam puts this key into its RESULT_OK result intent, with RESULT_EXTRA_REASON_DISMISS
     * as the value.
     */
    public static final String RESULT_EXTRA_REASON = "RESULT_EXTRA_REASON";
    public static final String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";
    public static final String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";
    /**
     * Passed to the GridLayoutManager as its span count, so it sets how many member cells share
     * one row.
     */
    private static final int TEAM_MEMBERS_SHOW_LIMIT = 5;// 群详情上每行显示群成员数

    /**
     * Set by updateTeamInfo. addTeamMembers, updateAnnounce and notifyClearMessages read it
     * without a null check, so they expect team info to have loaded first; setIsLongTeam does
     * check it for null.
     */
    private Team MyTeam; // 当前群
    /**
     * Besides identifying the team in every service call, it forms part of both SharedPreferences
     * file names, so stored flags are kept per team.
     */
    private String MyTeamId; // 群id
    /**
     * Team field handed to updateTeam. It starts from the EXTRA_FIELD extra and is overwritten by
     * setIsLongTeam and saveTeamProperty just before their calls.
     */
    private TeamFieldEnum filed; // 修改的字段
    /**
     * Set to true in updateTeamInfo when the creator is the logged-in account, then reset and
     * recomputed against fromAccount in addTeamMembers; setAdminViewState reads it.
     */
    private boolean isSelfAdmin = false; // 是否群主
    /**
     * True only after addTeamMembers finds fromAccount among members of Manager type; it is reset
     * at the start of each rebuild.
     */
    private boolean isSelfManager=false;
    private boolean isXXTX = false;// 讯息提醒
    private boolean isZDXX = false;
    private Date date;
    // 群成员
    public List<TeamMember> members;
    public TeamMemberAdapter1 mAdapter;
    /**
     * Accounts of all loaded members, without duplicates and in sorted member order. It is sent to
     * the member-list and delete screens and used as the invite list when the team is copied.
     */
    private List<String> memberAccounts;
    /**
     * Scratch copy filled just before the delete picker opens and cleared right after, so repeated
     * taps do not pile up duplicate accounts.
     */
    private List<String> memberAccounts2;
    /**
     * Starts as MyTeam.getCreator() and is overwritten by the Owner member's account in
     * addTeamMembers. It is compared with fromAccount to choose between dismissing and quitting.
     */
    private String creator;
    /**
     * Accounts of Manager-type members, in member order; it drives the two manager avatar slots
     * and is sent to the member-list screen.
     */
    private List<String> managerList;
    /**
     * Recent-contact entry whose contact id equals this team's id, found in updateTeamInfo. It
     * stays null if the team is not in the recent list, and then the pin switch and dismiss
     * cleanup do nothing.
     */
    private RecentContact recent;
    /**
     * Snapshot of the recent fragment's items taken in updateTeamInfo. dismissTeam uses its
     * indexes to remove rows from the fragment's adapter.
     */
    private List<RecentContact> recentContact;
    // view
    private static Activity mContext2;
    /**
     * Static and shared by every instance. It is compared with creator for the dismiss or quit
     * choice and the button background, used to derive the role flags in addTeamMembers, and
     * passed to the member adapter.
     */
    private static String fromAccount="";
    Context mContext;

    private TextView nim_advanced_qkxx;
    private EditText nim_advanced_qlmc;
    private EditText nim_advanced_qgg;

    private Button nim_jiesanqunzu;
    private SwitchButton nim_advanced_cqq;
    private RelativeLayout rl_cqq;
    private RelativeLayout nim_advanced_fuqunzhu;

    private HeadImageView nim_advanced_fqz;
    private TextView nim_advanced_fqz_text;
    private HeadImageView nim_advanced_fqz2;
    private TextView nim_advanced_fqz_text2;
    private SwitchButton nim_advanced_mdr;
    private UserInfoObserver userInfoObserver;
    private SwitchButton nim_advanced_zdlt;
    private TextView nim_advanced_cjzq;
    private TextView nim_advanced_czltjl;
    public static final int REQUEST_CODE_CONTACT_SELECT = 103;// 邀请
    protected static final int REQUEST_CODE_DELETE_SELECT = 10086;// 踢人或未选择的邀请
    public static final int REQUEST_CODE_CONTACT_SETTING = 10010;// 通讯录设置
    public final static String RESULT_DATA = "RESULT_DATA";
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    private TextView layout_back_text;
    private RelativeLayout layout_back;
    /**
     * Members in display order: managers and the owner come first, then regular members grouped by
     * the first letter a–z, then anyone left over. This is the list the grid adapter finally
     * shows.
     */
    List<TeamMember> teamMembers;
    private RecyclerView mRecyclerView;

    /**
     * The caller's Activity and account are kept in static fields. They are shared by
     * every instance and outlive this screen. fromAccount decides owner and manager checks
     * elsewhere, so it must be the current user's account.
     */
    public static void start(Context context, String sessionId,String account) {
        // Only the team id travels in the intent; the activity and account go through the static
        // fields, so the latest start call wins for every open instance.
        mContext2 = (Activity)context;
        fromAccount=account;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, sessionId);
        intent.setClass(context, AdvancedTeamInfoActivity1.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_advanced_team_info_activity1);
        mContext = this;
        // The account is empty when the screen is opened without start or with an empty account.
        // Falling back to the logged-in account keeps the creator comparisons working.
        if (TextUtils.isEmpty(fromAccount)) {
            fromAccount = NimUIKit.getAccount();
        }
        // init also runs again when a result with request code 11 comes back, which rebuilds the
        // screen from scratch.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*********************** 初始化 ************************/
    private void init() {
        // A fresh list is created on every init, so a re-run does not keep ordered members from an
        // earlier load.
        teamMembers = new ArrayList<TeamMember>();
        // The order matters. findViews builds preference keys from MyTeamId, so parseIntentData
        // must run first. loadTeamInfo can call updateTeamInfo synchronously on a cache hit, and
        // that method writes into the views and the members list that findViews creates.
        parseIntentData();
        findViews();
        loadTeamInfo();
        requestMembers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so none of the branches below run without a
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CONTACT_SELECT:
                // Accounts picked in the contact selector come back under RESULT_DATA; a null or
                // empty list ends here without any network call.
                ArrayList<String> member = data.getStringArrayListExtra(RESULT_DATA);
                if (member == null || member.isEmpty()) {
                    return;
                }
                inviteMembers(member);
                break;
            case REQUEST_CODE_DELETE_SELECT:
                // Accounts picked for removal; a null or empty list stops here, so removeMembers
                // never receives an empty list from this path.
                ArrayList<String> members1 = data.getStringArrayListExtra(RESULT_DATA);
                if (members1 == null || members1.isEmpty()) {
                    return;
                }
                removeMembers(members1);
                break;
            case 11:
                // A result with request code 11 reruns the whole setup: new lists, rebound views,
                // and fresh team and member fetches.
                init();
                break;

            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void parseIntentData() {
        // MyTeamId is read from the intent here.
        // The intent extra is the one that counts for this instance.
        MyTeamId = getIntent().getStringExtra(EXTRA_ID);
        // This is null when the extra is absent. It is reassigned before each updateTeam call that
        // uses it.
        filed = (TeamFieldEnum)getIntent().getSerializableExtra(EXTRA_FIELD);
    }


    private void findViews() {
        layout_back =findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        layout_back_text =findViewById(R.id.layout_back_text);
        nim_jiesanqunzu = findViewById(R.id.nim_jiesanqunzu);
        nim_jiesanqunzu.setOnClickListener(this);
        nim_advanced_czltjl =  findViewById(R.id.nim_advanced_czltjl);
        nim_advanced_czltjl.setOnClickListener(this);
        nim_advanced_qkxx =  findViewById(R.id.nim_advanced_qkxx);
        nim_advanced_qkxx.setOnClickListener(this);
        nim_advanced_cjzq =  findViewById(R.id.nim_advanced_cjzq);
        nim_advanced_cjzq.setOnClickListener(this);

        nim_advanced_fuqunzhu =  findViewById(R.id.nim_advanced_fuqunzhu);
        nim_advanced_fqz_text =  findViewById(R.id.nim_advanced_fqz_text);
        nim_advanced_fqz_text2 =findViewById(R.id.nim_advanced_fqz_text2);
        nim_advanced_fqz =  findViewById(R.id.nim_advanced_fqz);
        nim_advanced_fqz2 =  findViewById(R.id.nim_advanced_fqz2);
        nim_advanced_fuqunzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member-list screen with the manager and member accounts and the team
                // id, and then closes this screen.
                Intent intent = new Intent(mActivity, TeamMemberListActivity.class);
                // Before requestMembers has filled memberAccounts, tapping this row does nothing.
                if(memberAccounts!=null&&memberAccounts.size()>0){
                    intent.putExtra("managerList",(Serializable) managerList);
                    intent.putExtra("members",(Serializable)memberAccounts);
                    intent.putExtra("teamId",MyTeamId);
                    mActivity.startActivityForResult(intent, REQUEST_CODE_DELETE_SELECT);
                    finish();
                }
            }
        });

        /**
         * 消息免打扰开关
         */
        nim_advanced_mdr =  findViewById(R.id.nim_advanced_mdr);
        nim_advanced_mdr.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Checked maps to Mute and unchecked to All; checkState only picks the success
                // toast text inside initNotify.
                if (checkState) {
                    initNotify(TeamMessageNotifyTypeEnum.Mute, checkState);
                } else {
                    initNotify(TeamMessageNotifyTypeEnum.All, checkState);
                }

            }
        });

        /**
         * 置顶聊天开关
         */
        isZDXX = getBoolean(MyTeamId + "1", false);
        nim_advanced_zdlt =  findViewById(R.id.nim_advanced_zdlt);
        // Kept disabled until updateTeamInfo has looked up the recent entry and enables the
        // switch.
        nim_advanced_zdlt.setEnabled(false);
        nim_advanced_zdlt.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // If the team has no recent entry, toggling only changes the switch and nothing is
                // stored.
                if (recent != null) {
                    if (checkState) {
                        // Sets bit 1 in the tag through addTag; for example, a tag of 2 becomes 3
                        // and the other bits are kept.
                        addTag(recent, RECENT_TAG_STICKY);// 置顶聊天
                    } else {
                        removeTag(recent, RECENT_TAG_STICKY);// 取消置顶聊天
                    }
                    // updateRecent stores the changed tag, and the fragment refresh then re-reads
                    // the list so the pinned state shows there.
                    NIMClient.getService(MsgService.class).updateRecent(recent);
                    if (RecentContactsFragment.mRecentContactsFragment != null) {
                        RecentContactsFragment.mRecentContactsFragment.refreshMessages(false);
                    }
                }
            }
        });
        /*群成员列表*/
        mRecyclerView = findViewById(R.id.team_member_rv_hread);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, TEAM_MEMBERS_SHOW_LIMIT);
        mRecyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid scrolls with its outer container instead of on its
        // own.
        mRecyclerView.setNestedScrollingEnabled(false);

        // The adapter receives the caller's account so each cell can be drawn with it.
        mAdapter = new TeamMemberAdapter1(R.layout.item_advanced_team_add_hread,fromAccount);
        mRecyclerView.setAdapter(mAdapter);
        setAdapterClick();

        /** 群名称 */
        nim_advanced_qlmc =  findViewById(R.id.nim_advanced_qlmc);

        /** 群公告 */
        nim_advanced_qgg =findViewById(R.id.nim_advanced_qgg);
        nim_advanced_qgg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the announcement also blanks its hint. updateAnnounce compares text
                // with the hint, but an empty text makes it return first anyway.
                if ("".equals(nim_advanced_qgg.getText().toString())) {
                    nim_advanced_qgg.setHint("");
                }
            }
        });

        // These lists are created here, before loadTeamInfo runs, because updateTeamInfo reads
        // members.size() and hands members to the adapter.
        memberAccounts = new ArrayList<>();
        memberAccounts2=new ArrayList<>();
        members=new ArrayList<>();
        managerList=new ArrayList<>();

        /** 长期群开关. */
        nim_advanced_cqq =  findViewById(R.id.nim_advanced_cqq);
        rl_cqq =  findViewById(R.id.rl_cqq);
        nim_advanced_cqq.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // checkState is ignored. The stored flag is read and its opposite is requested, so
                // the stored value must match the switch: for example, stored false asks for true.
                // On failure the stored value stays unchanged, so the next toggle asks for the
                // same value again.
                boolean isLongTeam = getChangqiqun(MyTeamId, false);
                setIsLongTeam(!isLongTeam);
            }
        });
    }
    private String getTime(Date data){
        if(data==null){
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(data);
        return dateString;
    }
    public void setAdapterClick() {
        // One listener covers the add cell, the delete cell and the member cells, and it tells
        // them apart by the clicked child view id.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId()==R.id.nim_team_member_add){
                    // The text shown in the name view at adapter position 0 is passed to the
                    // picker as "owner".
                    TextView zzjg_tv_add_name1= (TextView) mAdapter.getViewByPosition(mRecyclerView, 0, R.id.zzjg1_tv_add_name1);
                    Intent intent = new Intent(mActivity, WelcomeUserAndOfficeActivity.class);
                    intent.putExtra("addmember",1);//添加成员时+
                    intent.putExtra("owner", zzjg_tv_add_name1.getText());
                    // Accounts already in the grid are sent as a JSON array, so the picker
                    // receives the current membership; null entries are skipped.
                    List<String> grouped = new ArrayList<>();
                    List<TeamMember> data1 = mAdapter.getData();
                    for (TeamMember user : data1) {
                        if (user != null) {
                            grouped.add(user.getAccount());
                        }
                    }
                    intent.putExtra("inGrouped", new Gson().toJson(grouped));
                    mActivity.startActivityForResult(intent, REQUEST_CODE_CONTACT_SELECT);
                }else if (view.getId() == R.id.nim_team_member_delete) {
                    Intent intent = new Intent(mActivity, DeleteTeamMemberListActivity.class);
                    // The copy drops the creator, so the owner cannot be picked for removal. The
                    // list is cleared after launch so the next tap starts from an empty list.
                    memberAccounts2.addAll(memberAccounts);
                    if(memberAccounts2!=null&&memberAccounts2.size()>0){
                        memberAccounts2.remove(creator);
                        intent.putExtra("removemembers",(Serializable) memberAccounts2);
                        intent.putExtra("isDelete","0");
                        mActivity.startActivityForResult(intent, REQUEST_CODE_DELETE_SELECT);
                        memberAccounts2.clear();
                    }
                }else if(view.getId() == R.id.nim_team_member_ll) {
                    // Tapping a member opens their profile. isTeam is 0 for the logged-in account
                    // (checked through NimUIKitImpl, not fromAccount) and 1 for everyone else.
                    TeamMember teamMember = (TeamMember) adapter.getData().get(position);
                    String account = teamMember.getAccount();
                    Intent i = new Intent(mActivity, PeopleInfoActivity.class);
                            if (account.equals(NimUIKitImpl.getAccount())) {
                                i.putExtra("isTeam", 0);
                            } else {
                                i.putExtra("isTeam", 1);
                            }
                    i.putExtra("account", account);
                    startActivity(i);
                }

            }
        });
    }
    private void initNotify(TeamMessageNotifyTypeEnum type, final boolean checkState) {
        // A null type returns before any request. Failures are only logged and exceptions are
        // ignored, so the switch can end up showing a state the server did not accept.
        if (type == null)
            return;
        NIMClient.getService(TeamService.class)
                .muteTeam(MyTeamId, type)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        if (checkState) {
                            Toast.makeText(mContext, "开启免打扰成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "关闭免打扰成功", Toast.LENGTH_SHORT).show();
                        }
                        // The recent fragment is told to redraw so that its mute indicator matches
                        // the new setting.
                        if (RecentContactsFragment.mRecentContactsFragment != null) {
                            RecentContactsFragment.mRecentContactsFragment.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d(TAG, "muteTeam failed code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    // 初始化群信息
    private void loadTeamInfo() {
        // The provider cache is tried first and the server only on a miss. A failed or null fetch
        // leaves the screen without team info and with the pin switch disabled.
        Team t = NimUIKit.getTeamProvider().getTeamById(MyTeamId);
        if (t != null) {
            updateTeamInfo(t);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(MyTeamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    Log.e("初始化群组信息", "success：" + success + "     result：" + result);
                    if (success && result != null) {
                        updateTeamInfo(result);
                    }
                }
            });
        }
    }

    private void updateTeamInfo(Team t) {
        MyTeam = t;
        if (MyTeam == null) {
            Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // 群创建者
        creator = MyTeam.getCreator();
        // This only ever sets the flag to true. addTeamMembers resets it and derives it again from
        // member types.
        if (creator.equals(NimUIKit.getAccount())) {// 判断当前用户是否为群主
            isSelfAdmin = true;
        }
        setTitle(MyTeam.getName());
        nim_advanced_zdlt.setEnabled(true);
        // 置顶聊天
        if (RecentContactsFragment.mRecentContactsFragment != null) {
            // If the fragment does not exist, the previous snapshot is kept; on first load that is
            // null, which skips the lookup.
            recentContact = RecentContactsFragment.mRecentContactsFragment.getItems();
        }
        if (recentContact != null) {
            // Linear scan comparing each contact id with the team id; if several match, the last
            // one is kept.
            for (int i = 0; i < recentContact.size(); i++) {
                Log.e("recentContact", recentContact.get(i).getContactId() + "---" + creator);
                if (recentContact.get(i).getContactId().equals(MyTeam.getId())) {
                    recent = recentContact.get(i);

                }
            }
        }
        if (recent != null) {
            // isTagSet requires every bit of the tag to be set: a tag of 3 with sticky bit 1 gives
            // 3 & 1 == 1, so the switch is checked.
            if (isTagSet(recent, RECENT_TAG_STICKY)) {
                nim_advanced_zdlt.setCheck(true);
            } else {
                nim_advanced_zdlt.setCheck(false);
            }
        }

        // 群名称
        nim_advanced_qlmc.setHint(MyTeam.getName());
        nim_advanced_qlmc.setText(MyTeam.getName());

        // 群成员
        layout_back_text.setText( String.format("聊天信息(%d)", members.size()));
        // Shows the members in their unsorted order for now; addTeamMembers later swaps in the
        // ordered teamMembers list.
        mAdapter.setNewData(members);
        // The same creator check decides in onClick whether the button dismisses the team or quits
        // it.
        if(fromAccount.equals(creator)){
            nim_jiesanqunzu.setBackgroundResource(R.drawable.nim_jiesanqunzu);
        }else{
            nim_jiesanqunzu.setBackgroundResource(R.drawable.nim_bt_shanchu);
        }
        nim_jiesanqunzu.setVisibility(View.VISIBLE);

        // Only All and Mute set the switch; any other notify type leaves it as it was.
        if (MyTeam.getMessageNotifyType().getValue() == TeamMessageNotifyTypeEnum.All.getValue()) {
            nim_advanced_mdr.setCheck(false);
        } else if (MyTeam.getMessageNotifyType().getValue() == TeamMessageNotifyTypeEnum.Mute.getValue()) {
            nim_advanced_mdr.setCheck(true);
        }


        // 长期群
        String group_property = MyTeam.getExtension();
        if (!StringUtil.isEmpty(group_property)) {
            try {
                Gson gson = new Gson();
                ExtensionBean teamExt = gson.fromJson(group_property, ExtensionBean.class);
                if (teamExt == null) {
                    teamExt = new ExtensionBean();
                }
                if ("1".equals(teamExt.getIsLong())) {
                    // Storing the flag here keeps the switch listener's stored-flag read in line
                    // with the server value.
                    saveChangqiqun(MyTeamId, true);
                    nim_advanced_cqq.setCheck(true);
                } else {
                    saveChangqiqun(MyTeamId, false);
                    nim_advanced_cqq.setCheck(false);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        } else {// group_property为空字符串
            saveChangqiqun(MyTeamId, false);
            nim_advanced_cqq.setCheck(false);
        }

        // 权限判断
        setAdminViewState();
    }

    private void getIdentity(String account) {
        // 获取当前用户管理员身份
        if (!creator.equals(account)) {// 创建者不属于管理员
            boolean isAdmin = managerList.contains(account);
            if (isAdmin) {
            }

        }
        // 判断是否允许普通成员邀请
        for (String member : memberAccounts) {
            if (MyTeam.getTeamInviteMode() == TeamInviteModeEnum.All) {
            } else {// 群验证方式
                if (isSelfAdmin) {

                } else {
                }
            }
        }
    }

    private void addTeamMembers(List<TeamMember> members2) {
        // A null or empty list returns before anything is cleared, so the previous members, roles
        // and grid stay as they were.
        if (members2 == null || members2.isEmpty()) {
            return;
        }
        // Both role flags are reset before rebuilding, so an account that was demoted or removed
        // loses its rights on refresh.
        isSelfManager=false;isSelfAdmin=false;
        // 添加成员
        members.clear();
        memberAccounts.clear();
        teamMembers.clear();
        // 添加成员
        if (members.isEmpty()) {//群组-清空数据
            members.addAll(members2);
        } else {
            if (members.size() > 0) {
                for (TeamMember m : members2) {
                    if (!memberAccounts.contains(m.getAccount())) {
                        members.add(m);
                    }
                }
            }
        }
        Log.e("群成员列表",members+"");

        // 名字排序
        Collections.sort(members, TeamHelper.teamMemberComparator);

        memberAccounts.clear();
        managerList.clear();

        // 群主和管理员在前，普通成员按名字拼音首字母 a-z 排列
        for (char i='a';i<='z';i++) {
            for (TeamMember m : members) {
                if (m == null) {
                    continue;
                }

                // Managers go into both managerList and the display list once. A match with
                // fromAccount marks the caller as a manager.
                if (m.getType() == TeamMemberType.Manager) {
                    if (!managerList.contains(m.getAccount())) {
                        managerList.add(m.getAccount());
                        teamMembers.add(m);
                    }
                    if (m.getAccount().equals(fromAccount)) {
                        isSelfManager = true;
                    }
                }
                // The owner's account replaces the creator value from team info, so creator-based
                // checks follow the member data.
                if (m.getType() == TeamMemberType.Owner) {
                    if (!teamMembers.contains(m))
                        teamMembers.add(m);
                    creator = m.getAccount();
                    if (m.getAccount().equals(fromAccount)) {
                        isSelfAdmin = true;
                    }
                }
                // This runs for every member on every pass, so the manager views are rewritten as
                // managerList grows. One manager fills only the second slot; two fill both. With
                // three or more, the views keep what was set while the list held two. With none,
                // the first avatar shows the logo.
                if (managerList != null && managerList.size() > 0) {
                    if (managerList.size() == 1) {
                        String manager = managerList.get(0);
                        nim_advanced_fqz2.loadBuddyAvatar(manager);
                        // The name from MyUserInfo is preferred; an empty one falls back to
                        // UserInfoHelper's display name. The same rule is used for the second slot
                        // below.
                        String userName = MyUserInfo.getUserName(manager, mContext);
                        if (!TextUtils.isEmpty(userName)) {
                            nim_advanced_fqz_text2.setText(userName);
                        } else {
                            nim_advanced_fqz_text2.setText(UserInfoHelper.getUserDisplayName(manager));
                        }
                        nim_advanced_fqz_text2.setVisibility(View.VISIBLE);
                    } else if (managerList.size() == 2) {
                        String manager0 = managerList.get(0);
                        nim_advanced_fqz.loadBuddyAvatar(manager0);
                        String userName = MyUserInfo.getUserName(manager0, mContext);
                        if (!TextUtils.isEmpty(userName)) {
                            nim_advanced_fqz_text.setText(userName);
                        } else {
                            nim_advanced_fqz_text.setText(UserInfoHelper.getUserDisplayName(manager0));
                        }
                        nim_advanced_fqz.setVisibility(View.VISIBLE);
                        nim_advanced_fqz_text.setVisibility(View.VISIBLE);

                        String manager1 = managerList.get(1);
                        nim_advanced_fqz2.loadBuddyAvatar(manager1);
                        String userName1 = MyUserInfo.getUserName(manager1, mContext);
                        if (!TextUtils.isEmpty(userName1)) {
                            nim_advanced_fqz_text2.setText(userName1);
                        } else {
                            nim_advanced_fqz_text2.setText(UserInfoHelper.getUserDisplayName(manager1));
                        }
                        nim_advanced_fqz_text2.setVisibility(View.VISIBLE);
                    }
                } else {
                    nim_advanced_fqz.setImageResource(R.drawable.icon_logo1);
                }

                // Accounts are added on the first pass in sorted order, and the contains check
                // keeps later passes from adding duplicates.
                if (!memberAccounts.contains(m.getAccount())) {
                    memberAccounts.add(m.getAccount());
                }
                // Regular members are placed by the first character of their name, run through
                // PinYin.getPinYin. The match is exact: for example, a result starting with 'c' is
                // added during the 'c' pass. An empty name or a first character outside lowercase
                // a–z never matches here.
                if (m.getType() != TeamMemberType.Manager && m.getType() != TeamMemberType.Owner) {
                    String userName = MyUserInfo.getUserName(m.getAccount(), mContext);
                    if (!TextUtils.isEmpty(userName)) {
                        String substring = userName.substring(0, 1);
                        String first = PinYin.getPinYin(substring);
                        char c = first.charAt(0);
                        if (String.valueOf(i).equals(String.valueOf(c))) {
                            teamMembers.add(m);
                        }
                    }
                }
            }
        }
        // Members not placed above (name not known yet, or not starting with a-z) follow at the end.
        for (TeamMember m : members) {
            if (!teamMembers.contains(m)) teamMembers.add(m);
        }
        // The title count is the full member total, not the number of visible cells.
        layout_back_text.setText( String.format("聊天信息(%d)", members.size()));
        // Permissions are reapplied after the role flags are recomputed, and then the adapter gets
        // the ordered list.
        setAdminViewState();
        mAdapter.setNewData(teamMembers);
        // The announcement is loaded here because members arrive after team info; this is the read
        // that needs MyTeam to be loaded.
        String ann = MyTeam.getAnnouncement();
        setAnnouncement(ann);
    }

    private void setAdminViewState() {
        // Owner enables the manager row and leaves the other views as they are. A plain member
        // gets the long-team row hidden and the manager row, announcement and name disabled. A
        // manager gets the long-team row shown and both edits enabled, and the manager row is not
        // changed.
        if (isSelfAdmin) {//群主
            nim_advanced_fuqunzhu.setEnabled(true);
        }else if (!isSelfAdmin && !isSelfManager ) {//群成员
            rl_cqq.setVisibility(View.GONE);
            nim_advanced_fuqunzhu.setEnabled(false);

            nim_advanced_qgg.setEnabled(false);
            nim_advanced_qlmc.setEnabled(false);
        } else {//副群主
            rl_cqq.setVisibility(View.VISIBLE);
            nim_advanced_qgg.setEnabled(true);
            nim_advanced_qlmc.setEnabled(true);
        }
    }


    private void requestMembers() {// 获取群成员
        // Each call fetches the full list again. Invite, remove and init all rely on this to bring
        // members and roles up to date.
        NimUIKit.getTeamProvider().fetchTeamMemberList(MyTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                Log.e("变更群组信息", "success：" + success + "     members:" + result + "   code：" + code);
                // Only a successful, non-empty result is used.
                if (success && result != null && !result.isEmpty()) {
                    addTeamMembers(result);
                }
            }
        });
    }

    // 退出群
    private void quitTeam() {
        // The progress dialog stays until a callback dismisses it. On success the caller Activity
        // closes at once, and after 1000 ms the team's rows are removed from the recent fragment,
        // a toast is shown and this screen finishes.
        DialogMaker.showProgressDialog(this, getString(R.string.empty), true);
        NIMClient.getService(TeamService.class).quitTeam(MyTeamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (mContext2 != null) {
                    mContext2.finish();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(RecentContactsFragment.mRecentContactsFragment!=null&&RecentContactsFragment.mRecentContactsFragment.items!=null){
                            for(int i=0;i< RecentContactsFragment.mRecentContactsFragment.items.size();i++){
                                // Ids are trimmed on both sides before comparing, so stray
                                // whitespace does not stop a match.
                                if( RecentContactsFragment.mRecentContactsFragment.items.get(i).getContactId().trim().equals(MyTeamId.trim())){
                                    RecentContactsFragment.mRecentContactsFragment.shanchu( RecentContactsFragment.mRecentContactsFragment.items.get(i),i);
                                }
                            }
                        }
                        Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.quit_team_success, Toast.LENGTH_SHORT).show();
                        DialogMaker.dismissProgressDialog();
                finish();
                    }
                },1000);


            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.quit_team_failed, Toast.LENGTH_SHORT).show();
                DialogMaker.dismissProgressDialog();
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }
    // 解散
    private void dismissTeam() {
        DialogMaker.showProgressDialog(this, getString(R.string.empty), true);
        // On success, local cleanup runs only when a recent entry was found. A DISMISS result is
        // set, and then both the caller Activity and this screen finish. On failure the dialog is
        // closed, and only a failed call shows a toast.
        NIMClient.getService(TeamService.class).dismissTeam(MyTeamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // The recent entry and its local history are deleted, so the dismissed team leaves
                // no chat behind on this device.
                if (recent != null) {//删除消息列表
                    NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                    NIMClient.getService(MsgService.class).clearChattingHistory(MyTeamId, recent.getSessionType());
                    if (recentContact != null) {
                        for (int i = 0; i < recentContact.size(); i++) {
                            if (recentContact.get(i).getContactId().trim().equals(MyTeamId.trim())) {
                                if(RecentContactsFragment.mRecentContactsFragment!=null&&RecentContactsFragment.mRecentContactsFragment.adapter!=null){
                                    Log.e("recentContact", recentContact.get(i).getContactId() + "-----" + i+"------"+MyTeamId);
                                    // The index i comes from the snapshot taken in updateTeamInfo,
                                    // so it refers to the fragment's rows as they were at that
                                    // moment.
                                    RecentContactsFragment.mRecentContactsFragment.adapter.remove(i);

                                    // The refresh is posted to run after the adapter removal has
                                    // been handled.
                                    new Handler().post(new Runnable(){
                                        public void run() {
                                            RecentContactsFragment.mRecentContactsFragment.refreshMessages(true);
                                        }
                                    });

                                }
                            }
                        }
                    }
                }
                setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_EXTRA_REASON, RESULT_EXTRA_REASON_DISMISS));
                Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.dismiss_team_success, Toast.LENGTH_SHORT).show();
                DialogMaker.dismissProgressDialog();
                if (mContext2 != null) {
                    mContext2.finish();
                }
                finish();

            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.dismiss_team_failed, Toast.LENGTH_SHORT).show();
                DialogMaker.dismissProgressDialog();
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }
    // 群公告
    private void setAnnouncement(String ann) {
        // The newest announcement is parsed out of the team's announcement string. If there is
        // none, the hint becomes "无" and the text is left alone. Otherwise the content is both
        // hint and text, so updateAnnounce sees no change until the user edits it.
        Announcement an = AnnouncementHelper.getLastAnnouncement(MyTeamId, ann);
        if (an == null) {
            nim_advanced_qgg.setHint("无");
        } else {
            nim_advanced_qgg.setHint(an.getContent());
            nim_advanced_qgg.setText(an.getContent());
        }
    }

    /**
     * 邀请
     * @param members 被邀请的帐号
     */
    public void inviteMembers(ArrayList<String> members) {// 群成员邀请
        DialogMaker.showProgressDialog(this, getString(R.string.empty), true);
        Log.e("添加群成员参数信息", MyTeamId + "   " + members);
        // The accounts are sent as picked; the server answers with the list of accounts it could
        // not add.
        NIMClient.getService(TeamService.class).addMembers(MyTeamId, members).setCallback(
                new RequestCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> failedAccounts) {
                        Log.e("failedAccounts",failedAccounts+"");
                        // A non-empty failure list goes to TeamHelper.onMemberTeamNumOverrun and
                        // nothing is refreshed. An empty list reloads team info and members, asks
                        // for the group icon to be rebuilt and shows a toast; the dialog is closed
                        // in both cases.
                        if (failedAccounts != null && !failedAccounts.isEmpty()) {
                            TeamHelper.onMemberTeamNumOverrun(failedAccounts, AdvancedTeamInfoActivity1.this);
                        } else {
                            loadTeamInfo();
                            requestMembers();//刷新群组成员

                            UpdateHeader();
                            Toast.makeText(AdvancedTeamInfoActivity1.this, "群成员添加成功", Toast.LENGTH_SHORT).show();
                        }
                        DialogMaker.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 810 closes the dialog without a toast or log; every other code is
                        // shown and logged.
                        if (code != 810) {
                            Toast.makeText(AdvancedTeamInfoActivity1.this, "invite members failed, code=" + code, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "invite members failed, code=" + code);
                        }
                        DialogMaker.dismissProgressDialog();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                    }
                }
        );
    }

    //移出群组成员
    public void removeMembers(List<String> members) {// 群成员移除
        DialogMaker.showProgressDialog(this, getString(R.string.empty), true);
        // Success refreshes the same way as a successful invite. A failure or exception only
        // closes the dialog, without a message.
        NIMClient.getService(TeamService.class).removeMembers(MyTeamId, members).setCallback(
                new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        loadTeamInfo();
                        requestMembers();//刷新群组成员
                        UpdateHeader();
                        Toast.makeText(AdvancedTeamInfoActivity1.this, "群成员删除成功", Toast.LENGTH_LONG).show();
                        DialogMaker.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int code) {
                        DialogMaker.dismissProgressDialog();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                    }
                }
        );
    }

    /**
     * 根据群id，进行更新群图片
     */
    private void UpdateHeader(){
        // POSTs the team id and creator account to the group-icon service and, on success,
        // refreshes the recent list so the new icon appears. The response body is not read and
        // failures are not handled.
        OkGo.<String>post("http://im.example/im/tl/api/updategroupicon")
                .tag(this)
                .params("tid", MyTeamId)
                .params("accid", creator)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (RecentContactsFragment.mRecentContactsFragment != null) {
                            RecentContactsFragment.mRecentContactsFragment.refreshMessages(true);
                        }
                    }
                });
    }


    // 设置是否为长期群
    private void setIsLongTeam(final boolean isLongTeam) {
        // With no team loaded, nothing happens and no toast is shown.
        if (MyTeam != null) {
            filed = TeamFieldEnum.Extension;
            String group_property = MyTeam.getExtension();
            ExtensionBean teamExt = null;
            Gson gson = new Gson();
            try {
                // A null extension gives a null bean from Gson, and malformed JSON is printed;
                // either way a new bean is used below.
                teamExt = gson.fromJson(group_property, ExtensionBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (teamExt == null) {
                teamExt = new ExtensionBean();
            }
            // Only isLong changes. The JSON is rebuilt from ExtensionBean, so only its isLong and
            // isDept fields are written back. The "1" and "0" values match the "1" check in
            // updateTeamInfo.
            teamExt.setIsLong(isLongTeam ? "1" : "0");
            // 长期群
            NIMClient.getService(TeamService.class)
                    .updateTeam(MyTeamId, filed, gson.toJson(teamExt))
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            if (isLongTeam) {
                                Toast.makeText(
                                        AdvancedTeamInfoActivity1.this,
                                        R.string.set_long_team_open_success,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(
                                        AdvancedTeamInfoActivity1.this,
                                        R.string.set_long_team_close_success,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            // 保存长期群
                            saveChangqiqun(MyTeamId, isLongTeam);
                        }

                        @Override
                        public void onFailed(int code) {
                            // Code 802 shows the no-permission toast; other failures and
                            // exceptions pass silently.
                            if (code == 802) {
                                Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {
                        }
                    });
        }
    }

    // 保存群信息
    private void saveTeamProperty() {
        // The hint holds the name loaded by updateTeamInfo and serves as the old value. For
        // example, with hint "A" and text "A" nothing is sent, while text "B" sends a Name update
        // of "B"; empty text is never sent.
        String old_teamProperty = String.valueOf(nim_advanced_qlmc.getHint());
        String teamProperty = nim_advanced_qlmc.getText().toString();
        if (TextUtils.isEmpty(teamProperty) || teamProperty.equals(old_teamProperty)
                || MyTeamId == null) {
        } else {
            filed = TeamFieldEnum.Name;
            NIMClient.getService(TeamService.class)
                    .updateTeam(MyTeamId, filed, teamProperty)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.update_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(int code) {
                            if (code == 802) {
                                Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
        }
    }


    // 更新公告
    private void updateAnnounce() {
        // Works like the name check: setAnnouncement put the latest content into the hint, so only
        // non-empty edited text gets through.
        String old_ann = String.valueOf(nim_advanced_qgg.getHint());
        String announce = nim_advanced_qgg.getText().toString();
        if (TextUtils.isEmpty(announce) || announce.equals(old_ann)) {
            return;
        } else {
            // makeAnnounceJson is given the existing announcement string and the new text in both
            // of its last two arguments; the result is what gets stored as the team announcement.
            String annoc = AnnouncementHelper.makeAnnounceJson(MyTeam.getAnnouncement(), announce, announce);
            NIMClient.getService(TeamService.class)
                    .updateTeam(MyTeamId, TeamFieldEnum.Announcement, annoc)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            Toast.makeText(AdvancedTeamInfoActivity1.this, R.string.update_success, Toast.LENGTH_SHORT).show();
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

    /********************************
     * 点击事件
     *******************************/

    @Override
    public void onClick(View v) {
        // Branches on the clicked view id; the copy dialog, the clear dialog and the search screen
        // are all reached from here.
        int viewId = v.getId();
        if (viewId == R.id.layout_back) {// 返回
            // Name and announcement are saved only on this path, before finishing. Both calls are
            // asynchronous, so their toasts can appear after this screen has closed.
            saveTeamProperty();
            updateAnnounce();
            finish();

        } else if (viewId == R.id.nim_jiesanqunzu) {// 解散群组
            // The owner is offered a dismiss dialog and everyone else a quit dialog; each action
            // runs only after OK.
            if (fromAccount.equals(creator)) {// 群主解散该群
                EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doOkAction() {
                        dismissTeam();
                    }

                    @Override
                    public void doCancelAction() {
                    }

                };

                //这是弹出提示的对话框
                EasyAlertDialogHelper.createOkCancelDiolag(mContext, null, "确定要退解散该群吗？", true, listener).show();
            } else {// 群成员退群

                EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doOkAction() {
                        quitTeam();
                    }

                    @Override
                    public void doCancelAction() {
                    }
                };
                //这是弹出提示的对话框
                EasyAlertDialogHelper.createOkCancelDiolag(mContext, null, "确定要退出该群吗？", true, listener).show();

            }
        } else if (viewId == R.id.nim_advanced_qkxx) {// 清空消息的响应事件
            notifyClearMessages();
        } else if (viewId == R.id.nim_advanced_cjzq) {// 复制群
            // The input callback only logs. The positive button reads the edit text directly and
            // passes it to createAdvancedTeam, where an empty title falls back to a default name.
            new MaterialDialog.Builder(mContext)
                    .title("复制群")
                    .widgetColor(Color.BLUE)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .negativeColor(Color.parseColor("#BDBDBD"))
                    .positiveColor(Color.parseColor("#4798D9"))
                    .positiveText("确定")
                    .negativeText("取消")
                    .input("请输入群名称", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            Log.i("yqy","输入的是：" + input);
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    String title = dialog.getInputEditText().getText().toString();
                    createAdvancedTeam(title);
                }
            }).show();
        } else if (viewId == R.id.nim_advanced_czltjl) {// 搜索聊天记录的响应事件
            SearchMessageActivity.start(mContext,MyTeamId, SessionTypeEnum.Team);
        }
    }

    /**
     * 创建高级群
     */
    public  void createAdvancedTeam(String title) {
        // Creates a new advanced team named by the title, or "群聊" when it is empty, with
        // BeInviteMode NoAuth. It invites the accounts currently in memberAccounts, so the copy
        // matches the membership last loaded.
        DialogMaker.showProgressDialog(mContext, "请稍后...", true);
        String teamName = title;
        // 高级群
        if (TextUtils.isEmpty(teamName)){
            teamName="群聊";
        }
        TeamTypeEnum type = TeamTypeEnum.Advanced;
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, teamName);
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        NIMClient.getService(TeamService.class).createTeam(fields, type, "欢迎进入", memberAccounts).setCallback(new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult result) {
                Log.i("batterymanager", "create team success, team id =" + result.getTeam().getId() + ", now begin to update property...");
                onCreateSuccess(mContext, result);
                DialogMaker.dismissProgressDialog();
            }

            @Override
            public void onFailed(int code) {
                String toastMsg = null;
                // Codes 801 and 806 pick specific capacity messages, the first using
                // DEFAULT_TEAM_CAPACITY; any other code shows the generic failure text with the
                // code appended.
                if (code == 801) {
                    toastMsg = mContext.getString(R.string.over_team_member_capacity, DEFAULT_TEAM_CAPACITY);
                } else if (code == 806) {
                    toastMsg = mContext.getString(R.string.over_team_capacity);
                } else {
                    toastMsg = mContext.getString(R.string.create_team_failed) + ", code=" + code;
                }

                Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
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
     * 群创建成功跳转到会话界面
     */
    public  void onCreateSuccess(final Context context, CreateTeamResult result) {

        // A null result or team is only logged and stops here, and the caller screen stays open.
        if (result == null) {
            Log.e("batterymanager", "onCreateSuccess exception: team is null");
            return;
        }
        final Team createdTeam = result.getTeam();
        if (createdTeam == null) {
            Log.e("batterymanager", "onCreateSuccess exception: team is null");
            return;
        }
        Log.i("batterymanager", "create and update team success");

        // Accounts that could not be invited go to TeamHelper.onMemberTeamNumOverrun; otherwise a
        // success toast is shown.
        ArrayList<String> failedList = result.getFailedInviteAccounts();
        if (failedList != null && !failedList.isEmpty()) {
            TeamHelper.onMemberTeamNumOverrun(failedList, context);
        } else {
            Toast.makeText(mContext, R.string.create_team_success, Toast.LENGTH_SHORT).show();
        }

        // 发送一条tip消息
        Map<String, Object> content = new HashMap<>(1);
        String hide_tip = "成功创建高级群";
        content.put("content", hide_tip);
        IMMessage message = MessageBuilder.createTipMessage(createdTeam.getId(), SessionTypeEnum.Team);
        message.setRemoteExtension(content);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;// 未读记数
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);

        final String tid = createdTeam.getId();
        final String accid = createdTeam.getCreator();
        // After 20 ms on the main looper, the caller Activity is finished, the new team's chat is
        // opened, the icon update is requested for the new team, and this screen is finished.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext2 != null) {
                    mContext2.finish();
                }
                NimUIKit.startTeamSession(context, createdTeam.getId());//跳入聊天界面
                //根据群id，更新新建的群图片
                OkGo.<String>post("http://im.example/im/tl/api/updategroupicon")
                        .tag(context)
                        .params("tid", tid)
                        .params("accid", accid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                            }
                        });
                AdvancedTeamInfoActivity1.this.mActivity.finish();
            }
        }, 20);
    }

    // 置顶
    private void addTag(RecentContact recent, long tag) {
        // ORs the bit in: a tag of 2 with tag 1 becomes 3, and the other bits are kept.
        recent.setTag(recent.getTag() | tag);
    }

    // 取消置顶
    private void removeTag(RecentContact recent, long tag) {
        // Clears only the given bits: 3 & ~1 gives 2.
        recent.setTag(recent.getTag() & ~tag);
    }

    // 是否置顶
    private boolean isTagSet(RecentContact recent, long tag) {
        // True only when every bit of tag is set; for 1 this is a plain check of the sticky bit.
        return (recent.getTag() & tag) == tag;
    }

    /**
     * Bit value ORed into a recent contact's tag by the pin switch and checked in updateTeamInfo.
     */
    public static final long RECENT_TAG_STICKY = 1;       // 联系人置顶tag
    public static final long REMIND_TAG_STICKY = 0x2;//提醒消息

    private void saveChangqiqun(String key, boolean value) {
        // commit writes synchronously, so the stored flag is in place before the switch listener
        // reads it again.
        SharedPreferences.Editor editor = getSharedPreferences2().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private boolean getChangqiqun(String key, boolean boolvalue) {
        // Key and file both use the team id, and false is returned when nothing has been stored
        // yet.
        return getSharedPreferences2().getBoolean(key, boolvalue);
    }

    SharedPreferences getSharedPreferences2() {
        // One file per team: for a team id "123" the file is
        // "AdvancedTeamInfoActivity1Changqiqun.123". MyTeamId must be set first, or the name ends
        // in "null".
        return getSharedPreferences(AdvancedTeamInfoActivity1.class.getSimpleName() + "Changqiqun." + MyTeamId, Context.MODE_PRIVATE);
    }

    private void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences1().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private boolean getBoolean(String key, boolean boolvalue) {
        return getSharedPreferences1().getBoolean(key, boolvalue);
    }

    SharedPreferences getSharedPreferences1() {
        // Per-team file named from the class name, a dot and the team id; getBoolean reads from it
        // when findViews runs.
        return getSharedPreferences(AdvancedTeamInfoActivity1.class.getSimpleName() + "." + MyTeamId, Context.MODE_PRIVATE);
    }

    private void saveUnreadBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(key).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public SharedPreferences getSharedPreferences(String key) {
        return getSharedPreferences("unread." + key, Context.MODE_PRIVATE);
    }

    public void notifyClearMessages() {
        EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {

            @Override
            public void doOkAction() {
                // History is cleared for the team session, and then the message panel helper is
                // told, so an open chat view for this team empties as well.
                NIMClient.getService(MsgService.class).clearChattingHistory(MyTeam.getId(), SessionTypeEnum.Team);
                MessageListPanelHelper.getInstance().notifyClearMessages(MyTeam.getId());
            }

            @Override
            public void doCancelAction() {
            }

        };
        EasyAlertDialogHelper.createOkCancelDiolag(this, null, "确定要清空吗？",
                true, listener).show();
    }
    private void doAddFriend(String addFriendvalue, boolean ValidationPassed, String account) {
        VerifyType type;
        if (ValidationPassed) {
            type = VerifyType.DIRECT_ADD;
        } else {
            type = VerifyType.VERIFY_REQUEST;
        }
        if (!NIMClient.getService(FriendService.class).isMyFriend(account)) {
            NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, type, addFriendvalue))
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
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
    // 邀请模式设为所有人可邀请
    private void updateInviteMode(){
        NIMClient.getService(TeamService.class)
                .updateTeam(MyTeamId, TeamFieldEnum.InviteMode, TeamInviteModeEnum.All)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                    }
                });
    }

    // 群扩展结构体
    public static class ExtensionBean {
        /**
         * Gson maps the team extension's isLong and isDept keys onto these strings; a key missing
         * from the JSON stays null. isLong holds "1" or "0" as written by setIsLongTeam.
         */
        private String isLong; // 是否长期群
        private String isDept; // 是否为部门群

        public String getIsLong() {
            return isLong;
        }

        public String getIsDept() {
            return isDept;
        }

        public void setIsLong(String isLong) {
            this.isLong = isLong;
        }

        public void setIsDept(String isDept) {
            this.isDept = isDept;
        }
    }
}
