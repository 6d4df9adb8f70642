/* Stand-in for the iflytek identity verifier SDK (not served by any registry): only the members this app calls. */
package com.iflytek.cloud;

/** A result handed to an IdentityListener: a JSON text with at least "ret". */
public class IdentityResult {
    private final String mResult;

    public IdentityResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
