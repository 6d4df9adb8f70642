/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** The payload of a non-text message. */
public interface MsgAttachment extends Serializable {

    /** The payload as JSON; with send false it also carries local-only fields (the local path). */
    String toJson(boolean send);
}
