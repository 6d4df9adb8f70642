/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.common.activity;

/** What UI.setToolBar2 puts on the toolbar. */
public class ToolBarOptions {

    /** Title text; null leaves the title as it is. */
    public String titleString;
}
