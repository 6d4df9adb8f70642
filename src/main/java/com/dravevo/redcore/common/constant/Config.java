/*
 * Fixed string values shared across the app: two upper-case tags, two suffix-like strings and a
 * VPN server URL.
 */
package com.dravevo.redcore.common.constant;

public class Config {
    public static final String HIDDEN = "_hidden";
    public static final String RPA = "RPA";
    public static final String CLOCK = "CLOCK";
    public static final String PMA = ".pma";
   public static final String mVpnAddress = "https://vpn1.customer.example";
}
