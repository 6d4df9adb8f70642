package com.netease.nim.uikit.business.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.MemberAdapter;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Deputy owners (team managers) of a team: every member but the owner, checked when a manager.
 * The owner checks and unchecks members (at most MAX_MANAGERS) and "完成" applies the difference
 * with TeamService.removeManagers / addManagers. AdvancedTeamInfoActivity1 finishes itself when it
 * opens this screen, so no result goes back; on leaving, this screen opens the team info again.
 * Extras: "teamId", "members" and "managerList" (Serializable List of accounts).
 */
public class TeamMemberListActivity extends UI implements View.OnClickListener {
    /**
     * The team info screen shows two deputy-owner slots.
     */
    private static final int MAX_MANAGERS = 2;

    private String mTeamId;
    /**
     * Managers when the screen opened (as the team service reports them once loaded).
     */
    private final ArrayList<String> mOldManagers = new ArrayList<>();
    /**
     * The edited managers; MemberAdapter reads this same list.
     */
    private final ArrayList<String> mManagers = new ArrayList<>();
    private List<String> mMembers;
    private MemberAdapter mAdapter;
    private boolean mIsOwner;
    private boolean mLoaded;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_list);

        mTeamId = getIntent().getStringExtra("teamId");
        // The extra seeds both lists so that the screen has a state before loading. They are
        // replaced once the service answers with code 200.
        List<String> managers = (List<String>) getIntent().getSerializableExtra("managerList");
        if (managers != null) {
            mOldManagers.addAll(managers);
            mManagers.addAll(managers);
        }
        mMembers = (List<String>) getIntent().getSerializableExtra("members");

        findViewById(R.id.layout_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.layout_tv_center)).setText(R.string.team_manager_title);
        TextView save = findViewById(R.id.layout_tv_right);
        save.setText(R.string.team_manager_save);
        save.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.team_member_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given mManagers itself, so edits to it show on the next bind.
        mAdapter = new MemberAdapter(mManagers);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                toggleManager(position);
            }
        });

        loadMembers();
    }

    private void loadMembers() {
        NIMClient.getService(TeamService.class).queryMemberList(mTeamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                // The answer may arrive after the screen has started finishing; nothing is touched
                // then.
                if (isFinishing()) {
                    return;
                }
                String owner = null;
                List<String> accounts = new ArrayList<>();
                // Only a 200 answer replaces the manager lists. On any other answer owner stays
                // null and the screen closes below.
                if (code == 200 && result != null) {
                    mOldManagers.clear();
                    mManagers.clear();
                    for (TeamMember m : result) {
                        // Members who have left are neither shown nor offered as managers.
                        if (m == null || !m.isInTeam()) {
                            continue;
                        }
                        accounts.add(m.getAccount());
                        if (m.getType() == TeamMemberType.Owner) {
                            owner = m.getAccount();
                        } else if (m.getType() == TeamMemberType.Manager) {
                            mOldManagers.add(m.getAccount());
                            mManagers.add(m.getAccount());
                        }
                    }
                }
                // Without an owner there is no first entry for the adapter to leave out and no way
                // to tell who may edit, so the screen closes.
                if (owner == null) {
                    Toast.makeText(TeamMemberListActivity.this, R.string.team_member_load_failed, Toast.LENGTH_SHORT).show();
                    close();
                    return;
                }
                // Everyone sees the list, but only the owner's toggles are accepted in
                // toggleManager.
                mIsOwner = owner.equals(NimUIKit.getAccount());
                // The info screen's order, still in the team; then anyone it did not know of.
                List<String> ordered = new ArrayList<>();
                // Example: extras order [b, a, z] with team {o, a, b, c} and owner o gives [o, b,
                // a, c]; z is dropped because it is no longer in the team.
                ordered.add(owner);
                if (mMembers != null) {
                    for (String account : mMembers) {
                        if (accounts.contains(account) && !ordered.contains(account)) {
                            ordered.add(account);
                        }
                    }
                }
                for (String account : accounts) {
                    if (!ordered.contains(account)) {
                        ordered.add(account);
                    }
                }
                // Until this is set save() does nothing, so an edit made on the extras' guess is
                // never sent.
                mLoaded = true;
                // MemberAdapter leaves out the first entry, the owner.
                mAdapter.setNewData(ordered);
            }
        });
    }

    private void toggleManager(int position) {
        String account = mAdapter.getItem(position);
        if (account == null) {
            return;
        }
        if (!mIsOwner) {
            Toast.makeText(this, R.string.team_manager_owner_only, Toast.LENGTH_SHORT).show();
        } else if (mManagers.contains(account)) {
            mManagers.remove(account);
        } else if (mManagers.size() >= MAX_MANAGERS) {
            Toast.makeText(this, R.string.team_manager_limit, Toast.LENGTH_SHORT).show();
        } else {
            mManagers.add(account);
        }
        // Rebinding sets the check box (which may have toggled itself) and the "(副群主)" mark
        // from mManagers.
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            onBackPressed();
        } else if (id == R.id.layout_tv_right) {
            save();
        }
    }

    private void save() {
        if (!mLoaded) {
            return;
        }
        // Example: old [a, b] and edited [b, c] give removed [a] and added [c].
        final List<String> removed = new ArrayList<>();
        for (String account : mOldManagers) {
            if (!mManagers.contains(account)) {
                removed.add(account);
            }
        }
        final List<String> added = new ArrayList<>();
        for (String account : mManagers) {
            if (!mOldManagers.contains(account)) {
                added.add(account);
            }
        }
        // With no change, no call is made and the screen goes straight back.
        if (removed.isEmpty() && added.isEmpty()) {
            close();
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.empty), false);
        // Removing first keeps the team within the limit while the new ones are added.
        if (removed.isEmpty()) {
            addManagers(added);
        } else {
            // If removal fails, the add is not tried, so the server keeps the old managers.
            NIMClient.getService(TeamService.class).removeManagers(mTeamId, removed).setCallback(new ManagerCallback() {
                @Override
                public void onSuccess(List<TeamMember> param) {
                    // This keeps mOldManagers equal to what the server holds, so a retry after a
                    // failed add sends only the add.
                    mOldManagers.removeAll(removed);
                    if (added.isEmpty()) {
                        saved();
                    } else {
                        addManagers(added);
                    }
                }
            });
        }
    }

    private void addManagers(final List<String> added) {
        NIMClient.getService(TeamService.class).addManagers(mTeamId, added).setCallback(new ManagerCallback() {
            @Override
            public void onSuccess(List<TeamMember> param) {
                // After this mOldManagers equals mManagers, so a second "完成" would find no
                // difference.
                mOldManagers.addAll(added);
                saved();
            }
        });
    }

    private void saved() {
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, R.string.team_manager_saved, Toast.LENGTH_SHORT).show();
        close();
    }

    /**
     * Failure of either call: the edit stays on screen, so the owner can try again.
     */
    private abstract class ManagerCallback implements RequestCallback<List<TeamMember>> {
        /**
         * On failure mManagers keeps the edit and mOldManagers the last confirmed state, so
         * pressing "完成" again retries only what is still missing.
         */
        @Override
        public void onFailed(int code) {
            DialogMaker.dismissProgressDialog();
            Toast.makeText(TeamMemberListActivity.this, getString(R.string.team_manager_failed) + " (" + code + ")", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onException(Throwable exception) {
            DialogMaker.dismissProgressDialog();
            Toast.makeText(TeamMemberListActivity.this, R.string.team_manager_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reopens the team info, because that screen finished itself when it opened this
        // one.
        close();
    }

    /**
     * Back to the team info, which closed itself when it opened this screen. Its start() is not
     * used, because that would replace the chat screen it keeps (to close on quitting the team)
     * with this one; the intent carries the team id under its EXTRA_ID key.
     */
    private void close() {
        // Without a team id there is nothing to reopen, and this screen just closes.
        if (!TextUtils.isEmpty(mTeamId)) {
            Intent intent = new Intent(this, AdvancedTeamInfoActivity1.class);
            intent.putExtra("EXTRA_ID", mTeamId);
            startActivity(intent);
        }
        finish();
    }
}
