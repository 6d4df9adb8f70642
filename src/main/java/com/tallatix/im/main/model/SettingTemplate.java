package com.tallatix.im.main.model;

/**
 * One switch row of the settings page: its id, title, row type and whether it is on.
 */
public class SettingTemplate {
    private final int id;
    private final String title;
    private final int type;
    /**
     * Only checked can change after construction; id, title and type stay as given.
     */
    private boolean checked;

    public SettingTemplate(int id, String title, int type, boolean checked) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.checked = checked;
    }

    public boolean getChekced() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
