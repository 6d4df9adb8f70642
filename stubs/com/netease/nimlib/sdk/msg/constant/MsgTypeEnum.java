/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg.constant;

/** Message types with their wire values (the hand-built favourites messages use text 0, image 1, video 3). */
public enum MsgTypeEnum {
    text(0), image(1), video(3), file(6), tip(10), robot(11);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
