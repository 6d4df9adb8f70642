/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a contact list is split into sections: each group has an id, an order and a title (an empty title
 * shows no title row); belongs() names the group of an item.
 */
public class ContactGroupStrategy {

    private final Map<String, Integer> orders = new LinkedHashMap<>();
    private final Map<String, String> titles = new LinkedHashMap<>();

    protected final void add(String group, int order, String title) {
        orders.put(group, order);
        titles.put(group, title);
    }

    /** The group of the item, or null for none (such items go after every group, untitled). */
    public String belongs(AbsContactItem item) {
        return null;
    }

    /** The order of the group (unknown groups go last). */
    public int orderOf(String group) {
        Integer order = group == null ? null : orders.get(group);
        return order == null ? Integer.MAX_VALUE : order;
    }

    /** The title of the group, or null for none. */
    public String titleOf(String group) {
        return group == null ? null : titles.get(group);
    }
}
