/*
 * Gson model of the HR login request: a Header with app id, timestamp and token, and a Body with
 * user id, password and flag. Gson uses the field names as JSON keys, so the capitalized names
 * such as Header, APP_ID and UserId are the wire format, and renaming a field changes the request.
 */
package com.valtaren.pt.ihr;

public class LoginHrSystemRequestBean {

    private HeaderBean Header;
    private BodyBean Body;

    public HeaderBean getHeader() {
        return Header;
    }

    public void setHeader(HeaderBean Header) {
        this.Header = Header;
    }

    public BodyBean getBody() {
        return Body;
    }

    public void setBody(BodyBean Body) {
        this.Body = Body;
    }

    /**
     * Filled by generaReqest; TOKEN stays null when token generation fails.
     */
    public static class HeaderBean {
        private String APP_ID;
        private String TIMESTAMP;
        private String TOKEN;

        public String getAPP_ID() {
            return APP_ID;
        }

        public void setAPP_ID(String APP_ID) {
            this.APP_ID = APP_ID;
        }

        public String getTIMESTAMP() {
            return TIMESTAMP;
        }

        public void setTIMESTAMP(String TIMESTAMP) {
            this.TIMESTAMP = TIMESTAMP;
        }

        public String getTOKEN() {
            return TOKEN;
        }

        public void setTOKEN(String TOKEN) {
            this.TOKEN = TOKEN;
        }
    }

    public static class BodyBean {

        /**
         * When built by generaReqest, UserId and Password hold DES-encrypted values and Flag holds
         * an empty string.
         */
        private String UserId;
        private String Password;
        private String Flag;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String Password) {
            this.Password = Password;
        }

        public String getFlag() {
            return Flag;
        }

        public void setFlag(String Flag) {
            this.Flag = Flag;
        }
    }
}
