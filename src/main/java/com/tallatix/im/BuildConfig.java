package com.tallatix.im;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tallatix.im";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "2.2.6";
  // Fields from build type: release
  public static final String IM_LOGINURL = "http://203.0.113.20:8080/putian-IM/";
  public static final String BUILD_DATE = "Oct 11, 2023 1:51:00 PM";
  public static final String GIT_REVISION = "e30770c";
}
