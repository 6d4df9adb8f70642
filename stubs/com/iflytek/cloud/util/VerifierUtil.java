/* Stand-in for the iflytek identity verifier SDK (not served by any registry): only the members this app calls. */
package com.iflytek.cloud.util;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VerifierUtil {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Every password handed out in this process, so the verifier can tell an issued one from any other. */
    private static final Set<String> ISSUED = Collections.synchronizedSet(new HashSet<String>());

    /** A string of length random digits, to be read aloud as a whole. */
    public static String generateNumberPassword(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        String password = sb.toString();
        ISSUED.add(password);
        return password;
    }

    /** Used by the IdentityVerifier stand-in: whether the password came from generateNumberPassword. */
    public static boolean wasIssued(String password) {
        return password != null && !password.isEmpty() && ISSUED.contains(password);
    }
}
