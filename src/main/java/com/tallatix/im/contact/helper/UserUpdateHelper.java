package com.tallatix.im.contact.helper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes one field of the logged-in user's IM profile.
 */
public class UserUpdateHelper {

    /**
     * Sends the new value to the IM service; the callback gets 200 when the profile was changed,
     * otherwise the service's error code (408 on a timeout).
     */
    public static void update(final UserInfoFieldEnum field, final Object value, final RequestCallbackWrapper<Void> callback) {
        // The SDK takes a map of fields; this one holds only the single field being changed, so
        // other profile fields are left as they are.
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        fields.put(field, value);
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // The callback may be null when the caller does not need the result; the update is
                // still sent.
                if (callback != null) {
                    callback.onResult(code, result, exception);
                }
            }
        });
    }
}
