/*
 * Gson-mapped answer of the sub-account login-token call: code and msg describe the result. When
 * present, data carries the auth key, the bdrc token and the menu tree available to the account.
 */
package com.valtaren.pt.crm;

import java.util.List;

/**
 * 中台子账号登录令牌（thirdPartGetLoginToken）。
 */
public class VCRMToken {

    private int code;
    private String msg;
    /**
     * Null when the answer carries no data object, so check code before reading data.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String authKey;
        private String bdrcToken;
        /**
         * Top-level menus; each one may nest further entries through MenusBean.subMenus.
         */
        private List<MenusBean> menus;

        public String getAuthKey() {
            return authKey;
        }

        public void setAuthKey(String authKey) {
            this.authKey = authKey;
        }

        public String getBdrcToken() {
            return bdrcToken;
        }

        public void setBdrcToken(String bdrcToken) {
            this.bdrcToken = bdrcToken;
        }

        public List<MenusBean> getMenus() {
            return menus;
        }

        public void setMenus(List<MenusBean> menus) {
            this.menus = menus;
        }
    }
}
