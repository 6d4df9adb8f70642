package com.dravevo.redcore;

import android.content.Intent;
import android.widget.EditText;

import com.dravevo.redcore.tools.IMUtils;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;

import org.robolectric.Robolectric;

/**
 * The main screen as a user reaches it: signed in through the login screen, with the profile loaded and
 * the IM service logged in.
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static MainActivity signIn(String user, String password) throws Exception {
        return signIn(user, password, true);
    }

    /** As signIn, waiting for the IM login only when the user's IM account is open (im). */
    public static MainActivity signIn(String user, String password, boolean im) throws Exception {
        // The IM status is cleared so that a status left true by an earlier login cannot satisfy
        // the wait below at once.
        IMUtils.setIMStatus(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen only starts MainActivity, so it is built here from the intent that was
        // started.
        Intent main = AppTestSupport.waitForStarted(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // When im is false the status is not awaited, since it would never turn true and the wait
        // would time out.
        AppTestSupport.waitFor("profile and IM login", () -> activity.getUserProfile() != null && (!im || IMUtils.getIMStatus()));
        return activity;
    }
}
