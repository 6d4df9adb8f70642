/*
 * Checks the chat login that follows the app login and the contacts tab, using helpers from
 * ImTestSupport and MainScreen. After openContacts, the stub server's recorded create request, the
 * cached account ids and the stored display name must all match the signed-in account. The
 * directory list must show three department rows in server order. A second test signs in with the
 * IM status off and expects a refusal toast; the third switches between the two chat tabs and
 * checks that each puts back its own toolbar title.
 */
package com.dravevo.redcore.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.ImTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.R;
import com.dravevo.redcore.tools.IMUtils;
import com.dravevo.redcore.ui.activity.LoginActivity;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.tallatix.im.DemoCache;
import com.tallatix.im.main.fragment.TXLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The IM login after the app login, and the contacts tab with its directory. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest extends ImTestSupport {

    @Test
    public void contactsTabShowsTheDirectoryAfterTheImLogin() throws Exception {
        TXLFragment txl = openContacts();
        // The create request carries the login name, while both chat libraries cache the numeric
        // user id instead.
        assertEquals("zhangwei", server.lastRequest("/putian-IM/tl/api/create").form().get("username"));
        assertEquals("10001", DemoCache.getAccount());
        assertEquals("10001", NimUIKit.getAccount());
        assertEquals("张伟", IMUtils.getIMUserName(RuntimeEnvironment.getApplication()));

        RecyclerView list = txl.getView().findViewById(com.tallatix.im.R.id.fragment_new_office_recyclerview);
        // The list fills later, so waiting for exactly three rows avoids comparing a partly loaded
        // list.
        waitFor("directory", () -> rows(list).size() == 3);
        assertEquals(Arrays.asList("总经办", "技术部", "财务部"), rows(list));
    }

    @Test
    public void userWithoutAnImAccountIsToldSo() throws Exception {
        IMUtils.setIMStatus(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("wangfang");
        ((EditText) login.findViewById(R.id.et_password)).setText("Wangfang2024");
        login.findViewById(R.id.btn_login).performClick();
        Robolectric.buildActivity(MainActivity.class, waitForStarted(MainActivity.class)).setup();
        // String.valueOf turns a missing toast text into "null", so the poll keeps waiting instead
        // of throwing before any toast.
        waitFor("IM refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您的IM账号暂未开通"));
        assertFalse(IMUtils.getIMStatus());
    }

    @Test
    public void eachImTabPutsBackItsOwnToolbarTitle() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        TextView title = main.findViewById(R.id.toolbar1_text);
        main.findViewById(R.id.linear03).performClick();
        waitFor("messages title", () -> "通知".equals(title.getText().toString()));
        main.findViewById(R.id.linear04).performClick();
        waitFor("contacts title", () -> "通讯录".equals(title.getText().toString()));
        // The second round of switches is checked without waiting, so each title must come back at
        // once.
        main.findViewById(R.id.linear03).performClick();
        assertEquals("通知", title.getText().toString());
        main.findViewById(R.id.linear04).performClick();
        assertEquals("通讯录", title.getText().toString());
    }
}
