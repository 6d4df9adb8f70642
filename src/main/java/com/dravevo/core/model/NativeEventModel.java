/*
 * Read-only triple of event, target and data strings fixed at construction.
 */
package com.dravevo.core.model;

/**
 * Native 2 JS log model
 */
public class NativeEventModel {
    private String event = "";
    private String target = "";
    private String data = "";

    /**
     * The constructor replaces the empty-string defaults, so null arguments stay null.
     */
    public NativeEventModel(String event, String target, String data) {
        this.event = event;
        this.target = target;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public String getTarget() {
        return target;
    }

    public String getData() {
        return data;
    }
}
