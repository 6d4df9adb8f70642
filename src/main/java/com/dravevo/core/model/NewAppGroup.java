package com.dravevo.core.model;

import java.util.ArrayList;

/**
 * Reply of api/client/application: the app groups shown on the home page.
 */
public class NewAppGroup {

    /**
     * Filled by JSON deserialization; it stays null when the reply has no body.
     */
    private ArrayList<AppGroup> body;

    public ArrayList<AppGroup> getBody() {
        return body;
    }
}
