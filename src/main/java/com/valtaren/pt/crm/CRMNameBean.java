/*
 * Gson-mapped VCRM answer listing the current user's sub-accounts: code and message frame the list
 * in body. Each BodyBean carries a login name and a main role name, plus a check flag that stays
 * false unless the screen sets it.
 */
package com.valtaren.pt.crm;

import java.util.List;

/**
 * VCRM 当前用户的子账号列表（internalUser/queryLoginVO）。
 */
public class CRMNameBean {

    private int code;
    /**
     * Declared as Object so Gson accepts any JSON value here, whether null, a string or an object.
     */
    private Object message;
    /**
     * Null when the JSON has no body field.
     */
    private List<BodyBean> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    /**
     * One sub-account entry; the list keeps the order of the JSON array.
     */
    public static class BodyBean {
        private String loginName;
        private String majorRoleName;
        /**
         * 仅界面使用：子账号选择框中是否选中。
         */
        private boolean check;

        public String getLoginName() {
            return loginName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public String getMajorRoleName() {
            return majorRoleName;
        }

        public void setMajorRoleName(String majorRoleName) {
            this.majorRoleName = majorRoleName;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
