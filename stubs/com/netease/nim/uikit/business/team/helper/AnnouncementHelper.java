/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.team.helper;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.model.Announcement;
import com.netease.nim.uikit.common.util.string.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A team's announcement field holds a JSON array of announcements, oldest first:
 * [{"id", "creator", "title", "content", "time" (seconds)}]. At most MAX_KEPT are kept.
 */
public final class AnnouncementHelper {

    private static final int MAX_KEPT = 20;

    private AnnouncementHelper() {
    }

    /** The newest announcement in the field, or null when it holds none (or is not such JSON). */
    public static Announcement getLastAnnouncement(String teamId, String announceJson) {
        JSONArray array = parse(announceJson);
        Announcement latest = null;
        long latestTime = Long.MIN_VALUE;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            long time = item.optLong("time");
            if (latest == null || time >= latestTime) {
                latest = new Announcement(item.optString("title"), item.optString("content"), time);
                latestTime = time;
            }
        }
        return latest;
    }

    /** The field with a new announcement (by the logged-in account, now) added after the old ones. */
    public static String makeAnnounceJson(String oldJson, String title, String content) {
        JSONArray old = parse(oldJson);
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, old.length() - (MAX_KEPT - 1)); i < old.length(); i++) {
            JSONObject item = old.optJSONObject(i);
            if (item != null) {
                result.put(item);
            }
        }
        try {
            JSONObject item = new JSONObject();
            item.put("id", StringUtil.get32UUID());
            item.put("creator", NimUIKit.getAccount());
            item.put("title", title);
            item.put("content", content);
            item.put("time", System.currentTimeMillis() / 1000);
            result.put(item);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }

    private static JSONArray parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
