/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.team;

import android.text.TextUtils;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.impl.Session;
import com.netease.nimlib.impl.TeamImpl;
import com.netease.nimlib.impl.TeamMemberImpl;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Teams and their members, kept in this process. The logged-in account acts: it creates teams (as owner),
 * invites (owner/managers, or anyone when the invite mode is All), removes (owner/managers), updates
 * (owner/managers), quits (not the owner) and dismisses (owner only). Invitees join at once.
 */
public class TeamService {

    private static final Object LOCK = new Object();
    private static final Map<String, TeamImpl> TEAMS = new LinkedHashMap<>();
    /**
     * Team ids come from this in-process counter, starting at 100000, instead of being assigned by
     * the IM server as in the public SDK.
     */
    private static long nextId = 100000;

    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        String me = Session.account();
        if (!Session.loggedIn()) {
            return Call.failed(Call.LOCAL_FAILURE);
        }
        TeamImpl team;
        List<TeamMember> joined = new ArrayList<>();
        synchronized (LOCK) {
            team = new TeamImpl(String.valueOf(nextId++), type == null ? TeamTypeEnum.Advanced : type, me);
            if (fields != null) {
                for (Map.Entry<TeamFieldEnum, Serializable> field : fields.entrySet()) {
                    if (!apply(team, field.getKey(), field.getValue())) {
                        return Call.failed(Call.BAD_ARGUMENT);
                    }
                }
            }
            joined.add(team.add(me, TeamMemberType.Owner));
            if (members != null) {
                for (String account : members) {
                    // Invitees become members at once, whatever the team's BeInviteMode. In the
                    // public SDK, a team whose BeInviteMode is NeedAuth waits for each invitee to
                    // accept.
                    TeamMemberImpl member = team.add(account, TeamMemberType.Normal);
                    if (member != null) {
                        joined.add(member);
                    }
                }
            }
            TEAMS.put(team.getId(), team);
        }
        TeamServiceObserver.TEAM_UPDATE.fire(Collections.<Team>singletonList(team));
        TeamServiceObserver.MEMBER_UPDATE.fire(joined);
        return Call.ok(new CreateTeamResult(team, new ArrayList<String>()));
    }

    /** Sets one field: Name, Extension, Announcement (String), InviteMode, BeInviteMode (their enums). */
    public InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value) {
        TeamImpl team;
        synchronized (LOCK) {
            team = TEAMS.get(tid);
            int refused = check(team, true);
            if (refused != 0) {
                return Call.failed(refused);
            }
            if (field == null || !apply(team, field, value)) {
                return Call.failed(Call.BAD_ARGUMENT);
            }
        }
        TeamServiceObserver.TEAM_UPDATE.fire(Collections.<Team>singletonList(team));
        return Call.ok(null);
    }

    private static boolean apply(TeamImpl team, TeamFieldEnum field, Serializable value) {
        switch (field) {
            case Name:
                if (!(value instanceof String) || TextUtils.isEmpty((String) value)) {
                    return false;
                }
                team.setName((String) value);
                return true;
            case Extension:
                team.setExtension(value == null ? null : value.toString());
                return true;
            case Announcement:
                team.setAnnouncement(value == null ? null : value.toString());
                return true;
            case InviteMode:
                if (!(value instanceof TeamInviteModeEnum)) {
                    return false;
                }
                team.setTeamInviteMode((TeamInviteModeEnum) value);
                return true;
            case BeInviteMode:
                if (!(value instanceof TeamBeInviteModeEnum)) {
                    return false;
                }
                team.setTeamBeInviteMode((TeamBeInviteModeEnum) value);
                return true;
            default:
                return false;
        }
    }

    /** Answers 0 when the logged-in account may act on the team (as owner/manager if asked), else the code. */
    private static int check(TeamImpl team, boolean needManager) {
        if (!Session.loggedIn()) {
            return Call.LOCAL_FAILURE;
        }
        if (team == null || team.isDismissed()) {
            return Call.NO_TEAM;
        }
        TeamMemberImpl me = team.member(Session.account());
        if (me == null) {
            return Call.NOT_IN_TEAM;
        }
        if (needManager && me.getType() != TeamMemberType.Owner && me.getType() != TeamMemberType.Manager) {
            return Call.NO_PERMISSION;
        }
        return 0;
    }

    /** Sets which of the team's messages notify the logged-in account. */
    public InvocationFuture<Void> muteTeam(String tid, TeamMessageNotifyTypeEnum notifyType) {
        TeamImpl team;
        synchronized (LOCK) {
            team = TEAMS.get(tid);
            int refused = check(team, false);
            if (refused != 0) {
                return Call.failed(refused);
            }
            if (notifyType == null) {
                return Call.failed(Call.BAD_ARGUMENT);
            }
            team.setMessageNotifyType(Session.account(), notifyType);
        }
        TeamServiceObserver.TEAM_UPDATE.fire(Collections.<Team>singletonList(team));
        return Call.ok(null);
    }

    /** Invites the accounts; they join at once. Answers the accounts that could not join (none here). */
    public InvocationFuture<List<String>> addMembers(String tid, List<String> accounts) {
        TeamImpl team;
        List<TeamMember> joined = new ArrayList<>();
        synchronized (LOCK) {
            team = TEAMS.get(tid);
            int refused = check(team, false);
            if (refused == 0 && team.getTeamInviteMode() != TeamInviteModeEnum.All) {
                refused = check(team, true);
            }
            if (refused != 0) {
                return Call.failed(refused);
            }
            if (accounts == null || accounts.isEmpty()) {
                return Call.failed(Call.BAD_ARGUMENT);
            }
            // Accounts join at once here, even under NeedAuth, instead of waiting for each
            // invitee's consent as the public SDK does.
            for (String account : accounts) {
                TeamMemberImpl member = team.add(account, TeamMemberType.Normal);
                if (member != null) {
                    joined.add(member);
                }
            }
        }
        if (!joined.isEmpty()) {
            TeamServiceObserver.MEMBER_UPDATE.fire(joined);
            TeamServiceObserver.TEAM_UPDATE.fire(Collections.<Team>singletonList(team));
        }
        // This always answers an empty list of failed accounts, so a caller never sees a refused
        // invitee from this stub.
        return Call.ok(new ArrayList<String>());
    }

    /** Removes the accounts (owner/managers; the owner cannot be removed, managers only by the owner). */
    public InvocationFuture<Void> removeMembers(String tid, List<String> accounts) {
        TeamImpl team;
        List<TeamMember> removed = new ArrayList<>();
        synchronized (LOCK) {
            team = TEAMS.get(tid);
            int refused = check(team, true);
            if (refused != 0) {
                return Call.failed(refused);
            }
            if (accounts == null || accounts.isEmpty()) {
                return Call.failed(Call.BAD_ARGUMENT);
            }
            boolean iAmOwner = team.member(Session.account()).getType() == TeamMemberType.Owner;
            for (String account : accounts) {
                TeamMemberImpl member = team.member(account);
                if (member == null) {
                    continue;
                }
                if (member.getType() == TeamMemberType.Owner || (member.getType() == TeamMemberType.Manager && !iAmOwner)) {
                    return Call.failed(Call.NO_PERMISSION);
                }
            }
            for (String account : accounts) {
                TeamMemberImpl member = team.remove(account);
                if (member != null) {
                    removed.add(member);
                }
            }
        }
        if (!removed.isEmpty()) {
            TeamServiceObserver.MEMBER_REMOVE.fire(removed);
            TeamServiceObserver.TEAM_UPDATE.fire(Collections.<Team>singletonList(team));
        }
        return Call.ok(null);
    }

    /** Makes members managers (owner only); answers the changed members. */
    public InvocationFuture<List<TeamMember>> addManagers(String tid, List<String> accounts) {
        return setRole(tid, accounts, TeamMemberType.Normal, TeamMemberType.Manager);
    }

    /** Makes managers plain members again (owner only); answers the changed members. */
    public InvocationFuture<List<TeamMember>> removeManagers(String tid, List<String> accounts) {
        return setRole(tid, accounts, TeamMemberType.Manager, TeamMemberType.Normal);
    }

    private InvocationFuture<List<TeamMember>> setRole(String tid, List<String> accounts, TeamMemberType from, TeamMemberType to) {
        List<TeamMember> changed = new ArrayList<>();
        synchronized (LOCK) {
            TeamImpl team = TEAMS.get(tid);
            int refused = check(team, true);
            if (refused == 0 && team.member(Session.account()).getType() != TeamMemberType.Owner) {
                refused = Call.NO_PERMISSION;
            }
            if (refused != 0) {
                return Call.failed(refused);
            }
            if (accounts != null) {
                for (String account : accounts) {
                    TeamMemberImpl member = team.member(account);
                    if (member != null && member.getType() == from) {
                        member.setType(to);
                        changed.add(member);
                    }
                }
            }
        }
        if (!changed.isEmpty()) {
            TeamServiceObserver.MEMBER_UPDATE.fire(changed);
        }
        return Call.ok(changed);
    }

    /** The logged-in account leaves the team (the owner has to dismiss it instead). */
    public InvocationFuture<Void> quitTeam(String tid) {
        TeamImpl team;
        TeamMemberImpl left;
        synchronized (LOCK) {
            team = TEAMS.get(tid);
            int refused = check(team, false);
            if (refused == 0 && team.member(Session.account()).getType() == TeamMemberType.Owner) {
                refused = Call.NO_PERMISSION;
            }
            if (refused != 0) {
                return Call.failed(refused);
            }
            left = team.remove(Session.account());
        }
        TeamServiceObserver.MEMBER_REMOVE.fire(Collections.<TeamMember>singletonList(left));
        TeamServiceObserver.TEAM_REMOVE.fire(team);
        return Call.ok(null);
    }

    /** The owner ends the team: it and its members are gone for everyone. */
    public InvocationFuture<Void> dismissTeam(String tid) {
        TeamImpl team;
        synchronized (LOCK) {
            team = TEAMS.get(tid);
            int refused = check(team, true);
            if (refused == 0 && team.member(Session.account()).getType() != TeamMemberType.Owner) {
                refused = Call.NO_PERMISSION;
            }
            if (refused != 0) {
                return Call.failed(refused);
            }
            team.dismiss();
            TEAMS.remove(tid);
        }
        TeamServiceObserver.TEAM_REMOVE.fire(team);
        return Call.ok(null);
    }

    /** The team with this id (null if there is none). */
    public Team queryTeamBlock(String tid) {
        synchronized (LOCK) {
            return tid == null ? null : TEAMS.get(tid);
        }
    }

    public InvocationFuture<Team> queryTeam(String tid) {
        Team team = queryTeamBlock(tid);
        return team == null ? Call.<Team>failed(Call.NO_TEAM) : Call.ok(team);
    }

    /** The teams the logged-in account is in. */
    public List<Team> queryTeamListBlock() {
        List<Team> mine = new ArrayList<>();
        synchronized (LOCK) {
            for (TeamImpl team : TEAMS.values()) {
                if (team.isMyTeam()) {
                    mine.add(team);
                }
            }
        }
        return mine;
    }

    public int queryTeamCountByTypeBlock(TeamTypeEnum type) {
        int count = 0;
        for (Team team : queryTeamListBlock()) {
            if (team.getType() == type) {
                count++;
            }
        }
        return count;
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        TeamImpl team;
        synchronized (LOCK) {
            team = TEAMS.get(tid);
        }
        if (team == null) {
            return Call.failed(Call.NO_TEAM);
        }
        return Call.ok(new ArrayList<TeamMember>(team.members()));
    }

    public TeamMember queryTeamMemberBlock(String tid, String account) {
        synchronized (LOCK) {
            TeamImpl team = TEAMS.get(tid);
            return team == null ? null : team.member(account);
        }
    }
}
