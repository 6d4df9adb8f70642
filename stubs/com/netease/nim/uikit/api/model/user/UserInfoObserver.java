/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.api.model.user;

import java.util.List;

/** Told when the profiles of some accounts changed. */
public interface UserInfoObserver {

    void onUserInfoChanged(List<String> accounts);
}
