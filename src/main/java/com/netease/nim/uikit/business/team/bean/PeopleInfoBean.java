/*
 * Holds a parsed response made of a success flag, a message and one obj payload, where the payload
 * carries an accid, a token and a list of person records. Data comes in through the setters and
 * goes out through getters that replace a null string with an empty string and a null list with a
 * fresh empty list, so readers can use the values without null checks. getObj is the one accessor
 * with no default and returns null until setObj is called. The three classes share no state beyond
 * the references each one holds.
 */
package com.netease.nim.uikit.business.team.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PeopleInfoBean implements Serializable {

    /**
     * Null until set; getMsg turns that into an empty string, so an absent message and an empty
     * message read the same to callers.
     */
    private String msg;
    private boolean success;
    /**
     * No default is substituted for this field, so a caller going through getObj must handle null
     * before reaching getList, getAccid or getToken.
     */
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

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * A static nested class, so it holds no reference to an outer PeopleInfoBean and can be
     * created and filled on its own.
     */
    public static class ObjBean {

        private String accid;
        private String token;
        private List<ListBean> list;

        public String getAccid() {
            return accid == null ? "" : accid;
        }

        public void setAccid(String accid) {
            this.accid = accid;
        }

        public String getToken() {
            return token == null ? "" : token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * When list is null, a new empty ArrayList is built on every call and is never stored. So
         * getList().add(x) on an unset list is lost, and a later getList() returns another empty
         * list. Items only stick once setList has supplied a list. From then on the stored list
         * itself is returned, so changes made through it are seen by later calls.
         */
        public List<ListBean> getList() {
            if (list == null) {
                return new ArrayList<>();
            }
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One person record. Every String getter returns an empty string in place of null, while
         * the two boolean fields, isNewRecord and admin, default to false when never set.
         */
        public static class ListBean {

            private String id;
            /**
             * Because the accessors are isNewRecord and setNewRecord, JavaBeans-style naming
             * reports this property as newRecord, whereas field-based mapping uses the field name
             * isNewRecord.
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
            private String remarks; // 成员头像

            /**
             * Reads the raw fields, not the getters, so an unset String prints as null here even
             * though its getter returns an empty string.
             */
            @Override
            public String toString() {
                // Strings are wrapped in single quotes and booleans printed bare. For example,
                // with only id set to 7 the text starts ListBean{id='7', isNewRecord=false,
                // loginFlag='null', and admin appears last, following the concatenation rather
                // than where the field is declared.
                return "ListBean{" +
                        "id='" + id + '\'' +
                        ", isNewRecord=" + isNewRecord +
                        ", loginFlag='" + loginFlag + '\'' +
                        ", tlmarkid='" + tlmarkid + '\'' +
                        ", tlusername='" + tlusername + '\'' +
                        ", tlbirth='" + tlbirth + '\'' +
                        ", tlorganization='" + tlorganization + '\'' +
                        ", tlorganizationid='" + tlorganizationid + '\'' +
                        ", tlphones='" + tlphones + '\'' +
                        ", tlrmail='" + tlrmail + '\'' +
                        ", tltelephone='" + tltelephone + '\'' +
                        ", tluserstatus='" + tluserstatus + '\'' +
                        ", tlsex='" + tlsex + '\'' +
                        ", token='" + token + '\'' +
                        ", accid='" + accid + '\'' +
                        ", officeid='" + officeid + '\'' +
                        ", officename='" + officename + '\'' +
                        ", tlstationname='" + tlstationname + '\'' +
                        ", tlattendancestatus='" + tlattendancestatus + '\'' +
                        ", tllevelid='" + tllevelid + '\'' +
                        ", roleNames='" + roleNames + '\'' +
                        ", remarks='" + remarks + '\'' +
                        ", admin=" + admin +
                        '}';
            }

            /**
             * Returns an empty string when remarks is unset, the same null default that every
             * String getter in this class applies.
             */
            public String getRemarks() {
                return remarks == null ? "" : remarks;
            }

            public void setRemarks(String remarks) {
                this.remarks = remarks;
            }

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public boolean isNewRecord() {
                return isNewRecord;
            }

            /**
             * The parameter newRecord is assigned without this, which works only because its name
             * differs from the field isNewRecord.
             */
            public void setNewRecord(boolean newRecord) {
                isNewRecord = newRecord;
            }

            public String getLoginFlag() {
                return loginFlag == null ? "" : loginFlag;
            }

            public void setLoginFlag(String loginFlag) {
                this.loginFlag = loginFlag;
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

            public String getTlbirth() {
                return tlbirth == null ? "" : tlbirth;
            }

            public void setTlbirth(String tlbirth) {
                this.tlbirth = tlbirth;
            }

            public String getTlorganization() {
                return tlorganization == null ? "" : tlorganization;
            }

            public void setTlorganization(String tlorganization) {
                this.tlorganization = tlorganization;
            }

            public String getTlorganizationid() {
                return tlorganizationid == null ? "" : tlorganizationid;
            }

            public void setTlorganizationid(String tlorganizationid) {
                this.tlorganizationid = tlorganizationid;
            }

            public String getTlphones() {
                return tlphones == null ? "" : tlphones;
            }

            public void setTlphones(String tlphones) {
                this.tlphones = tlphones;
            }

            public String getTlrmail() {
                return tlrmail == null ? "" : tlrmail;
            }

            public void setTlrmail(String tlrmail) {
                this.tlrmail = tlrmail;
            }

            public String getTltelephone() {
                return tltelephone == null ? "" : tltelephone;
            }

            public void setTltelephone(String tltelephone) {
                this.tltelephone = tltelephone;
            }

            public String getTluserstatus() {
                return tluserstatus == null ? "" : tluserstatus;
            }

            public void setTluserstatus(String tluserstatus) {
                this.tluserstatus = tluserstatus;
            }

            public String getTlsex() {
                return tlsex == null ? "" : tlsex;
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
                return accid == null ? "" : accid;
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
                return officename == null ? "" : officename;
            }

            public void setOfficename(String officename) {
                this.officename = officename;
            }

            public String getTlstationname() {
                return tlstationname == null ? "" : tlstationname;
            }

            public void setTlstationname(String tlstationname) {
                this.tlstationname = tlstationname;
            }

            public String getTlattendancestatus() {
                return tlattendancestatus == null ? "" : tlattendancestatus;
            }

            public void setTlattendancestatus(String tlattendancestatus) {
                this.tlattendancestatus = tlattendancestatus;
            }

            public String getTllevelid() {
                return tllevelid == null ? "" : tllevelid;
            }

            public void setTllevelid(String tllevelid) {
                this.tllevelid = tllevelid;
            }

            public String getRoleNames() {
                return roleNames == null ? "" : roleNames;
            }

            public void setRoleNames(String roleNames) {
                this.roleNames = roleNames;
            }

            /**
             * Reads admin, which is declared below the methods; Java allows members in any order,
             * and the field is false until setAdmin is called.
             */
            public boolean isAdmin() {
                return this.admin;
            }

            public void setAdmin(boolean admin) {
                this.admin = admin;
            }

            private boolean admin;
        }
    }
}
