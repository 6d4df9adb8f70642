/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.Serializable;

/** A conversation as kept by MsgService. */
public final class RecentContactImpl implements RecentContact, Serializable {

    private final String contactId;
    private final SessionTypeEnum sessionType;
    private volatile long tag;
    private volatile String content;
    private volatile MsgTypeEnum msgType;
    private volatile long time;
    private volatile int unreadCount;

    public RecentContactImpl(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** The key MsgService files it under. */
    public static String key(String contactId, SessionTypeEnum sessionType) {
        return sessionType + "/" + contactId;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    /** Takes the latest message's summary; counts it as unread when asked to. */
    public void update(String latestContent, MsgTypeEnum latestType, long latestTime, boolean unread) {
        content = latestContent;
        msgType = latestType;
        time = latestTime;
        if (unread) {
            unreadCount++;
        }
    }

    @Override
    public String toString() {
        return "RecentContact{" + sessionType + "/" + contactId + "}";
    }
}
