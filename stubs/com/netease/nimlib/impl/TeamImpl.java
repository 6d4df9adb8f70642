/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A team as kept by TeamService (which changes it under its own lock). */
public final class TeamImpl implements Team, Serializable {

    private final String id;
    private final TeamTypeEnum type;
    private final String creator;
    private volatile String name;
    private volatile String extension;
    private volatile String announcement;
    private volatile TeamInviteModeEnum inviteMode = TeamInviteModeEnum.Manager;
    private volatile TeamBeInviteModeEnum beInviteMode = TeamBeInviteModeEnum.NeedAuth;
    private volatile boolean dismissed;
    private final Map<String, TeamMemberImpl> members = new LinkedHashMap<>();
    private final Map<String, TeamMessageNotifyTypeEnum> notifyTypes = new LinkedHashMap<>();

    public TeamImpl(String id, TeamTypeEnum type, String creator) {
        this.id = id;
        this.type = type;
        this.creator = creator;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TeamTypeEnum getType() {
        return type;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    @Override
    public TeamInviteModeEnum getTeamInviteMode() {
        return inviteMode;
    }

    public void setTeamInviteMode(TeamInviteModeEnum inviteMode) {
        this.inviteMode = inviteMode;
    }

    public TeamBeInviteModeEnum getTeamBeInviteMode() {
        return beInviteMode;
    }

    public void setTeamBeInviteMode(TeamBeInviteModeEnum beInviteMode) {
        this.beInviteMode = beInviteMode;
    }

    @Override
    public synchronized TeamMessageNotifyTypeEnum getMessageNotifyType() {
        TeamMessageNotifyTypeEnum notifyType = notifyTypes.get(Session.account());
        return notifyType == null ? TeamMessageNotifyTypeEnum.All : notifyType;
    }

    public synchronized void setMessageNotifyType(String account, TeamMessageNotifyTypeEnum notifyType) {
        notifyTypes.put(account, notifyType);
    }

    @Override
    public synchronized int getMemberCount() {
        return members.size();
    }

    @Override
    public synchronized boolean isMyTeam() {
        return !dismissed && members.containsKey(Session.account());
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public synchronized void dismiss() {
        dismissed = true;
        for (TeamMemberImpl member : members.values()) {
            member.leave();
        }
    }

    public synchronized TeamMemberImpl member(String account) {
        return account == null ? null : members.get(account);
    }

    public synchronized List<TeamMemberImpl> members() {
        return new ArrayList<>(members.values());
    }

    public synchronized List<String> accounts() {
        return new ArrayList<>(members.keySet());
    }

    /** Adds the account if it is not a member yet; answers the new member, or null. */
    public synchronized TeamMemberImpl add(String account, TeamMemberType memberType) {
        if (account == null || account.isEmpty() || members.containsKey(account)) {
            return null;
        }
        TeamMemberImpl member = new TeamMemberImpl(id, account, memberType, System.currentTimeMillis());
        members.put(account, member);
        return member;
    }

    /** Removes the account; answers the member that left, or null. */
    public synchronized TeamMemberImpl remove(String account) {
        TeamMemberImpl member = members.remove(account);
        if (member != null) {
            member.leave();
        }
        return member;
    }

    @Override
    public String toString() {
        return "Team{" + id + " " + name + "}";
    }
}
