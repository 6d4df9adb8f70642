/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.lucene;

import com.netease.nimlib.impl.Session;

/** The message search index: MsgService indexes the text of every message it stores. */
public class LuceneService {

    /** Bytes taken by the index. */
    public long getCacheSize() {
        return Session.indexSize();
    }

    public void clearCache() {
        Session.clearIndex();
    }
}
