package com.dravevo.redcore.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the notice service's notice/noticeTypeList: {code, message, body: [category]}, one
 * entry per notice category of the logged-in user with its unread count.
 */
public class NoticeTypeListBean {

    private int code;
    private String message;
    private List<BodyBean> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        // Never null; a missing message reads as "".
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A missing list reads as empty.
     */
    public List<BodyBean> getBody() {
        // When the answer had no body, every call returns a new empty list that is not stored, so
        // items added to it are lost.
        return body == null ? new ArrayList<BodyBean>() : body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {

        private int id;
        private String typeIcon;
        private String typeName;
        /** True while the category has unread notices (the list shows its badge then). */
        private boolean readState;
        private int unreadCount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTypeIcon() {
            // Never null, like getTypeName: a missing value reads as "".
            return typeIcon == null ? "" : typeIcon;
        }

        public void setTypeIcon(String typeIcon) {
            this.typeIcon = typeIcon;
        }

        public String getTypeName() {
            return typeName == null ? "" : typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public boolean isReadState() {
            return readState;
        }

        public void setReadState(boolean readState) {
            this.readState = readState;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
