/*
 * Pairs an array of adapter id strings with a WebApp, storing both as given.
 */
package com.dravevo.redcore.entity;

public class CoreTabCfg {
    public String[] adapterIDs;
    public WebApp application;

    public CoreTabCfg(String[] adapterIDs, WebApp application) {
        this.adapterIDs = adapterIDs;
        this.application = application;
    }
}
