package com.netease.nim.avchatkit.teamavchat.holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the IM app server's tl/api/searchList (form fields str, deptid):
 * {success, msg, obj: {officeListNew: [department], userList: [person]}}.
 * The screens merge the two lists into one list of UserListBean: a person row carries a bean with
 * tag "0", a department row is a UserListBean whose bean is the department with tag "1".
 */
public class SeachFirmBean {

    /**
     * A missing success field leaves false, so the answer reads as a failed search.
     */
    private boolean success;
    private String msg;
    private ObjBean obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Like every String getter in this file, a null reads as "", so callers need no null checks.
     */
    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * An absent obj (e.g. a failed search) gives an empty ObjBean, since the screens read the
     * lists before they test isSuccess().
     */
    public ObjBean getObj() {
        // A fresh object is made on every call, so anything set on it is not kept.
        return obj == null ? new ObjBean() : obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * Either list may be missing from the answer; the getters below cover that.
     */
    public static class ObjBean {

        private List<OfficeListNewBean> officeListNew;
        private List<UserListBean> userList;

        /**
         * A missing list yields a new empty list that is not stored back.
         */
        public List<OfficeListNewBean> getOfficeListNew() {
            // To extend a missing list, build one and pass it to setOfficeListNew, since additions
            // to this returned list are lost.
            return officeListNew == null ? new ArrayList<OfficeListNewBean>() : officeListNew;
        }

        public void setOfficeListNew(List<OfficeListNewBean> officeListNew) {
            this.officeListNew = officeListNew;
        }

        /**
         * A missing list yields a new empty list that is not stored back.
         */
        public List<UserListBean> getUserList() {
            // The same rule applies here: additions to a list returned for a missing userList are
            // lost, and only setUserList keeps a list.
            return userList == null ? new ArrayList<UserListBean>() : userList;
        }

        public void setUserList(List<UserListBean> userList) {
            this.userList = userList;
        }

        /**
         * A department found by the search, or (tag "0") the marker attached to a person row.
         */
        public static class OfficeListNewBean {

            private String id;
            private String name;
            private String iconurl;//	部门图标，相对于文件服务器的路径
            /** "0" person row marker, "1" department row; set by the screens, not by the server. */
            private String tag;

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name == null ? "" : name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIconurl() {
                return iconurl == null ? "" : iconurl;
            }

            public void setIconurl(String iconurl) {
                this.iconurl = iconurl;
            }

            /**
             * An unset tag reads as "", which matches neither "0" nor "1".
             */
            public String getTag() {
                return tag == null ? "" : tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }
        }

        /**
         * A person found by the search. id is the IM account (the screens build teams from it and
         * mark picked rows by it, lower-cased); accid is only there once the IM account is opened.
         */
        public static class UserListBean {

            private String id;
            private String accid;
            private String tlmarkid;
            private String tlusername;
            private String tlstationname;//	岗位名称
            private String officename;//	机构名称
            private OfficeListNewBean bean;
            /**
             * Starts false for new and parsed rows alike, unless the answer carries an "isChecked"
             * key.
             */
            private boolean isChecked;
            /**
             * Whether the picker shows this row's checkbox; true unless a screen turns it off.
             * Gson runs the field initialisers through the no-arg constructor, so parsed rows
             * start at true as well.
             */
            private boolean showChecked = true;

            /**
             * An absent id reads as "", so all rows without an id share the same key.
             */
            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAccid() {
                return accid == null ? "" : accid;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public String getTlmarkid() {
                return tlmarkid == null ? "" : tlmarkid;
            }

            public void setTlmarkid(String tlmarkid) {
                this.tlmarkid = tlmarkid;
            }

            public String getTlusername() {
                return tlusername == null ? "" : tlusername;
            }

            public void setTlusername(String tlusername) {
                this.tlusername = tlusername;
            }

            public String getTlstationname() {
                return tlstationname == null ? "" : tlstationname;
            }

            public void setTlstationname(String tlstationname) {
                this.tlstationname = tlstationname;
            }

            public String getOfficename() {
                return officename == null ? "" : officename;
            }

            public void setOfficename(String officename) {
                this.officename = officename;
            }

            /**
             * May return null until a screen attaches the row marker or department.
             */
            public OfficeListNewBean getBean() {
                // Unlike the String getters this one has no empty default, so callers must handle
                // null.
                return bean;
            }

            public void setBean(OfficeListNewBean bean) {
                this.bean = bean;
            }

            public boolean isChecked() {
                return isChecked;
            }

            /**
             * Only this flag changes here; showChecked is kept apart, and a row can be checked
             * while its box is hidden.
             */
            public void setChecked(boolean checked) {
                isChecked = checked;
            }

            public boolean isShowChecked() {
                return showChecked;
            }

            public void setShowChecked(boolean showChecked) {
                this.showChecked = showChecked;
            }
        }
    }
}
