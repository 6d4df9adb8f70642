package com.dravevo.redcore.lib.net;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravevo.redcore.entity.NewToken;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the main server. Requests to that server knock first (Callback.beforeIntercept),
 * carry the access token in the "token" header, and when the server answers that the access token
 * has expired (E1002) the token is refreshed once at the refresh URL and the request is sent
 * again. A refresh token the server no longer accepts (E1003) is reported through
 * Callback.onTokenError. Requests to other hosts pass through untouched.
 */
public class Client {

    public interface Callback {
        void onTokenError(String error);

        /**
         * The raw body of a successful refresh, {"data": Token}.
         */
        void onTokenUpdate(String response);

        void beforeIntercept();
    }

    private static final String HEADER_TOKEN = "token";
    private static final String FIELD_REFRESH_TOKEN = "refreshToken";
    private static final long TIMEOUT_SECONDS = 30L;
    /**
     * Status is read from at most 1 MiB of a peeked copy. A longer envelope parses as cut-off JSON
     * and gives no status.
     */
    private static final long MAX_STATUS_BYTES = 1024 * 1024;

    private final String mRefreshTokenUrl;
    private final HttpUrl mServerUrl;
    /**
     * Refresh calls go through this client, which has no TokenInterceptor, so the refresh request
     * does not knock, get a token header or start another refresh.
     */
    private final OkHttpClient mRefreshClient;
    private final OkHttpClient mClient;
    private final Gson mGson = new Gson();
    private final Object mRefreshLock = new Object();

    private volatile Callback mCallback;
    private volatile String mAccessToken = "";
    private volatile String mRefreshToken = "";
    private volatile String mUserId = "";

