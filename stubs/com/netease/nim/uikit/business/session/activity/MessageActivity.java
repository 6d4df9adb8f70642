/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity1;
import com.netease.nim.uikit.business.team.activity.PeopleInfoActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * The chat screen of a one-to-one or team conversation, kept plain: it shows whom the chat is with, the
 * conversation's latest message, and opens the team settings (team) or the person's details (one-to-one).
 */
public class MessageActivity extends UI {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_TYPE = "type";

    private String sessionId;
    private SessionTypeEnum sessionType;
    private TextView titleView;
    private TextView latestView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Intent makeIntent(Context context, String sessionId, SessionTypeEnum type) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, sessionId);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        Object type = getIntent().getSerializableExtra(EXTRA_TYPE);
        sessionType = type instanceof SessionTypeEnum ? (SessionTypeEnum) type : SessionTypeEnum.P2P;

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(titleView);

        TextView idView = new TextView(this);
        idView.setText((sessionType == SessionTypeEnum.Team ? "群聊 " : "单聊 ") + sessionId);
        root.addView(idView);

        latestView = new TextView(this);
        latestView.setPadding(0, padding, 0, padding);
        root.addView(latestView);

        Button info = new Button(this);
        info.setText(sessionType == SessionTypeEnum.Team ? "群资料" : "详细资料");
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInfo();
            }
        });
        root.addView(info);
        setContentView(root);

        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTitle();
        showLatest();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, false);
        super.onDestroy();
    }

    private void openInfo() {
        if (sessionType == SessionTypeEnum.Team) {
            AdvancedTeamInfoActivity1.start(this, sessionId, NimUIKit.getAccount());
        } else {
            Intent intent = new Intent(this, PeopleInfoActivity.class);
            intent.putExtra("isTeam", 1);
            intent.putExtra("account", sessionId);
            startActivity(intent);
        }
    }

    private void showTitle() {
        String title;
        if (sessionType == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(sessionId);
            title = team == null || TextUtils.isEmpty(team.getName()) ? sessionId : team.getName();
        } else {
            title = UserInfoHelper.getUserDisplayName(sessionId);
        }
        titleView.setText(title);
        setTitle(title);
    }

    /**
     * Unlike the UI kit's chat screen, which lists the conversation's messages and lets the user
     * send new ones, this stub only shows the content of the conversation's entry in the
     * recent-contact list.
     */
    private void showLatest() {
        for (RecentContact recent : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (isThisSession(recent)) {
                latestView.setText("最近消息：" + (recent.getContent() == null ? "" : recent.getContent()));
                return;
            }
        }
        latestView.setText("暂无消息");
    }

    private boolean isThisSession(RecentContact recent) {
        return recent != null && recent.getSessionType() == sessionType
                && recent.getContactId() != null && recent.getContactId().equals(sessionId);
    }

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            for (RecentContact recent : recents) {
                if (isThisSession(recent)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLatest();
                        }
                    });
                    return;
                }
            }
        }
    };

    private final MessageListPanelHelper.LocalMessageObserver clearObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onClearMessages(String account) {
            if (sessionId != null && sessionId.equals(account)) {
                latestView.setText("聊天记录已清空");
            }
        }
    };
}
