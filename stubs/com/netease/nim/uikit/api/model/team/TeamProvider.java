/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/** Teams and their members, read from the IM team service. */
public class TeamProvider {

    /** The team if the service knows it, else null. */
    public Team getTeamById(String teamId) {
        return NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
    }

    public void fetchTeamById(String teamId, SimpleCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new Relay<Team>(callback));
    }

    public void fetchTeamMemberList(String teamId, SimpleCallback<List<TeamMember>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new Relay<List<TeamMember>>(callback));
    }

    /** Turns a service callback into the kit's SimpleCallback. */
    private static class Relay<T> implements RequestCallback<T> {

        private final SimpleCallback<T> callback;

        Relay(SimpleCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T result) {
            if (callback != null) {
                callback.onResult(true, result, 200);
            }
        }

        @Override
        public void onFailed(int code) {
            if (callback != null) {
                callback.onResult(false, null, code);
            }
        }

        @Override
        public void onException(Throwable exception) {
            if (callback != null) {
                callback.onResult(false, null, 1000);
            }
        }
    }
}
