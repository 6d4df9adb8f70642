/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.impl.FileCache;
import com.netease.nimlib.sdk.InvocationFuture;

import java.io.File;
import java.util.List;

/** Housekeeping of the IM file cache (where MsgService.downloadAttachment stores files). */
public class MiscService {

    /**
     * Deletes the cached files of the given kinds last changed between startTime and endTime (ms);
     * an endTime of 0 or less means no upper bound.
     */
    public InvocationFuture<Void> clearDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        if (types != null) {
            for (DirCacheFileType type : types) {
                File[] files = FileCache.dir(type).listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    long modified = file.lastModified();
                    if (file.isFile() && modified >= startTime && (endTime <= 0 || modified <= endTime)) {
                        file.delete();
                    }
                }
            }
        }
        return Call.ok(null);
    }
}
