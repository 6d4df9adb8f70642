package com.dravevo.redcore.entity;

/**
 * Answer of the Manager login; the session token is in body.token.
 */
public class MangerLogin {

    /**
     * Gson leaves this null when the answer carries no body field.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
