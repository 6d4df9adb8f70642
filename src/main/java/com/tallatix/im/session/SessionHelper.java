package com.tallatix.im.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens chat sessions from the IM module's screens.
 */
public class SessionHelper {

    /**
     * Opens the chat of the team (group) with the given id.
     */
    public static void startTeamSession(Context context, String tid) {
        // tid goes to NimUIKit unchanged; no null or empty check is made here.
        NimUIKit.startTeamSession(context, tid);
    }
}
