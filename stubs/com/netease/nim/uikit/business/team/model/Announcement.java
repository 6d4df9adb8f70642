/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.team.model;

/** One team announcement. */
public class Announcement {

    private final String title;
    private final String content;
    private final long time;

    public Announcement(String title, String content, long time) {
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }
}
