/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.util.Map;

/** A member of a team. TeamMemberBean (src/main/java) implements exactly these methods. */
public interface TeamMember {

    String getTid();

    String getAccount();

    TeamMemberType getType();

    String getTeamNick();

    boolean isMute();

    long getJoinTime();

    boolean isInTeam();

    Map<String, Object> getExtension();
}
