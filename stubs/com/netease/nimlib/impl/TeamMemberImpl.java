/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.Map;

/** A team member as kept by TeamService. */
public final class TeamMemberImpl implements TeamMember, Serializable {

    private final String tid;
    private final String account;
    private final long joinTime;
    private volatile TeamMemberType type;
    private volatile boolean inTeam = true;

    public TeamMemberImpl(String tid, String account, TeamMemberType type, long joinTime) {
        this.tid = tid;
        this.account = account;
        this.type = type;
        this.joinTime = joinTime;
    }

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public TeamMemberType getType() {
        return type;
    }

    public void setType(TeamMemberType type) {
        this.type = type;
    }

    @Override
    public String getTeamNick() {
        // Always null here; the SDK gives the member's team nickname.
        return null;
    }

    @Override
    public boolean isMute() {
        // Always false here, unlike the SDK's mute state.
        return false;
    }

    @Override
    public long getJoinTime() {
        return joinTime;
    }

    @Override
    public boolean isInTeam() {
        return inTeam;
    }

    public void leave() {
        inTeam = false;
    }

    @Override
    public Map<String, Object> getExtension() {
        // Always null here, unlike the SDK's member extension.
        return null;
    }

    @Override
    public String toString() {
        return "TeamMember{" + tid + "/" + account + " " + type + (inTeam ? "" : " left") + "}";
    }
}
