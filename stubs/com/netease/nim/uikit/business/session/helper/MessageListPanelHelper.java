/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.session.helper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells open chat screens that the history of a conversation was cleared elsewhere (team settings). */
public final class MessageListPanelHelper {

    private static final MessageListPanelHelper INSTANCE = new MessageListPanelHelper();

    private final List<LocalMessageObserver> observers = new CopyOnWriteArrayList<>();

    /** Told the session id whose messages were cleared. */
    public interface LocalMessageObserver {
        /**
         * Reports clears only; the NIM UI kit's observer is also told of added messages.
         */
        void onClearMessages(String account);
    }

    private MessageListPanelHelper() {
    }

    public static MessageListPanelHelper getInstance() {
        return INSTANCE;
    }

    public void registerObserver(LocalMessageObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void notifyClearMessages(String account) {
        for (LocalMessageObserver observer : observers) {
            observer.onClearMessages(account);
        }
    }
}
