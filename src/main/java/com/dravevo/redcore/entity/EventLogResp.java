/*
 * Turns the object into a JSON string with Gson.
 */
package com.dravevo.redcore.entity;

import com.google.gson.Gson;

public class EventLogResp {
    public String toJson() {
        // Gson uses the runtime class, so subclass fields are written out and a bare instance
        // gives {}.
        return new Gson().toJson(this);
    }
}
