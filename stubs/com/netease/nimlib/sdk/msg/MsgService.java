/* Stand-in for the NetEase IM SDK com.netease.nimlib (not served by any registry): only the members this app calls. */
package com.netease.nimlib.sdk.msg;

import android.text.TextUtils;

import com.netease.nimlib.impl.Call;
import com.netease.nimlib.impl.FileCache;
import com.netease.nimlib.impl.RecentContactImpl;
import com.netease.nimlib.impl.Session;
import com.netease.nimlib.impl.TeamImpl;
import com.netease.nimlib.o.a;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Messages and conversations, kept in this process. Sending stores the message as delivered and puts it in
 * the conversation lists of its receivers (the other account, or every member of the team).
 */
public class MsgService {

    private static final Object LOCK = new Object();
    /**
     * In this stub, messages live only in this list and are gone when the process ends, while the
     * SDK keeps message history in a local database.
     */
    private static final List<IMMessage> MESSAGES = new ArrayList<>();
    /** Account to its conversations, by RecentContactImpl.key. */
    private static final Map<String, Map<String, RecentContact>> RECENTS = new HashMap<>();
    private static OkHttpClient http;

    /** Sends the message: it is stored, marked success and observers of its status are told. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (message == null || TextUtils.isEmpty(message.getSessionId()) || message.getSessionType() == null) {
            return Call.failed(Call.BAD_ARGUMENT);
        }
        String me = Session.account();
        int refused = 0;
        Set<String> receivers = new LinkedHashSet<>();
        if (!Session.loggedIn()) {
            refused = Call.LOCAL_FAILURE;
        } else if (message.getSessionType() == SessionTypeEnum.Team) {
            TeamImpl team = (TeamImpl) NIMClient.getService(TeamService.class).queryTeamBlock(message.getSessionId());
            if (team == null || team.isDismissed()) {
                refused = Call.NO_TEAM;
            } else if (team.member(me) == null) {
                refused = Call.NOT_IN_TEAM;
            } else {
                receivers.addAll(team.accounts());
            }
        } else {
            receivers.add(me);
            receivers.add(message.getSessionId());
        }
        if (message instanceof a) {
            a own = (a) message;
            own.setFromAccount(me);
            own.a(System.currentTimeMillis());
        }
        if (refused != 0) {
            message.setStatus(MsgStatusEnum.fail);
            MsgServiceObserve.MSG_STATUS.fire(message);
            return Call.failed(refused);
        }
        // This stub involves no server. The message is marked success at once, filed into each
        // receiver's conversations in this process, and its status observers are told on the
        // calling thread. The SDK instead sends the message to the IM server and reports success
        // or failure later through the status observer.
        message.setStatus(MsgStatusEnum.success);
        List<RecentContact> mine = new ArrayList<>();
        synchronized (LOCK) {
            if (!resend || !MESSAGES.contains(message)) {
                MESSAGES.add(message);
            }
            String from = message.getFromAccount() != null ? message.getFromAccount() : me;
            for (String receiver : receivers) {
                boolean sender = receiver.equals(from);
                String contactId = message.getSessionType() == SessionTypeEnum.Team || sender
                        ? message.getSessionId() : from;
                RecentContact recent = touch(receiver, contactId, message, !sender);
                if (receiver.equals(me)) {
                    mine.add(recent);
                }
            }
        }
        Session.index(message.getUuid(), message.getContent());
        MsgServiceObserve.MSG_STATUS.fire(message);
        if (!mine.isEmpty()) {
            MsgServiceObserve.RECENT.fire(mine);
        }
        return Call.ok(null);
    }

    /** Stores the message in the logged-in account's history without sending it. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        if (message == null || TextUtils.isEmpty(message.getSessionId()) || message.getSessionType() == null) {
            return Call.failed(Call.BAD_ARGUMENT);
        }
        String me = Session.account();
        RecentContact recent;
        synchronized (LOCK) {
            if (!MESSAGES.contains(message)) {
                MESSAGES.add(message);
            }
            boolean fromOther = message.getFromAccount() != null && !message.getFromAccount().equals(me);
            recent = touch(me, message.getSessionId(), message, fromOther);
        }
        Session.index(message.getUuid(), message.getContent());
        if (notify) {
            MsgServiceObserve.RECEIVE.fire(Collections.singletonList(message));
        }
        MsgServiceObserve.RECENT.fire(Collections.singletonList(recent));
        return Call.ok(null);
    }

    /** Records the message as the latest one of owner's conversation with contactId. */
    private static RecentContact touch(String owner, String contactId, IMMessage message, boolean countUnread) {
        Map<String, RecentContact> recents = recentsOf(owner);
        String key = RecentContactImpl.key(contactId, message.getSessionType());
        RecentContact recent = recents.get(key);
        if (!(recent instanceof RecentContactImpl)) {
            RecentContactImpl created = new RecentContactImpl(contactId, message.getSessionType());
            if (recent != null) {
                created.setTag(recent.getTag());
            }
            recent = created;
            recents.put(key, recent);
        }
        boolean unread = countUnread && (message.getConfig() == null || message.getConfig().enableUnreadCount);
        ((RecentContactImpl) recent).update(summary(message), message.getMsgType(), message.getTime(), unread);
        return recent;
    }

    private static Map<String, RecentContact> recentsOf(String owner) {
        String key = owner == null ? "" : owner;
        Map<String, RecentContact> recents = RECENTS.get(key);
        if (recents == null) {
            recents = new LinkedHashMap<>();
            RECENTS.put(key, recents);
        }
        return recents;
    }

