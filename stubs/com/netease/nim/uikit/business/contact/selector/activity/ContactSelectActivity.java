/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts of one kind (teams of the logged-in account). Single choice returns on the first tap;
 * multiple choice returns on "确定", at most maxSelectNum. The ids come back as RESULT_OK with an
 * ArrayList&lt;String&gt; under RESULT_DATA.
 */
public class ContactSelectActivity extends UI {

    public static final String RESULT_DATA = "RESULT_DATA";
    private static final String EXTRA_OPTION = "EXTRA_OPTION";

    /** What the selector lists. */
    public enum ContactSelectType {
        TEAM
    }

    /** How the selector is set up. */
    public static class Option implements Serializable {
        /** Screen title. */
        public String title;
        public ContactSelectType type = ContactSelectType.TEAM;
        /** Several may be picked. */
        public boolean multi = true;
        /** Most that may be picked in multiple choice. */
        public int maxSelectNum = Integer.MAX_VALUE;
    }

    private Option option;
    private ListView listView;
    private final List<String> ids = new ArrayList<>();

    /** Opens the selector; from an Activity its onActivityResult gets the result under requestCode. */
    public static void startActivityForResult(Context context, Option option, int requestCode) {
        Intent intent = new Intent(context, ContactSelectActivity.class);
        intent.putExtra(EXTRA_OPTION, option == null ? new Option() : option);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra(EXTRA_OPTION);
        option = extra instanceof Option ? (Option) extra : new Option();

        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText(TextUtils.isEmpty(option.title) ? "选择" : option.title);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (option.multi) {
            Button confirm = new Button(this);
            confirm.setText("确定");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelection();
                }
            });
            bar.addView(confirm);
        }
        root.addView(bar);

        listView = new ListView(this);
        List<String> names = new ArrayList<>();
        for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            ids.add(team.getId());
            names.add(TextUtils.isEmpty(team.getName()) ? team.getId() : team.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, option.multi
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        listView.setChoiceMode(option.multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!option.multi) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(ids.get(position));
                    finishWith(one);
                } else if (listView.getCheckedItemCount() > option.maxSelectNum) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ContactSelectActivity.this, "最多选择" + option.maxSelectNum + "个",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (ids.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setPadding(padding, padding, padding, padding);
            empty.setText("暂无群组");
            root.addView(empty);
        }
        setContentView(root);
    }

    private void returnSelection() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < ids.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(ids.get(i));
            }
        }
        if (selected.isEmpty()) {
            Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
            return;
        }
        finishWith(selected);
    }

    private void finishWith(ArrayList<String> selected) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, selected));
        finish();
    }
}
