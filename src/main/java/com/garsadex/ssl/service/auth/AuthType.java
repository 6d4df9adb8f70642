/*
 * Lists the authentication methods, each tied to an integer code. AuthManager sends that code to
 * native code through intValue and turns codes coming back into constants through valueOf(int).
 */
package com.garsadex.ssl.service.auth;

public enum AuthType {
    AUTH_TYPE_NONE      (0),    //无认证
    AUTH_TYPE_LOCAL_PASS(1),    //用户名口令认证
    AUTH_TYPE_CERT      (2),    //证书认证
    AUTH_TYPE_SMS       (8),    //短信认证
    AUTH_TYPE_HID       (16),   //硬盘ID认证
    AUTH_TYPE_TOKEN     (32),   //令牌认证
    AUTH_TYPE_EMM       (512),  //EMM认证
    AUTH_TYPE_TICKET    (2048), //TICKET认证
    AUTH_TYPE_TWFID     (100);  //TWFID认证.

    private int mValue = 0;

    public int intValue(){
        return mValue;
    }

    /**
     * Overloads the built-in valueOf(String) and matches exact codes only. valueOf(100) returns
     * AUTH_TYPE_TWFID, while an unlisted code such as 4 throws IllegalArgumentException rather
     * than returning null.
     */
    public static AuthType valueOf(int type){
        switch (type){
            case 0:
                return AUTH_TYPE_NONE;
            case 1:
                return AUTH_TYPE_LOCAL_PASS;
            case 2:
                return AUTH_TYPE_CERT;

            case 2048:
                return AUTH_TYPE_TICKET;

            case 32:
                return AUTH_TYPE_TOKEN;
            case 16:
                return AUTH_TYPE_HID;

            case 512:
                return AUTH_TYPE_EMM;

            case 100:
                return AUTH_TYPE_TWFID;

            case 8:
                return AUTH_TYPE_SMS;
            default:
                throw new IllegalArgumentException("AuthType valueOf failed, invalid value = " + type);
        }
    }

    AuthType(int type) {
        mValue = type;
    }
}
