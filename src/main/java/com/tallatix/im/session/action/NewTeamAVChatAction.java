package com.tallatix.im.session.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tallatix.im.DemoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a multi-person audio or video meeting with people picked in the directory: it makes a new
 * room and invites every picked person with a chat message that carries the room (remote extension
 * keys "room", "avchatType", "members", "creator").
 */
public class NewTeamAVChatAction {

    /** Remote-extension key of the room name. */
    public static final String KEY_ROOM = "room";
    /** Remote-extension key of the call kind (AVChatType value). */
    public static final String KEY_AVCHAT_TYPE = "avchatType";
    /** Remote-extension key of the invited accounts. */
    public static final String KEY_MEMBERS = "members";
    /** Remote-extension key of the inviting account. */
    public static final String KEY_CREATOR = "creator";

    private final AVChatType avChatType;

    public NewTeamAVChatAction(AVChatType avChatType) {
        this.avChatType = avChatType;
    }

    /**
     * Creates the room and sends the invitation text to each picked account (the caller itself is
     * skipped). The text is the invitation shown to them, e.g. "张三邀请你视频通话".
     */
    public void onSelectedAccountsResult(final Context context, ArrayList<String> accounts, AVChatType type, final String inviteText) {
        // A type given here wins over the one set in the constructor.
        final AVChatType callType = type != null ? type : avChatType;
        final String me = DemoCache.getAccount();
        final List<String> invited = new ArrayList<>();
        if (accounts != null) {
            for (String account : accounts) {
                // Empty ids, the caller's own account (ignoring case) and repeats are dropped, so
                // nobody gets two invitations.
                if (!TextUtils.isEmpty(account) && !account.equalsIgnoreCase(me) && !invited.contains(account)) {
                    invited.add(account);
                }
            }
        }
        // Nothing is created when no one is left to invite.
        if (invited.isEmpty()) {
            Toast.makeText(context, "请选择参与人员", Toast.LENGTH_SHORT).show();
            return;
        }
        final String roomName = StringUtil.get32UUID();
        // One-element arrays let the send callbacks count. The result toast shows once, after
        // every send has answered.
        final int[] failed = {0};
        final int[] answered = {0};
        // Invitations go out only after the room exists; if creation fails, nobody is invited.
        AVChatManager.getInstance().createRoom(roomName, null, new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo info) {
                for (String account : invited) {
                    IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, inviteText);
                    Map<String, Object> extension = new HashMap<>();
                    extension.put(KEY_ROOM, roomName);
                    extension.put(KEY_AVCHAT_TYPE, callType.getValue());
                    // Each message carries its own copy of the full invited list.
                    extension.put(KEY_MEMBERS, new ArrayList<>(invited));
                    extension.put(KEY_CREATOR, me);
                    message.setRemoteExtension(extension);
                    NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            done(false);
                        }

                        @Override
                        public void onFailed(int code) {
                            done(true);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            done(true);
                        }

                        private void done(boolean fail) {
                            if (fail) {
                                failed[0]++;
                            }
                            answered[0]++;
                            // Example: with 3 invited and 1 failure the toast reads "邀请发送失败1人";
                            // with no failure it reads "已向3人发出邀请".
                            if (answered[0] == invited.size()) {
                                int sent = invited.size() - failed[0];
                                Toast.makeText(context, failed[0] == 0 ? "已向" + sent + "人发出邀请"
                                        : "邀请发送失败" + failed[0] + "人", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(context, "创建房间失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(context, "创建房间失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
