/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.impl.Session;
import com.netease.nimlib.o.a;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Builds outgoing messages from the logged-in account; send them with MsgService. */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        a message = create(sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    /** A tip line shown inside the conversation (its text usually goes in the remote extension). */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return create(sessionId, sessionType, MsgTypeEnum.tip);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        a message = create(sessionId, sessionType, MsgTypeEnum.image);
        // This stub leaves the image's width and height unset, while the SDK's builder reads them
        // from the file.
        message.setAttachment(describe(new ImageAttachment(), file, displayName));
        return message;
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        a message = create(sessionId, sessionType, MsgTypeEnum.video);
        VideoAttachment attachment = describe(new VideoAttachment(), file, displayName);
        attachment.setDuration(duration);
        attachment.setWidth(width);
        attachment.setHeight(height);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        a message = create(sessionId, sessionType, MsgTypeEnum.file);
        message.setAttachment(describe(new FileAttachment(), file, displayName));
        return message;
    }

    /**
     * A copy of the message for another conversation (same type, text, attachment, config and remote
     * extension). Answers null for what cannot be forwarded: no message, no type, or a tip.
     */
    public static IMMessage createForwardMessage(IMMessage original, String sessionId, SessionTypeEnum sessionType) {
        if (original == null || original.getMsgType() == null || original.getMsgType() == MsgTypeEnum.tip) {
            return null;
        }
        a message = create(sessionId, sessionType, original.getMsgType());
        message.setContent(original.getContent());
        message.setAttachment(original.getAttachment());
        message.setAttachStatus(original.getAttachStatus());
        message.setConfig(original.getConfig());
        message.setRemoteExtension(original.getRemoteExtension());
        return message;
    }

    private static a create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        a message = new a();
        message.setSessionId(sessionId);
        message.setSessionType(sessionType);
        message.setFromAccount(Session.account());
        message.setMsgType(type);
        return message;
    }

    /** Fills path, size, md5, name and extension from the local file. */
    private static <T extends FileAttachment> T describe(T attachment, File file, String displayName) {
        String name = displayName != null ? displayName : file.getName();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setDisplayName(name);
        int dot = name.lastIndexOf('.');
        attachment.setExtension(dot >= 0 ? name.substring(dot + 1) : null);
        attachment.setMd5(md5(file));
        return attachment;
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
