/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.impl.Observers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Registrations for message events; MsgService fires them. */
public class MsgServiceObserve {

    static final Observers<IMMessage> MSG_STATUS = new Observers<>();
    static final Observers<List<IMMessage>> RECEIVE = new Observers<>();
    static final Observers<List<RecentContact>> RECENT = new Observers<>();
    static final Observers<RecentContact> RECENT_DELETED = new Observers<>();

    /** A message changed status (sent, failed) or its attachment finished downloading. */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        MSG_STATUS.register(observer, register);
    }

    /** Messages arrived in a conversation of the logged-in account (or were saved locally with notify). */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        RECEIVE.register(observer, register);
    }

    /** Conversations of the logged-in account changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        RECENT.register(observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        RECENT_DELETED.register(observer, register);
    }
}
