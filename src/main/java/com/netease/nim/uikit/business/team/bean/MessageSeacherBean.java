package com.netease.nim.uikit.business.team.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the CRM notice facade's notice/searchNotice (keyword, pageNum, pageSize):
 * {code, message, body: {list: [notice]}}.
 */
public class MessageSeacherBean {

    /**
     * Gson leaves a primitive at 0 when the key is absent, so a missing code reads as 0.
     */
    private int code;
    private String message;
    private BodyBean body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        // Every String getter here returns "" for a missing field, so callers can show or compare
        // it without a null check. The setters still store null as given.
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null when the answer has no body; the caller tests it.
     */
    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {

        private List<ListBean> list;

        /**
         * A missing list yields a new empty list that is not stored back.
         */
        public List<ListBean> getList() {
            // A caller that adds to the returned list while the field is null loses those items.
            return list == null ? new ArrayList<ListBean>() : list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One notice for the current user.
         */
        public static class ListBean {

            private String id;
            /** The user's copy of the notice; sent back by notice/setNoticeReadState. */
            private String noticeUserId;
            private String title;
            /** JSON text of the notice details (MessageDetailsBean: MessageTitle, MessageContent, ...). */
            private String content;
            /** Notice category, e.g. "BMC", "BPM", "HR", "VCRM", "会议"; picks the row icon. */
            private String typeName;
            /** Epoch milliseconds. */
            private long createTime;
            /**
             * Gson fills this field from either the "isRead" or the "read" key, and always writes
             * it back as "isRead".
             */
            @SerializedName(value = "isRead", alternate = {"read"})
            private boolean isRead;

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNoticeUserId() {
                return noticeUserId == null ? "" : noticeUserId;
            }

            public void setNoticeUserId(String noticeUserId) {
                this.noticeUserId = noticeUserId;
            }

            public String getTitle() {
                return title == null ? "" : title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content == null ? "" : content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTypeName() {
                return typeName == null ? "" : typeName;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            /**
             * False when neither key is present.
             */
            public boolean isRead() {
                return isRead;
            }

            public void setRead(boolean read) {
                isRead = read;
            }
        }
    }
}
