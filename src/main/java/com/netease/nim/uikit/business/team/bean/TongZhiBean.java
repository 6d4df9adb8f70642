package com.netease.nim.uikit.business.team.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of notices of one category from the CRM notice facade: {code, message, body: [notice]}.
 * Near-twin of MessageSeacherBean.BodyBean.ListBean; here the read flag is read with isIsRead().
 */
public class TongZhiBean {

    private int code;
    private String message;
    /**
     * Here body is the list itself, not an object wrapping a list as in MessageSeacherBean.
     */
    private List<BodyBean> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A missing list yields a new empty list that is not stored back.
     */
    public List<BodyBean> getBody() {
        // Items added to the returned list are lost while the field is null.
        return body == null ? new ArrayList<BodyBean>() : body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {

        private String id;
        private String title;
        /** Epoch milliseconds. */
        private long createTime;
        /**
         * Only the "isRead" key fills this field. Unlike MessageSeacherBean there is no "read"
         * alternate, so a "read" key is ignored and the flag stays false.
         */
        private boolean isRead;

        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        /**
         * Named isIsRead because the field itself is named isRead. Renaming the accessor breaks
         * its callers, not the JSON mapping.
         */
        public boolean isIsRead() {
            return isRead;
        }

        public void setIsRead(boolean isRead) {
            this.isRead = isRead;
        }
    }
}
