/*
 * Integer codes 1 to 3 for guide steps, plus the identity-verification gateway host and two web
 * page URLs for SWA and verification.
 */
package com.dravevo.redcore.common.constant;

public class Guide {
    public static final int DOC_PREVIEW_GUIDE = 1;
    public static final int DOC_CONTENT_GUIDE = 2;
    public static final int FINISH_ALL_GUIDE = 3;

    public static final String IDENTITY_VERIFY_SERVER_HOST = "gateway.vendor.example";

    public static final String WEB_APP_SWA_URL = "https://app.vendor.example/swa/index";
    public static final String WEB_APP_VERIFY = "https://app.vendor.example/verify/index";
}
