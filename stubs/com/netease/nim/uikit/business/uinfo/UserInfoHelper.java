/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

/** Names of IM accounts as the kit shows them, read from the IM user service. */
public final class UserInfoHelper {

    private UserInfoHelper() {
    }

    /** The profile name of the account, or the account itself when it has none. */
    public static String getUserName(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String name = field(account, "Name");
        return TextUtils.isEmpty(name) ? account : name;
    }

    /** The alias the logged-in account gave this friend, else its profile name, else the account. */
    public static String getUserDisplayName(String account) {
        String alias = NimUIKit.getContactProvider().getAlias(account);
        return TextUtils.isEmpty(alias) ? getUserName(account) : alias;
    }

    /** The avatar url of the account's profile, or null when its profile has none. */
    public static String getAvatar(String account) {
        return TextUtils.isEmpty(account) ? null : field(account, "AVATAR");
    }

    /**
     * A text field of the account's profile, looked up by the field's name, so a field the service does not
     * keep (the service stand-in keeps only Name, no avatar) reads as null.
     */
    private static String field(String account, String fieldName) {
        for (UserInfoFieldEnum field : UserInfoFieldEnum.values()) {
            if (field.name().equalsIgnoreCase(fieldName)) {
                Object value = NIMClient.getService(UserService.class).getUserField(account, field);
                return value == null ? null : value.toString();
            }
        }
        return null;
    }
}
