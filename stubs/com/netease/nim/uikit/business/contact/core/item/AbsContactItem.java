/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.core.item;

/** A row of a contact list; its item type picks the view holder (-1 labels, 2 teams). */
public abstract class AbsContactItem {

    public abstract int getItemType();
}
