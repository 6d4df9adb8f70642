/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.team.helper;

import android.content.Context;
import android.widget.Toast;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.Comparator;
import java.util.List;

public final class TeamHelper {

    private TeamHelper() {
    }

    /** Owner first, then managers, then the other members; within each, who joined first comes first. */
    public static final Comparator<TeamMember> teamMemberComparator = new Comparator<TeamMember>() {
        @Override
        public int compare(TeamMember left, TeamMember right) {
            if (left == null || right == null) {
                return left == null ? (right == null ? 0 : 1) : -1;
            }
            int byRole = Integer.compare(rank(left.getType()), rank(right.getType()));
            return byRole != 0 ? byRole : Long.compare(left.getJoinTime(), right.getJoinTime());
        }

        private int rank(TeamMemberType type) {
            if (type == TeamMemberType.Owner) {
                return 0;
            } else if (type == TeamMemberType.Manager) {
                return 1;
            }
            return 2;
        }
    };

    /** Tells the user which accounts could not join because they are already in as many teams as allowed. */
    public static void onMemberTeamNumOverrun(List<String> failedAccounts, Context context) {
        if (failedAccounts == null || failedAccounts.isEmpty() || context == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (String account : failedAccounts) {
            if (names.length() > 0) {
                names.append('、');
            }
            names.append(UserInfoHelper.getUserDisplayName(account));
        }
        Toast.makeText(context, names + " 加入的群数量已达上限，邀请失败", Toast.LENGTH_LONG).show();
    }
}
