/*
 * Gson-mapped answer of the getKey call: the public key sits one level down, in data.key, as a hex
 * string, so data must be checked for null before reading it.
 */
package com.valtaren.pt.crm;

/**
 * 中台登录公钥（common/getKey）。
 */
public class ZhongTaiKey {

    private int code;
    private String msg;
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

    /**
     * Nested only to match the JSON object under data; key is its only field.
     */
    public static class DataBean {
        /**
         * 十六进制的 SM2 公钥
         */
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
