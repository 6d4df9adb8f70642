/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.api.model.team;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the IM service's team events on to the kit's observers, on the main thread. It listens to the
 * service only while at least one observer is registered.
 */
public class TeamChangedObservable {

    private final List<TeamDataChangedObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Observer<List<Team>> teamUpdate = new Observer<List<Team>>() {
        @Override
        public void onEvent(final List<Team> teams) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    for (TeamDataChangedObserver observer : observers) {
                        observer.onUpdateTeams(teams);
                    }
                }
            });
        }
    };

    private final Observer<Team> teamRemove = new Observer<Team>() {
        @Override
        public void onEvent(final Team team) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    for (TeamDataChangedObserver observer : observers) {
                        observer.onRemoveTeam(team);
                    }
                }
            });
        }
    };

    public synchronized void registerTeamDataChangedObserver(TeamDataChangedObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        boolean wasEmpty = observers.isEmpty();
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
        boolean isEmpty = observers.isEmpty();
        if (wasEmpty != isEmpty) {
            TeamServiceObserver service = NIMClient.getService(TeamServiceObserver.class);
            service.observeTeamUpdate(teamUpdate, !isEmpty);
            service.observeTeamRemove(teamRemove, !isEmpty);
        }
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
