/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.api.model.contact;

/** Friend data the kit shows: the alias (remark name) the logged-in account gave a friend. */
public class ContactProvider {

    /**
     * The alias of a friend, or null when there is none. The IM service stand-in stores aliases
     * (FriendService.updateFriendFields) but offers no call that reads them back, so there is never one to
     * give here; callers then fall back to the user name (UserInfoHelper).
     */
    public String getAlias(String account) {
        return null;
    }
}
