/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of the asked item types, from the IM service. A team type is 2 (all teams of the logged-in
 * account) or (2 << 16) | kind, kind 1 for normal and 2 for advanced teams (131073, 131074). Team rows
 * have item type 2. Other types give no rows.
 */
public class ContactDataProvider {

    public static final int TEAM = 2;

    private final int[] itemTypes;

    public ContactDataProvider(int... itemTypes) {
        this.itemTypes = itemTypes == null ? new int[0] : itemTypes.clone();
    }

    public List<AbsContactItem> provide() {
        List<AbsContactItem> items = new ArrayList<>();
        for (int itemType : itemTypes) {
            if (itemType == TEAM) {
                addTeams(items, null);
            } else if ((itemType >> 16) == TEAM) {
                addTeams(items, teamTypeOf(itemType & 0xffff));
            }
        }
        return items;
    }

    /** null means every type. */
    private static TeamTypeEnum teamTypeOf(int kind) {
        if (kind == 1) {
            return TeamTypeEnum.Normal;
        } else if (kind == 2) {
            return TeamTypeEnum.Advanced;
        }
        return null;
    }

    private static void addTeams(List<AbsContactItem> items, TeamTypeEnum type) {
        for (final Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            if (type != null && team.getType() != type) {
                continue;
            }
            items.add(new ContactItem(new IContact() {
                @Override
                public String getContactId() {
                    return team.getId();
                }

                @Override
                public String getDisplayName() {
                    return team.getName();
                }
            }, TEAM));
        }
    }
}
