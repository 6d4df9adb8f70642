/*
 * Holds one response: a success flag, a message and a list of ObjBean entries. Each ObjBean is one
 * entry, and each of the four adapters shows it only when its own field is non-empty: tlTxt,
 * tlPicurl, tlVideourl or tlDocurl. ObjBean's String getters turn null into an empty string, so
 * callers can test for emptiness without null checks. getObj has no such guard and returns null
 * when no list was set. Both classes are Serializable, so instances can be written to object
 * streams.
 */
package com.tallatix.im.main.fragment.shoucang.bean;

import java.io.Serializable;
import java.util.List;

public class ShouCangBean implements Serializable {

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
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ObjBean> getObj() {
        return obj;
    }

    public void setObj(List<ObjBean> obj) {
        this.obj = obj;
    }

    public static class ObjBean implements  Serializable{

        private String tlId;
        private String tlUserid;
        /**
         * Each adapter passes this to MyUserInfo.getUserName to resolve the name it shows.
         */
        private String tlUsername;
        private String tlDocurl;
        private String tlPicurl;
        private String tlVideourl;
        /**
         * Serves as the video player's title in ShipinAdapter and as the content text in
         * WenjianAdapter.
         */
        private String tlMark;
        private String tlTxt;
        /**
         * Each adapter shows this in its *_item_time view.
         */
        private String tlExtra;
        /**
         * Only WenjianAdapter reads this, using it as the part after the dot when it chooses a
         * file icon.
         */
        private String tlExtra2;
        private boolean isNewRecord;

        public String getTlId() {
            return tlId==null?"":tlId;
        }

        public void setTlId(String tlId) {
            this.tlId = tlId;
        }

        public String getTlExtra2() {
            return tlExtra2==null?"":tlExtra2;
        }

        public void setTlExtra2(String tlExtra2) {
            this.tlExtra2 = tlExtra2;
        }

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getTlUserid() {
            return tlUserid==null?"":tlUserid;
        }

        public void setTlUserid(String tlUserid) {
            this.tlUserid = tlUserid;
        }

        public String getTlUsername() {
            return tlUsername==null?"":tlUsername;
        }

        public void setTlUsername(String tlUsername) {
            this.tlUsername = tlUsername;
        }

        public String getTlDocurl() {
            return tlDocurl==null?"":tlDocurl;
        }

        public void setTlDocurl(String tlDocurl) {
            this.tlDocurl = tlDocurl;
        }

        public String getTlPicurl() {
            return tlPicurl==null?"":tlPicurl;
        }

        public void setTlPicurl(String tlPicurl) {
            this.tlPicurl = tlPicurl;
        }

        public String getTlVideourl() {
            return tlVideourl==null?"":tlVideourl;
        }

        public void setTlVideourl(String tlVideourl) {
            this.tlVideourl = tlVideourl;
        }

        public String getTlMark() {
            return tlMark==null?"":tlMark;
        }

        public void setTlMark(String tlMark) {
            this.tlMark = tlMark;
        }

        public String getTlTxt() {
            return tlTxt==null?"":tlTxt;
        }

        public void setTlTxt(String tlTxt) {
            this.tlTxt = tlTxt;
        }

        public String getTlExtra() {
            return tlExtra==null?"":tlExtra;
        }

        public void setTlExtra(String tlExtra) {
            this.tlExtra = tlExtra;
        }
    }
}
