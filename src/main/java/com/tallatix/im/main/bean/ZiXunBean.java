package com.tallatix.im.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the IM server's tl/api/getattachmsg (type tl007 = news) for an account:
 * {success, msg, obj: {oaNotifies: [news]}}.
 */
public class ZiXunBean implements Serializable {

    private boolean success;
    private String msg;
    private ObjBean obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * An answer without obj gives an empty ObjBean, so the list reads as empty rather than
     * failing.
     */
    public ObjBean getObj() {
        return obj == null ? new ObjBean() : obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public static class ObjBean implements Serializable {

        private List<OaNotifiesBean> oaNotifies;

        public List<OaNotifiesBean> getOaNotifies() {
            return oaNotifies;
        }

        public void setOaNotifies(List<OaNotifiesBean> oaNotifies) {
            this.oaNotifies = oaNotifies;
        }

        /**
         * One news item. remarks is "1" once the user has read it.
         */
        public static class OaNotifiesBean implements Serializable {

            private String id;
            private String title;
            private String content;
            private String createDate;
            private String remarks;

            public String getId() {
                return id;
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

            public String getContent() {
                return content == null ? "" : content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreateDate() {
                return createDate == null ? "" : createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getRemarks() {
                return remarks;
            }

            public void setRemarks(String remarks) {
                this.remarks = remarks;
            }
        }
    }
}