    private static String summary(IMMessage message) {
        if (!TextUtils.isEmpty(message.getContent())) {
            return message.getContent();
        }
        MsgAttachment attachment = message.getAttachment();
        if (attachment instanceof ImageAttachment) {
            return "[图片]";
        } else if (attachment instanceof VideoAttachment) {
            return "[视频]";
        } else if (attachment instanceof FileAttachment) {
            return "[文件]";
        }
        Map<String, Object> extension = message.getRemoteExtension();
        Object text = extension == null ? null : extension.get("content");
        return text == null ? "" : String.valueOf(text);
    }

    /** The logged-in account's conversations, latest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list;
        synchronized (LOCK) {
            list = new ArrayList<>(recentsOf(Session.account()).values());
        }
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact left, RecentContact right) {
                return Long.compare(right.getTime(), left.getTime());
            }
        });
        return list;
    }

    /** Saves the conversation as given (its tag in particular). */
    public void updateRecent(RecentContact recent) {
        if (recent == null || recent.getContactId() == null) {
            return;
        }
        synchronized (LOCK) {
            recentsOf(Session.account()).put(RecentContactImpl.key(recent.getContactId(), recent.getSessionType()), recent);
        }
        MsgServiceObserve.RECENT.fire(Collections.singletonList(recent));
    }

    public void deleteRecentContact(RecentContact recent) {
        if (recent == null) {
            return;
        }
        RecentContact removed;
        synchronized (LOCK) {
            removed = recentsOf(Session.account()).remove(RecentContactImpl.key(recent.getContactId(), recent.getSessionType()));
        }
        if (removed != null) {
            MsgServiceObserve.RECENT_DELETED.fire(removed);
        }
    }

    /** Deletes the stored messages of one conversation (the conversation itself stays). */
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        synchronized (LOCK) {
            for (Iterator<IMMessage> it = MESSAGES.iterator(); it.hasNext(); ) {
                IMMessage message = it.next();
                if (message.getSessionType() == sessionType && message.getSessionId() != null
                        && (message.getSessionId().equals(account)
                        || (sessionType == SessionTypeEnum.P2P && account != null && account.equals(message.getFromAccount())))) {
                    it.remove();
                }
            }
        }
    }

    /** Deletes every stored message, and the logged-in account's conversations too when clearRecent. */
    public void clearMsgDatabase(boolean clearRecent) {
        synchronized (LOCK) {
            MESSAGES.clear();
            if (clearRecent) {
                recentsOf(Session.account()).clear();
            }
        }
    }

    /**
     * Downloads the message's file attachment (from its url) into the IM file cache, sets its local path and
     * then tells the message-status observers, on the main thread. A file already on disk is not fetched again.
     */
    public InvocationFuture<Void> downloadAttachment(final IMMessage message, final boolean thumb) {
        if (message == null || !(message.getAttachment() instanceof FileAttachment)) {
            return Call.failed(Call.BAD_ARGUMENT);
        }
        final FileAttachment attachment = (FileAttachment) message.getAttachment();
        final Call<Void> call = new Call<>();
        if (attachment.getPath() != null && new File(attachment.getPath()).isFile()) {
            message.setAttachStatus(AttachStatusEnum.transferred);
            MsgServiceObserve.MSG_STATUS.fireOnMain(message);
            call.succeed(null);
            return call;
        }
        if (TextUtils.isEmpty(attachment.getUrl())) {
            return Call.failed(Call.BAD_ARGUMENT);
        }
        message.setAttachStatus(AttachStatusEnum.transferring);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File target = new File(FileCache.dir(cacheType(attachment, thumb)), fileName(message, attachment));
                    fetch(attachment.getUrl(), target);
                    attachment.setPath(target.getPath());
                    if (attachment.getSize() <= 0) {
                        attachment.setSize(target.length());
                    }
                    message.setAttachStatus(AttachStatusEnum.transferred);
                    MsgServiceObserve.MSG_STATUS.fireOnMain(message);
                    call.succeed(null);
                } catch (IOException | RuntimeException e) {
                    message.setAttachStatus(AttachStatusEnum.fail);
                    MsgServiceObserve.MSG_STATUS.fireOnMain(message);
                    call.raise(e);
                }
            }
        }, "nim-download").start();
        return call;
    }

    private static DirCacheFileType cacheType(FileAttachment attachment, boolean thumb) {
        if (attachment instanceof ImageAttachment) {
            return thumb ? DirCacheFileType.THUMB : DirCacheFileType.IMAGE;
        } else if (attachment instanceof VideoAttachment) {
            return DirCacheFileType.VIDEO;
        }
        return DirCacheFileType.OTHER;
    }

    private static String fileName(IMMessage message, FileAttachment attachment) {
        String base = !TextUtils.isEmpty(attachment.getMd5()) ? attachment.getMd5() : message.getUuid();
        String extension = attachment.getExtension();
        return TextUtils.isEmpty(extension) ? base : base + "." + extension.replaceAll("[^A-Za-z0-9]", "");
    }

    private static void fetch(String url, File target) throws IOException {
        OkHttpClient client;
        synchronized (LOCK) {
            if (http == null) {
                http = new OkHttpClient();
            }
            client = http;
        }
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: HTTP " + response.code() + " for " + url);
            }
            File partial = new File(target.getPath() + ".part");
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!partial.renameTo(target)) {
                partial.delete();
                throw new IOException("cannot store " + target);
            }
        }
    }
}
