/*
 * OkHttp Authenticator that answers NTLM challenges. A bare "NTLM" header is answered by retrying
 * the request with a Base64 Type1 message. A header of "NTLM <data>" is answered by decoding the
 * server's Type2 message and retrying with a Type3 response built from the stored credentials.
 * Returning null tells OkHttp to stop and hand the 401 back. The constructor splits an optional
 * domain prefix off the user name and turns null credentials into "".
 */
package com.dravevo.core.net;

import java.io.IOException;
import java.util.List;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okio.ByteString;

/**
 * NTLM 认证：收到 401 "WWW-Authenticate: NTLM" 时先发 Type1 协商消息，
 * 再用服务器 Type2 质询里的 challenge 算出 Type3 应答。失败后不再重试。
 * 用户名可写成 "域\用户"。
 */
public class NTLMAuthenticator implements Authenticator {

    private static final String NTLM = "NTLM";
    private static final String AUTHORIZATION = "Authorization";
    private static final String WWW_AUTHENTICATE = "WWW-Authenticate";

    private final String domain;
    private final String userName;
    private final String password;

    public NTLMAuthenticator(String userName, String password) {
        String user = userName == null ? "" : userName;
        // Only the first backslash splits, so "CORP\alice" gives domain "CORP" and user "alice";
        // without a backslash the domain is "".
        int index = user.indexOf('\\');
        if (index >= 0) {
            this.domain = user.substring(0, index);
            this.userName = user.substring(index + 1);
        } else {
            this.domain = "";
            this.userName = user;
        }
        this.password = password == null ? "" : password;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // 一次完整的握手只需要两轮：Type1 和 Type3，再收到 401 说明认证失败
        if (responseCount(response) > 2) {
            // responseCount counts this response plus its priorResponse chain, so a third 401 in a
            // row gives 3 and stops here.
            return null;
        }
        String challenge = findNtlmChallenge(response.headers(WWW_AUTHENTICATE));
        if (challenge == null) {
            return null;
        }
        String sent = response.request().header(AUTHORIZATION);
        // An NTLM header already on the request, followed by a bare NTLM answer, means the server
        // rejected the handshake.
        boolean alreadySent = sent != null && sent.startsWith(NTLM);
        String message;
        if (challenge.isEmpty()) {
            if (alreadySent) {
                return null;
            }
            // The Type1 carries only the domain; the workstation is left null.
            Type1Message type1 = new Type1Message(Type1Message.getDefaultFlags(), domain, null);
            message = ByteString.of(type1.toByteArray()).base64();
        } else {
            ByteString decoded = ByteString.decodeBase64(challenge);
            // decodeBase64 returns null for invalid Base64, which ends authentication instead of
            // throwing.
            if (decoded == null) {
                return null;
            }
            Type2Message type2 = new Type2Message(decoded.toByteArray());
            // The Type3 answers the Type2 challenge with the password, domain and user name; the
            // workstation is null.
            Type3Message type3 = new Type3Message(type2, password, domain, userName, null,
                    Type3Message.getDefaultFlags(type2));
            message = ByteString.of(type3.toByteArray()).base64();
        }
        // header() replaces any earlier Authorization value rather than adding a second one.
        return response.request().newBuilder()
                .header(AUTHORIZATION, NTLM + " " + message)
                .build();
    }

    /**
     * 返回 NTLM 质询的 Base64 部分，只有 "NTLM" 时返回空串，服务器不支持 NTLM 时返回 null
     */
    private static String findNtlmChallenge(List<String> headers) {
        for (String header : headers) {
            String value = header.trim();
            if (value.equalsIgnoreCase(NTLM)) {
                return "";
            }
            // Case-insensitive match on "NTLM ", so "ntlm abc" yields "abc"; headers for other
            // schemes such as Basic are skipped.
            if (value.regionMatches(true, 0, NTLM + " ", 0, NTLM.length() + 1)) {
                return value.substring(NTLM.length() + 1).trim();
            }
        }
        return null;
    }

    private static int responseCount(Response response) {
        int count = 1;
        // priorResponse links back through earlier redirect and auth responses of the same call.
        while ((response = response.priorResponse()) != null) {
            count++;
        }
        return count;
    }
}
