/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.team.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * Searching the history of one conversation, kept plain: it shows which conversation it was opened for.
 * The IM service stand-in offers no query over stored messages, so there is nothing to search in yet.
 */
public class SearchMessageActivity extends UI {

    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        Object type = getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        boolean team = type == SessionTypeEnum.Team;

        String name = sessionId;
        if (team) {
            Team t = NIMClient.getService(TeamService.class).queryTeamBlock(sessionId);
            if (t != null && !TextUtils.isEmpty(t.getName())) {
                name = t.getName();
            }
        } else if (sessionId != null) {
            name = UserInfoHelper.getUserDisplayName(sessionId);
        }

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText("搜索聊天记录");
        root.addView(title);
        TextView session = new TextView(this);
        session.setText((team ? "群聊 " : "单聊 ") + name + " (" + sessionId + ")");
        root.addView(session);
        // Unlike the UI kit's message search screen, which takes a keyword and lists the
        // conversation's matching messages, this stub has no search field and always shows the
        // same no-records text.
        TextView result = new TextView(this);
        result.setPadding(0, padding, 0, 0);
        result.setText("没有可搜索的聊天记录");
        root.addView(result);
        setContentView(root);
        setTitle("搜索聊天记录");
    }
}
