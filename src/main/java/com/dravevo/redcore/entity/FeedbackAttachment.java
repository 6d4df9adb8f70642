package com.dravevo.redcore.entity;

/**
 * A feedback label: the title is shown, the key is what the server gets.
 */
public class FeedbackAttachment {

    private String title;
    private String key;

    /**
     * key is what toString gives; showing the title there would send titles to the server instead.
     */
    public FeedbackAttachment(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The selected labels are sent joined with "," (TextUtils.join), i.e. by their keys.
     */
    @Override
    public String toString() {
        return key;
    }
}
