/* Stand-in for the iflytek identity verifier SDK (not served by any registry): only the members this app calls. */
package com.iflytek.cloud;

/**
 * An error of the verifier or the recorder. The codes are those the stand-ins report; 10116 (no model
 * for the user) is the one the callers test for.
 */
public class SpeechError extends Exception {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = 10106;
    public static final int ERROR_MODEL_NOT_FOUND = 10116;
    public static final int ERROR_NO_DATA = 10118;
    public static final int ERROR_PASSWORD_MISMATCH = 10119;
    public static final int ERROR_INVALID_STATE = 10132;
    public static final int ERROR_RECORDER = 20006;

    private final int mErrorCode;

    public SpeechError(int errorCode) {
        super(describe(errorCode));
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** The description of the code, followed by the code itself when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        String description = describe(mErrorCode);
        return withCode ? description + "(错误码:" + mErrorCode + ")" : description;
    }

    private static String describe(int code) {
        switch (code) {
            case SUCCESS:
                return "成功";
            case ERROR_INVALID_PARAM:
                return "参数错误";
            case ERROR_MODEL_NOT_FOUND:
                return "模型不存在";
            case ERROR_NO_DATA:
                return "没有检测到数据";
            case ERROR_PASSWORD_MISMATCH:
                return "密码不匹配";
            case ERROR_INVALID_STATE:
                return "会话状态错误";
            case ERROR_RECORDER:
                return "录音失败";
            default:
                return "未知错误:" + code;
        }
    }
}
