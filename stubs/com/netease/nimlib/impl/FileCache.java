/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.misc.DirCacheFileType;

import java.io.File;

/** Where downloaded attachments are kept: one folder per DirCacheFileType under the temp folder. */
public final class FileCache {

    private FileCache() {
    }

    public static File dir(DirCacheFileType type) {
        File dir = new File(new File(System.getProperty("java.io.tmpdir"), "nimlib"), type.name().toLowerCase(java.util.Locale.ROOT));
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
