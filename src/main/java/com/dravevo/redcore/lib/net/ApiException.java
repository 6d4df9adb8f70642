package com.dravevo.redcore.lib.net;

/**
 * Business error reported by the server envelope (errCode other than "0"). It extends the SDK's
 * ApiException, so pages that check either class see the same errors.
 */
public class ApiException extends com.dravevo.core.net.ApiException {

    /**
     * Fixed so serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public ApiException(String errorCode, String message) {
        super(errorCode, message);
    }
}
