/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.o;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

/**
 * The message class behind IMMessage. The favourites fragments build it by hand with the short-named
 * setters: a(int) message type value, a(long) message time, c(String) attachment JSON, d(String) config JSON.
 */
public class a implements IMMessage {

    private final String uuid = UUID.randomUUID().toString().replace("-", "");
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private long time = System.currentTimeMillis();
    private MsgTypeEnum msgType;
    private String content;
    private MsgAttachment attachment;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private CustomMessageConfig config;
    private Map<String, Object> remoteExtension;

    /** Sets the type from its wire value (see MsgTypeEnum.getValue); an unknown value leaves no type. */
    public void a(int typeValue) {
        msgType = null;
        for (MsgTypeEnum type : MsgTypeEnum.values()) {
            if (type.getValue() == typeValue) {
                msgType = type;
            }
        }
    }

    /** Sets the message time (ms). */
    public void a(long messageTime) {
        time = messageTime;
    }

    /**
     * Reads the attachment JSON {"md5","name","url","size","ext"} into the attachment that fits the
     * type (picture, video or file). Text that is not such JSON is ignored.
     */
    public void c(String attachJson) {
        JsonObject json;
        try {
            JsonElement parsed = JsonParser.parseString(attachJson == null ? "" : attachJson);
            if (!parsed.isJsonObject()) {
                return;
            }
            json = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        FileAttachment file;
        if (msgType == MsgTypeEnum.image) {
            file = new ImageAttachment();
        } else if (msgType == MsgTypeEnum.video) {
            file = new VideoAttachment();
        } else if (msgType == MsgTypeEnum.file) {
            file = new FileAttachment();
        } else {
            return;
        }
        file.setMd5(string(json, "md5"));
        file.setDisplayName(string(json, "name"));
        file.setUrl(string(json, "url"));
        file.setExtension(string(json, "ext"));
        JsonElement size = json.get("size");
        if (size != null && size.isJsonPrimitive() && size.getAsJsonPrimitive().isNumber()) {
            file.setSize(size.getAsLong());
        }
        attachment = file;
    }

    /** Reads the config JSON; the key KEY_ENABLE_ROUTE switches CustomMessageConfig.enableRoute. */
    public void d(String configJson) {
        try {
            JsonElement parsed = JsonParser.parseString(configJson == null ? "" : configJson);
            if (!parsed.isJsonObject()) {
                return;
            }
            JsonElement route = parsed.getAsJsonObject().get("KEY_ENABLE_ROUTE");
            if (route != null && route.isJsonPrimitive()) {
                if (config == null) {
                    config = new CustomMessageConfig();
                }
                config.enableRoute = route.getAsBoolean();
            }
        } catch (RuntimeException e) {
            // not config JSON: nothing to read
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    @Override
    public String toString() {
        return "IMMessage{" + uuid + " " + msgType + " to " + sessionType + "/" + sessionId + " " + status + "}";
    }
}
