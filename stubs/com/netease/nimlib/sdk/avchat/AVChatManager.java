/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls.
 * The call engine itself (media, joining) is a device part and is not rebuilt: rooms are only kept by name. */
package com.netease.nimlib.sdk.avchat;

import android.text.TextUtils;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.impl.Session;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;

import java.util.HashSet;
import java.util.Set;

/** Multi-person call rooms of this process: a logged-in account creates a room under a name not yet taken. */
public class AVChatManager {

    /** Code of a room name that is already taken. */
    public static final int ROOM_EXISTS = 417;

    private static final AVChatManager INSTANCE = new AVChatManager();
    private final Set<String> rooms = new HashSet<>();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public void createRoom(String roomName, String extraMessage, AVChatCallback<AVChatChannelInfo> callback) {
        int refused = 0;
        if (!Session.loggedIn()) {
            refused = Call.LOCAL_FAILURE;
        } else if (TextUtils.isEmpty(roomName)) {
            refused = Call.BAD_ARGUMENT;
        } else {
            synchronized (rooms) {
                if (!rooms.add(roomName)) {
                    refused = ROOM_EXISTS;
                }
            }
        }
        if (refused != 0) {
            callback.onFailed(refused);
        } else {
            callback.onSuccess(new AVChatChannelInfo(roomName));
        }
    }
}
