/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.impl.Session;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** Profile fields of each account, kept in this process. */
public class UserService {

    private static final Map<String, Map<UserInfoFieldEnum, Object>> USERS = new HashMap<>();

    /** Changes fields of the logged-in account's profile. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (!Session.loggedIn()) {
            return Call.failed(Call.LOCAL_FAILURE);
        }
        synchronized (USERS) {
            Map<UserInfoFieldEnum, Object> user = USERS.get(Session.account());
            if (user == null) {
                user = new EnumMap<>(UserInfoFieldEnum.class);
                USERS.put(Session.account(), user);
            }
            if (fields != null) {
                user.putAll(fields);
            }
        }
        return Call.ok(null);
    }

    /** A field of an account's profile (null if never set). */
    public Object getUserField(String account, UserInfoFieldEnum field) {
        synchronized (USERS) {
            Map<UserInfoFieldEnum, Object> user = USERS.get(account);
            return user == null ? null : user.get(field);
        }
    }
}
