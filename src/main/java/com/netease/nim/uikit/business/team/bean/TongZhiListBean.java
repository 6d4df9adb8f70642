package com.netease.nim.uikit.business.team.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice home list: {success, msg, obj: [row]}. A row with a type is a notice category
 * (name, icon, unread count, latest notice); a row without a type is the latest meeting notice.
 */
public class TongZhiListBean {

    private boolean success;
    private String msg;
    private List<ObjBean> obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A missing list yields a new empty list that is not stored back.
     */
    public List<ObjBean> getObj() {
        // A row added to the returned list while the field is null is lost.
        return obj == null ? new ArrayList<ObjBean>() : obj;
    }

    public void setObj(List<ObjBean> obj) {
        this.obj = obj;
    }

    public static class ObjBean {

        private String type;//	通知类型，空则为会议
        private String typename;//	类型名称，如 "资讯"
        private String iconurl;
        /**
         * A missing count comes back as "", and Integer.parseInt("") throws NumberFormatException,
         * so callers must check for empty text before parsing.
         */
        private String count;//	未读条数（整数文本）
        private String extra;//	整数文本
        private ContentBean content;//	最新一条通知
        private String name;//	会议名称
        private String meetingcontent;
        /**
         * Any other value, including "", matches none of the three meeting kinds.
         */
        private String meetingtype;//	"1" 音频，"2" 视频，"3" 现场
        /**
         * Milliseconds as text, for example "1500000000000"; it must be parsed as a long, since
         * the value overflows int.
         */
        private String time;//	毫秒时间戳文本

        /**
         * getType() returns "" for null, so a meeting row is one whose type is empty, whether the
         * key was missing or blank.
         */
        public String getType() {
            return type == null ? "" : type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTypename() {
            return typename == null ? "" : typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getIconurl() {
            return iconurl == null ? "" : iconurl;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public String getCount() {
            return count == null ? "" : count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getExtra() {
            return extra == null ? "" : extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        /**
         * An absent content gives an empty ContentBean, whose null title tells the adapter there
         * is no latest notice.
         */
        public ContentBean getContent() {
            // A new ContentBean comes back on every call and is not stored, so a title set on it
            // is lost.
            return content == null ? new ContentBean() : content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMeetingcontent() {
            return meetingcontent == null ? "" : meetingcontent;
        }

        public void setMeetingcontent(String meetingcontent) {
            this.meetingcontent = meetingcontent;
        }

        public String getMeetingtype() {
            return meetingtype == null ? "" : meetingtype;
        }

        public void setMeetingtype(String meetingtype) {
            this.meetingtype = meetingtype;
        }

        public String getTime() {
            return time == null ? "" : time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public static class ContentBean {

            private String title;
            private String createdate;

            /**
             * Null (not "") when there is no latest notice; the adapter tests for null.
             */
            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCreatedate() {
                // Unlike getTitle(), this getter gives "" rather than null.
                return createdate == null ? "" : createdate;
            }

            public void setCreatedate(String createdate) {
                this.createdate = createdate;
            }
        }
    }
}
