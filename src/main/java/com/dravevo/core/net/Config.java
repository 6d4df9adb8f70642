/*
 * Holds shared string constants, each one a compile-time constant that is inlined wherever it is
 * referenced.
 */
package com.dravevo.core.net;

public class Config {
    public static final String CLOCK = "CLOCK";
    public static final String RPA = "RPA";
    public static final String PMA = ".pma";
    public static final String mVpnAddress = "https://vpn1.corp.example";
    public static final String HIDDEN = "_hidden";
}
