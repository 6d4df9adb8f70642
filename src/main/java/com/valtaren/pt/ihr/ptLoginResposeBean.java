/*
 * Gson model of the HR login response; JSON keys must match the capitalized field names exactly,
 * because Gson fills fields directly.
 */
package com.valtaren.pt.ihr;

public class ptLoginResposeBean {

    private String UserId;
    /**
     * LoginIHR compares this with "0"; any other value, null included, means failure, and
     * ResultMsg then gives the error text.
     */
    private String ResultCode;
    private String ResultMsg;
    private String PunchType;
    private String Email;

    public String getPunchType() {
        return PunchType;
    }

    public void setPunchType(String punchType) {
        PunchType = punchType;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getResultCode() {
        return ResultCode;
    }

    public void setResultCode(String resultCode) {
        ResultCode = resultCode;
    }

    public String getResultMsg() {
        return ResultMsg;
    }

    public void setResultMsg(String resultMsg) {
        ResultMsg = resultMsg;
    }
}
