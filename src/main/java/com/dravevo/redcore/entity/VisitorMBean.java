package com.dravevo.redcore.entity;

/**
 * A row of the home page's news and to-do lists.
 */
public class VisitorMBean {

    private String text;
    /**
     * The drafter's name on to-do rows.
     */
    private String icon;
    private String content;
    private String time;
    /**
     * Drawable resource of the row's picture, 0 for none.
     */
    private int localIcon;
    private String status;

    /**
     * Arguments follow the field order. All but localIcon are strings, so swapped arguments still
     * compile, and icon holds a name on to-do rows.
     */
    public VisitorMBean(String text, String icon, String content, String time, int localIcon, String status) {
        this.text = text;
        this.icon = icon;
        this.content = content;
        this.time = time;
        this.localIcon = localIcon;
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getTime() {
        return time;
    }

    public int getLocalIcon() {
        return localIcon;
    }

    public String getStatus() {
        return status;
    }
}
