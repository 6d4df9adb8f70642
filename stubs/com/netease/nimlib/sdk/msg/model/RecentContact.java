/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** One conversation of the logged-in account, as of its latest message. */
public interface RecentContact {

    String getContactId();

    SessionTypeEnum getSessionType();

    /** App-defined bits (for example "sticky"); saved through MsgService.updateRecent. */
    long getTag();

    void setTag(long tag);

    String getContent();

    MsgTypeEnum getMsgType();

    long getTime();

    int getUnreadCount();
}
