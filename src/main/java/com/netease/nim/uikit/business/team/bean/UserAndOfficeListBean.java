/*
 * Holds a parsed response whose obj payload is a list of person records rather than a single
 * object. Strings come back empty instead of null, and a missing list comes back as a new empty
 * list, so callers can iterate without checks. Each record also carries a checked flag and a link
 * to another record type. Both are set only through setters and are not covered by the null
 * defaults.
 */
package com.netease.nim.uikit.business.team.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserAndOfficeListBean implements Serializable {

    /**
     * Null until set; getMsg maps that to an empty string.
     */
    private String msg;
    private boolean success;
    /**
     * ObjBean implements Serializable, so its entries are serialized along with this wrapper.
     */
    private List<ObjBean> obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg == null ? "":msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A null obj yields a fresh ArrayList on each call that is never stored. For example,
     * getObj().add(r) followed by getObj().size() gives 0 when obj was never set. Once setObj has
     * run, the stored list itself comes back, and edits made through it persist.
     */
    public List<ObjBean> getObj() {
        if (obj==null){
            return  new ArrayList<>();
        }

        return obj;
    }

    public void setObj(List<ObjBean> obj) {
        this.obj = obj;
    }

    /**
     * Mirrors the nested ListBean of PeopleInfoBean field for field, except that it has no remarks
     * and no toString, and it adds isChecked and bean.
     */
    public static class ObjBean implements Serializable {

        private String id;
        /**
         * With accessors isNewRecord and setNewRecord, JavaBeans-style naming sees this as the
         * property newRecord, while field-based mapping uses the field name.
         */
        private boolean isNewRecord;
        private String loginFlag;
        private String tlmarkid;
        private String tlusername;
        private String tlbirth;
        private String tlorganization;
        private String tlorganizationid;
        private String tlphones;
        private String tlrmail;
        private String tltelephone;
        private String tluserstatus;
        private String tlsex;
        private String token;
        private String accid;
        private String officeid;//	机构id
        private String officename;//	机构名称
        private String tlstationname;//	岗位名称"
        private String tlattendancestatus;//岗位信息
        private String tllevelid;//	级别权限
        private String roleNames; // 岗位信息
        private boolean admin;
        /**
         * Starts false and changes only through setChecked; because the getter is isChecked,
         * JavaBeans-style naming exposes it as the property checked.
         */
        private boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        /**
         * May return null, because unlike the String getters no default is supplied here; check
         * the result before use.
         */
        public OfficeListBean.ObjBean.ListBean getBean() {
            return bean;
        }

        public void setBean(OfficeListBean.ObjBean.ListBean bean) {
            this.bean = bean;
        }

        /**
         * Declared between the methods and held by reference exactly as passed to setBean, so
         * changes made to that object elsewhere are visible through getBean.
         */
        private OfficeListBean.ObjBean.ListBean bean;

        /**
         * A record with no id gives an empty string here, so comparing the ids of two such records
         * reports them as equal.
         */
        public String getId() {
            return id ==null ? "":id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isNewRecord() {
            return isNewRecord;
        }

        public void setNewRecord(boolean newRecord) {
            isNewRecord = newRecord;
        }

        public String getLoginFlag() {
            return loginFlag ==null ? "":loginFlag;
        }

        public void setLoginFlag(String loginFlag) {
            this.loginFlag = loginFlag;
        }

        public String getTlmarkid() {
            return tlmarkid ==null ? "":tlmarkid;
        }

        public void setTlmarkid(String tlmarkid) {
            this.tlmarkid = tlmarkid;
        }

        public String getTlusername() {
            return tlusername ==null ? "":tlusername;
        }

        public void setTlusername(String tlusername) {
            this.tlusername = tlusername;
        }

        public String getTlbirth() {
            return tlbirth ==null? "":tlbirth;
        }

        public void setTlbirth(String tlbirth) {
            this.tlbirth = tlbirth;
        }

        public String getTlorganization() {
            return tlorganization == null? "":tlorganization;
        }

        public void setTlorganization(String tlorganization) {
            this.tlorganization = tlorganization;
        }

        public String getTlorganizationid() {
            return tlorganizationid == null ? "":tlorganizationid;
        }

        public void setTlorganizationid(String tlorganizationid) {
            this.tlorganizationid = tlorganizationid;
        }

        public String getTlphones() {
            return tlphones == null? "":tlphones;
        }

        public void setTlphones(String tlphones) {
            this.tlphones = tlphones;
        }

        public String getTlrmail() {
            return tlrmail == null? "":tlrmail;
        }

        public void setTlrmail(String tlrmail) {
            this.tlrmail = tlrmail;
        }

        public String getTltelephone() {
            return tltelephone == null ?"":tltelephone;
        }

        public void setTltelephone(String tltelephone) {
            this.tltelephone = tltelephone;
        }

        public String getTluserstatus() {
            return tluserstatus == null?"" : tluserstatus;
        }

        public void setTluserstatus(String tluserstatus) {
            this.tluserstatus = tluserstatus;
        }

        public String getTlsex() {
            return tlsex ==null ? "": tlsex;
        }

        public void setTlsex(String tlsex) {
            this.tlsex = tlsex;
        }

        public String getToken() {
            return token == null ? "" : token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAccid() {
            return accid ==null ? "": accid;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public String getOfficeid() {
            return officeid == null ? "" : officeid;
        }

        public void setOfficeid(String officeid) {
            this.officeid = officeid;
        }

        public String getOfficename() {
            return officename==null ?"" : officename;
        }

        public void setOfficename(String officename) {
            this.officename = officename;
        }

        public String getTlstationname() {
            return tlstationname == null? "":tlstationname;
        }

        public void setTlstationname(String tlstationname) {
            this.tlstationname = tlstationname;
        }

        public String getTlattendancestatus() {
            return tlattendancestatus ==null ? "" : tlattendancestatus;
        }

        public void setTlattendancestatus(String tlattendancestatus) {
            this.tlattendancestatus = tlattendancestatus;
        }

        public String getTllevelid() {
            return tllevelid ==null ? "":tllevelid;
        }

        public void setTllevelid(String tllevelid) {
            this.tllevelid = tllevelid;
        }

        /**
         * admin defaults to false, so a record where it was never set reads as not admin.
         */
        public boolean isAdmin() {
            return admin;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public String getRoleNames() {
            return roleNames ==null? "":roleNames;
        }

        public void setRoleNames(String roleNames) {
            this.roleNames = roleNames;
        }
    }
}