    /**
     * @param refreshTokenUrl refresh address on the main server; the user id is appended to it
     */
    public Client(Application application, String refreshTokenUrl) {
        mRefreshTokenUrl = refreshTokenUrl;
        // Null when the URL does not parse; then isMainServer is always false and every request
        // passes through.
        mServerUrl = HttpUrl.parse(refreshTokenUrl);
        mRefreshClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        // newBuilder shares the connection pool and timeouts with the refresh client.
        mClient = mRefreshClient.newBuilder()
                .addInterceptor(new TokenInterceptor())
                .build();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Null becomes "", so the emptiness checks in withToken and refreshToken treat it as absent.
     */
    public void resetToken(String accessToken, String refreshToken, String userId) {
        mAccessToken = accessToken == null ? "" : accessToken;
        mRefreshToken = refreshToken == null ? "" : refreshToken;
        mUserId = userId == null ? "" : userId;
    }

    private final class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!isMainServer(request.url())) {
                return chain.proceed(request);
            }
            // Read once into a local, because another thread may replace the volatile field
            // between the check and the call.
            Callback callback = mCallback;
            if (callback != null) {
                callback.beforeIntercept();
            }
            // The token actually sent is kept so refreshToken can tell whether another request has
            // already replaced it.
            String usedToken = mAccessToken;
            Response response = chain.proceed(withToken(request, usedToken));
            ResponseStatus status = peekStatus(response);
            if (status == null) {
                return response;
            }
            if (status.isAccessTokenExpired()) {
                // The first response is closed only when a retry replaces it. If the refresh
                // fails, the caller gets the expired-token answer.
                if (refreshToken(usedToken)) {
                    response.close();
                    // Retried once only; the retry's status is not inspected, so a second E1002 is
                    // returned as is.
                    return chain.proceed(withToken(request, mAccessToken));
                }
            } else if (status.isRefreshTokenExpired()) {
                tokenError(status);
            }
            return response;
        }
    }

    private boolean isMainServer(HttpUrl url) {
        // Host comparison ignores case and the ports must be equal. HttpUrl fills in the scheme's
        // default port, so https with an explicit :443 matches https with no port.
        return mServerUrl != null && mServerUrl.host().equalsIgnoreCase(url.host())
                && mServerUrl.port() == url.port();
    }

    /**
     * A token header the call sets itself (@Header("token")) is kept.
     */
    private static Request withToken(Request request, String accessToken) {
        // Without a token, the header is left out rather than sent empty.
        if (TextUtils.isEmpty(accessToken) || request.header(HEADER_TOKEN) != null) {
            return request;
        }
        return request.newBuilder().header(HEADER_TOKEN, accessToken).build();
    }

    /**
     * @return true when a fresh access token is there to retry with
     */
    private boolean refreshToken(String expiredToken) {
        synchronized (mRefreshLock) {
            // Under the lock, concurrent expired requests refresh only once. Later ones see a
            // token that differs from the one they sent and simply retry.
            if (!TextUtils.isEmpty(mAccessToken) && !mAccessToken.equals(expiredToken)) {
                // another request refreshed it meanwhile
                return true;
            }
            // After tokenError the refresh token is empty, so this fails without contacting the
            // server.
            if (TextUtils.isEmpty(mRefreshToken)) {
                return false;
            }
            // The user id is appended with no separator, so the configured URL must end exactly
            // where the id begins.
            Request refresh = new Request.Builder()
                    .url(mRefreshTokenUrl + mUserId)
                    .post(new FormBody.Builder().add(FIELD_REFRESH_TOKEN, mRefreshToken).build())
                    .build();
            String raw;
            try (Response response = mRefreshClient.newCall(refresh).execute()) {
                ResponseBody body = response.body();
                // The body is read before the response closes. A missing body becomes "", which
                // yields no status below.
                raw = body == null ? "" : body.string();
            } catch (IOException e) {
                return false;
            }
            // The refresh answer uses the same envelope, so its status is checked before the token
            // is read.
            ResponseStatus status = parseStatus(raw);
            if (status == null) {
                return false;
            }
            if (status.isRefreshTokenExpired()) {
                tokenError(status);
                return false;
            }
            if (status.isError()) {
                return false;
            }
            NewToken newToken;
            try {
                newToken = mGson.fromJson(raw, NewToken.class);
            } catch (RuntimeException e) {
                return false;
            }
            if (newToken == null || newToken.token == null || TextUtils.isEmpty(newToken.token.accessToken)) {
                return false;
            }
            // Set while the lock is still held, so waiting refreshers see the new token and skip
            // their own refresh.
            mAccessToken = newToken.token.accessToken;
            // A missing refresh token in the answer keeps the old one for the next refresh.
            if (!TextUtils.isEmpty(newToken.token.refreshToken)) {
                mRefreshToken = newToken.token.refreshToken;
            }
            Callback callback = mCallback;
            if (callback != null) {
                // Runs inside the lock, so a slow callback holds up every request waiting to
                // refresh.
                callback.onTokenUpdate(raw);
            }
            return true;
        }
    }

    /**
     * The session is over: the tokens are dropped so later requests do not try to refresh again.
     */
    private void tokenError(ResponseStatus status) {
        mAccessToken = "";
        mRefreshToken = "";
        Callback callback = mCallback;
        if (callback != null) {
            callback.onTokenError(status.getMessage());
        }
    }

    /**
     * Reads the envelope's status without consuming the body the caller gets; null for bodies
     * that are not a JSON envelope.
     */
    private ResponseStatus peekStatus(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        MediaType type = body.contentType();
        // A body with no content type is still parsed. A typed body is parsed only when its
        // subtype is json or its type is text.
        if (type != null && !"json".equalsIgnoreCase(type.subtype()) && !"text".equalsIgnoreCase(type.type())) {
            return null;
        }
        // peekBody copies up to MAX_STATUS_BYTES and leaves the original body unread for the
        // caller.
        return parseStatus(response.peekBody(MAX_STATUS_BYTES).string());
    }

    private ResponseStatus parseStatus(String json) {
        try {
            // Malformed JSON gives null, which callers treat as "not an envelope".
            return mGson.fromJson(json, ResponseStatus.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
