/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.core.model;

/** Something a contact list can show: its id (account or team id) and the name to show. */
public interface IContact {

    String getContactId();

    String getDisplayName();
}
