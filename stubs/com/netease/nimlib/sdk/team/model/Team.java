/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

/** A group chat, as seen by the logged-in account. */
public interface Team {

    String getId();

    String getName();

    TeamTypeEnum getType();

    String getCreator();

    String getExtension();

    String getAnnouncement();

    TeamInviteModeEnum getTeamInviteMode();

    /** The logged-in account's notify setting for this team. */
    TeamMessageNotifyTypeEnum getMessageNotifyType();

    int getMemberCount();

    /** Whether the logged-in account is a member of this (not dismissed) team. */
    boolean isMyTeam();
}
