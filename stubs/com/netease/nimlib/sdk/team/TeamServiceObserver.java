/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.impl.Observers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/** Registrations for team events; TeamService fires them. */
public class TeamServiceObserver {

    static final Observers<List<Team>> TEAM_UPDATE = new Observers<>();
    static final Observers<Team> TEAM_REMOVE = new Observers<>();
    static final Observers<List<TeamMember>> MEMBER_UPDATE = new Observers<>();
    static final Observers<List<TeamMember>> MEMBER_REMOVE = new Observers<>();

    /** Teams were created or changed (fields, members, notify setting). */
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        TEAM_UPDATE.register(observer, register);
    }

    /** The logged-in account left a team, or the team was dismissed. */
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        TEAM_REMOVE.register(observer, register);
    }

    /** Members joined or changed role. */
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        MEMBER_UPDATE.register(observer, register);
    }

    /** Members left or were removed. */
    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        MEMBER_REMOVE.register(observer, register);
    }
}
