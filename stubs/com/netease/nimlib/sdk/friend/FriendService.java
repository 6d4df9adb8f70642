/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.friend;

import android.text.TextUtils;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.impl.Session;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends of each account, kept in this process. A direct add makes both accounts friends at once; a
 * verify request is only recorded (nobody answers it here).
 */
public class FriendService {

    private static final Object LOCK = new Object();
    /** Account to its friends, each with its friend fields (alias). */
    private static final Map<String, Map<String, Map<FriendFieldEnum, Object>>> FRIENDS = new HashMap<>();
    /** Account to the requests it sent: requested account to message. */
    private static final Map<String, Map<String, String>> REQUESTS = new HashMap<>();

    public InvocationFuture<Void> addFriend(AddFriendData data) {
        String me = Session.account();
        if (!Session.loggedIn()) {
            return Call.failed(Call.LOCAL_FAILURE);
        }
        if (data == null || TextUtils.isEmpty(data.getAccount()) || data.getAccount().equals(me)) {
            return Call.failed(Call.BAD_ARGUMENT);
        }
        synchronized (LOCK) {
            if (data.getVerifyType() == VerifyType.DIRECT_ADD) {
                friendsOf(me, true).put(data.getAccount(), new HashMap<FriendFieldEnum, Object>());
                if (!friendsOf(data.getAccount(), true).containsKey(me)) {
                    friendsOf(data.getAccount(), true).put(me, new HashMap<FriendFieldEnum, Object>());
                }
            } else {
                Map<String, String> sent = REQUESTS.get(me);
                if (sent == null) {
                    sent = new LinkedHashMap<>();
                    REQUESTS.put(me, sent);
                }
                sent.put(data.getAccount(), data.getMsg());
            }
        }
        return Call.ok(null);
    }

    /** Changes fields (the alias) of a friend of the logged-in account; 404 if not a friend. */
    public InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
        synchronized (LOCK) {
            Map<String, Map<FriendFieldEnum, Object>> friends = friendsOf(Session.account(), false);
            Map<FriendFieldEnum, Object> friend = friends == null ? null : friends.get(account);
            if (friend == null) {
                return Call.failed(Call.NOT_FOUND);
            }
            if (fields != null) {
                friend.putAll(fields);
            }
        }
        return Call.ok(null);
    }

    public boolean isMyFriend(String account) {
        synchronized (LOCK) {
            Map<String, Map<FriendFieldEnum, Object>> friends = friendsOf(Session.account(), false);
            return friends != null && friends.containsKey(account);
        }
    }

    public List<String> getFriendAccounts() {
        synchronized (LOCK) {
            Map<String, Map<FriendFieldEnum, Object>> friends = friendsOf(Session.account(), false);
            return friends == null ? new ArrayList<String>() : new ArrayList<>(friends.keySet());
        }
    }

    private static Map<String, Map<FriendFieldEnum, Object>> friendsOf(String account, boolean create) {
        Map<String, Map<FriendFieldEnum, Object>> friends = account == null ? null : FRIENDS.get(account);
        if (friends == null && create && account != null) {
            friends = new LinkedHashMap<>();
            FRIENDS.put(account, friends);
        }
        return friends;
    }
}
