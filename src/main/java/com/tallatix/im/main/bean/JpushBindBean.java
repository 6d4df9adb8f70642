package com.tallatix.im.main.bean;

/**
 * Plain answer {code, message} of the notice service's write calls (for example
 * notice/setNoticeReadState); callers look only at the HTTP status.
 */
public class JpushBindBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
