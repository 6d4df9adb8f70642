/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.robot.model;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** Payload of a message to or from a chat robot. */
public class RobotAttachment implements MsgAttachment {

    private final boolean robotSend;

    public RobotAttachment(boolean robotSend) {
        this.robotSend = robotSend;
    }

    /** True when the robot wrote the message, false when a user wrote it to the robot. */
    public boolean isRobotSend() {
        return robotSend;
    }

    @Override
    public String toJson(boolean send) {
        JsonObject json = new JsonObject();
        json.addProperty("robotSend", robotSend);
        return json.toString();
    }
}
