/*
 * Loads the native library named spa when the class is first used and exposes one native entry
 * point implemented in that library.
 */
package com.dravevo.redcore.spa;

public class RedcoreSPA {

    static {
        System.loadLibrary("spa");
    }

    public native int fwknop(String ip, String ip2, int count, String controlmode, String keypath,
                             String allow_port, String filepath);
}
