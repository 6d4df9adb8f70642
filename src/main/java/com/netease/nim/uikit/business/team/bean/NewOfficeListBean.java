/*
 * Holds the parsed reply for one person's address-book record: a status code and message on the
 * outer object and that person's fields in a nested BodyBean. Every String getter in both classes
 * turns a missing field into "", so screens can show or compare text without null checks; getBody
 * is the only getter that passes null through. Setters store what they are given, null included,
 * and the getters do the normalising.
 */
package com.netease.nim.uikit.business.team.bean;

import java.io.Serializable;

/**
 * Answer of the address-book service for one person (api/mobile/addressBook/getUserDetail/{id}
 * and getUserByEmployeeId/{id}): {code, message, body: {...}}. Unlike
 * com.tallatix.im.main.bean.NewOfficeListBean, body is a single object, not a list.
 */
public class NewOfficeListBean implements Serializable {

    /**
     * A plain int, so an answer without a code leaves it at 0 rather than null.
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

    /**
     * Gives "" for an absent message, so it can go straight into a toast or text view.
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null when the person was not found; the callers test it.
     */
    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Must stay Serializable, because the outer class holds it as a field and serializing the
     * outer object would otherwise throw NotSerializableException; any field added here must be
     * serializable too.
     */
    public static class BodyBean implements Serializable {

        private String employeeId;//	员工ID
        private String name;
        /**
         * An absent value and an empty one both reach callers as "" through getSex, so they fall
         * into the same case.
         */
        private String sex;//	"M" 男，其他 女，空 未知
        private String companyDescription;//	所属机构
        private String deptAbbreviation;//	所在部门
        private String personnelDept;//	现任岗位
        private String emailAddress;
        private String phone;//	手机号码
        private String phone1;//	座机号码
        private String headPicture;//	头像地址
        private String userRemark;//	备注信息

        public String getEmployeeId() {
            return employeeId == null ? "" : employeeId;
        }

        public void setEmployeeId(String employeeId) {
            this.employeeId = employeeId;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex == null ? "" : sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getCompanyDescription() {
            return companyDescription == null ? "" : companyDescription;
        }

        public void setCompanyDescription(String companyDescription) {
            this.companyDescription = companyDescription;
        }

        public String getDeptAbbreviation() {
            return deptAbbreviation == null ? "" : deptAbbreviation;
        }

        public void setDeptAbbreviation(String deptAbbreviation) {
            this.deptAbbreviation = deptAbbreviation;
        }

        public String getPersonnelDept() {
            return personnelDept == null ? "" : personnelDept;
        }

        public void setPersonnelDept(String personnelDept) {
            this.personnelDept = personnelDept;
        }

        public String getEmailAddress() {
            return emailAddress == null ? "" : emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getPhone() {
            return phone == null ? "" : phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhone1() {
            return phone1 == null ? "" : phone1;
        }

        public void setPhone1(String phone1) {
            this.phone1 = phone1;
        }

        /**
         * An empty result means no picture is set, so callers should test for it before handing it
         * to an image loader.
         */
        public String getHeadPicture() {
            return headPicture == null ? "" : headPicture;
        }

        public void setHeadPicture(String headPicture) {
            this.headPicture = headPicture;
        }

        public String getUserRemark() {
            return userRemark == null ? "" : userRemark;
        }

        public void setUserRemark(String userRemark) {
            this.userRemark = userRemark;
        }
    }
}
