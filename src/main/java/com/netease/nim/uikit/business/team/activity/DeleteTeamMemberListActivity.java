/*
 * Builds the removal list from the "removemembers" extra, dropping nulls, the user's own account
 * and repeats, and shows it through DeleteTeamMemberAdapter. Child clicks in the list keep
 * mSelected in step with each row's check box. The confirm button sends a copy of mSelected back
 * and finishes, but an empty pick only shows a toast and keeps the screen open.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.DeleteTeamMemberAdapter;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the members to remove from a team. Extra "removemembers": the accounts offered
 * (Serializable List, the owner already left out); the user's own account is not offered either,
 * since leaving is "quit". "删除" returns RESULT_OK with the picked accounts under
 * AdvancedTeamInfoActivity1.RESULT_DATA; the caller removes them.
 */
public class DeleteTeamMemberListActivity extends UI implements View.OnClickListener {

    /**
     * The picked accounts; DeleteTeamMemberAdapter reads this same list.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private DeleteTeamMemberAdapter mAdapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_list);

        ArrayList<String> members = new ArrayList<>();
        // The cast is unchecked, and a missing extra leaves members empty instead of failing.
        List<String> offered = (List<String>) getIntent().getSerializableExtra("removemembers");
        if (offered != null) {
            String self = NimUIKit.getAccount();
            for (String account : offered) {
                // Example: offered [a, self, a, null, b] gives members [a, b], keeping the order
                // in which each account first appears.
                if (account != null && !account.equals(self) && !members.contains(account)) {
                    members.add(account);
                }
            }
        }

        findViewById(R.id.layout_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.layout_tv_center)).setText(R.string.team_remove_title);
        TextView confirm = findViewById(R.id.layout_tv_right);
        confirm.setText(R.string.team_remove_confirm);
        confirm.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.team_member_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeleteTeamMemberAdapter(members);
        mAdapter.setAddList(mSelected);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setNewData(members);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String account = mAdapter.getItem(position);
                if (account == null) {
                    return;
                }
                CheckBox checkBox;
                if (view instanceof CheckBox) {
                    // a tap on the box has toggled it already
                    checkBox = (CheckBox) view;
                } else {
                    // A tap elsewhere in the row finds the row's box and toggles it here. Both
                    // paths therefore leave the box already in its new state before mSelected is
                    // updated to match it.
                    checkBox = view.findViewById(R.id.team_memeber_cb_delete_select);
                    checkBox.toggle();
                }
                if (checkBox.isChecked()) {
                    // The contains check keeps mSelected free of repeats if a checked state is
                    // reported twice for the same account.
                    if (!mSelected.contains(account)) {
                        mSelected.add(account);
                    }
                } else {
                    // remove(Object) drops only the first match, which is enough because the
                    // adding branch never stores an account twice.
                    mSelected.remove(account);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            onBackPressed();
        } else if (id == R.id.layout_tv_right) {
            // With nothing picked, no result is set, so the caller gets nothing until the user
            // picks at least one account.
            if (mSelected.isEmpty()) {
                Toast.makeText(this, R.string.team_remove_none, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            // A fresh copy goes into the result, so it holds the accounts as picked at the moment
            // of confirming.
            data.putStringArrayListExtra(AdvancedTeamInfoActivity1.RESULT_DATA, new ArrayList<>(mSelected));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
