/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Per-message switches. */
public class CustomMessageConfig implements Serializable {

    /** Whether the message counts as unread for its receivers. */
    public boolean enableUnreadCount = true;

    /** Whether the message is routed on to the app server (config key KEY_ENABLE_ROUTE). */
    public boolean enableRoute = true;
}
