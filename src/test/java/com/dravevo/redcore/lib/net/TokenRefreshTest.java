/*
 * Covers the two ways a call can find its tokens expired, using a login made through the real
 * login screen. First, with the stub server's access tokens forgotten, a user-info call must go
 * through the token endpoint and still return the user. Second, with the refresh tokens forgotten
 * as well, the call fails and the login screen is started with an extra that marks the expired
 * refresh token. That screen then refuses to be backed out of and closes only after a new login.
 */
package com.dravevo.redcore.lib.net;

import android.content.Intent;
import android.widget.EditText;

import com.dravevo.redcore.AppTestSupport;
import com.dravevo.redcore.R;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.NewUserInfo;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.schedulers.Schedulers;
import stubserver.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An expired access token is refreshed; an expired refresh token sends the user back to login. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest extends AppTestSupport {

    /**
     * Signs in and sets up the main screen from the intent the login started, leaving the session
     * and tokens in place for the test.
     */
    private MainActivity loggedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.et_password)).setText("Redcore2024");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = waitForStarted(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        loggedIn();
        // Forgetting the access tokens the stub server issued means the next call presents one it
        // no longer accepts.
        Routes.ACCESS_TOKENS.clear();
        // Run on the io scheduler and blocked on, so the test thread gets the first emitted user
        // info, or a thrown RuntimeException if the stream fails.
        NewUserInfo info = Net.reGetUserInfo("C100", "10001").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals("10001", info.user.userID);
        // The call only succeeds after a request to the refresh endpoint.
        assertTrue(server.lastRequest("/client/v3/auth/token/") != null);
    }

    @Test
    public void expiredRefreshTokenReturnsToLoginWithoutBackUntilLoggedInAgain() throws Exception {
        loggedIn();
        Routes.ACCESS_TOKENS.clear();
        Routes.REFRESH_TOKENS.clear();
        // The failure is expected and swallowed; what counts is the login screen it starts.
        try {
            Net.reGetUserInfo("C100", "10001").subscribeOn(Schedulers.io()).blockingFirst();
        } catch (RuntimeException expected) {
            // the call fails with the server's answer
        }
        Intent login = waitForStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("refresh.token.expired", false));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        EditText user = again.findViewById(R.id.et_user_name);
        // The stored user name is filled in asynchronously, so it is polled for.
        waitFor("stored user shown", () -> "zhangwei".equals(user.getText().toString()));
        again.onBackPressed();
        // Back is ignored while the refresh token is expired, so the screen stays open.
        assertFalse(again.isFinishing());
        ((EditText) again.findViewById(R.id.et_password)).setText("Redcore2024");
        again.findViewById(R.id.btn_login).performClick();
        // Only a successful new login closes the screen.
        waitFor("closed after the new login", again::isFinishing);
    }
}
