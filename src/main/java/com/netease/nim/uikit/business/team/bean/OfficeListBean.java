package com.netease.nim.uikit.business.team.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the IM app server's tl/api/getframeworkbyid (form field tlDepartmentid): the
 * departments under one department, {success, msg, obj: {list: [{id, name, iconurl}]}}.
 * Not the same as com.tallatix.im.main.bean.OfficeListBean, which is a person record.
 */
public class OfficeListBean implements Serializable {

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
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * An absent obj gives an empty ObjBean, since the screens read the list before they test
     * isSuccess().
     */
    public ObjBean getObj() {
        // A new ObjBean comes back on every call and is not stored. A list set on it is lost, and
        // success must still be tested separately.
        return obj == null ? new ObjBean() : obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * Serializable for the same reason as the outer class: the whole answer serializes as one
     * graph.
     */
    public static class ObjBean implements Serializable {

        private List<ListBean> list;

        /**
         * A missing list yields a new empty list that is not stored back.
         */
        public List<ListBean> getList() {
            return list == null ? new ArrayList<ListBean>() : list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One department. The screens also attach an empty instance with tag "0" to person rows of
         * UserAndOfficeListBean, and set tag "1" on departments merged into that list.
         */
        public static class ListBean implements Serializable {

            private String id;
            private String name;
            private String iconurl;//	部门图标，相对于文件服务器的路径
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
             * A department straight from the server has no tag, so getTag() returns "" and matches
             * neither "0" nor "1".
             */
            public String getTag() {
                return tag == null ? "" : tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }
        }
    }
}
