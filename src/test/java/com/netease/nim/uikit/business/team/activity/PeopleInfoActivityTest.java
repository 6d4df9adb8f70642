/*
 * Drives two profile screens through the real UI against the stub contacts routes. One test walks
 * from the organisation tab through a department list to a person's details, then dials and starts
 * a chat. The other opens the signed-in user's own profile, answers the image picker with a file
 * it writes, waits for the upload, saves a remark and checks what the contacts routes stored. Each
 * step waits on a condition before asserting, since the lists and details fill in only after
 * loading.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.ImTestSupport;
import com.dravevo.redcore.MainScreen;
import com.dravevo.redcore.ui.activity.MainActivity;
import com.lzy.okgo.OkGo;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.tallatix.im.main.fragment.OfiiceListFragment;
import com.tallatix.im.main.fragment.TXLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ContactsRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person's details from the organisation tab, and the own profile with a new avatar. */
@RunWith(RobolectricTestRunner.class)
public class PeopleInfoActivityTest extends ImTestSupport {

    /**
     * Reads the current text of a view by id; the view must be a TextView or the cast fails the
     * test.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void someoneFoundInTheOrganisationTab() throws Exception {
        TXLFragment txl = openContacts();
        txl.getView().findViewById(com.tallatix.im.R.id.txl_tab_organisation).performClick();
        View organisation = find(txl.getActivity(), OfiiceListFragment.class).getView();
        RecyclerView top = organisation.findViewById(R.id.user_and_office_rv_list);
        // The three department rows must appear before the error view is checked, so the check
        // runs after loading has ended rather than before it began.
        waitFor("departments", () -> rows(top).size() == 3);
        assertEquals(View.GONE, organisation.findViewById(R.id.load_error).getVisibility());
        // The click goes to the row's root layout inside the item, not to the item view itself.
        row(top, "总经办").findViewById(R.id.item_office_list_ll_root).performClick();

        UserAndOfficeActivity dept = startedActivity(UserAndOfficeActivity.class);
        RecyclerView list = dept.findViewById(R.id.user_and_office_rv_list);
        waitFor("people", () -> rows(list).size() == 1);
        row(list, "李娜").findViewById(R.id.item_office_list_rl_root).performClick();

        PeopleInfoActivity people = startedActivity(PeopleInfoActivity.class);
        // The name is the field awaited; once it matches, the other three fields are asserted as
        // one pipe-joined string so a mismatch shows all of them at once.
        waitFor("details", () -> text(people, R.id.people_tv_name).equals("李娜"));
        assertEquals("总经办|总经理助理|13987654321", text(people, R.id.people_tv_szbm) + "|"
                + text(people, R.id.people_tv_xrgw) + "|" + text(people, R.id.people_tv_sjhm));
        people.findViewById(R.id.people_tv_zjhm).performClick();
        // getNextStartedActivity takes the oldest started intent not yet consumed, which here is
        // the one carrying the number as tel: data.
        assertEquals("tel:0591-87650002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        people.findViewById(R.id.people_bt_sendmessage).performClick();
        // The chat is opened with the person's account, not their name, in the account extra.
        assertEquals("10002", waitForStarted(MessageActivity.class).getStringExtra("account"));
    }

    @Test
    public void ownProfileTakesANewAvatarAndRemark() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        // as the mine tab's header opens it
        Intent intent = new Intent(main, PeopleInfoActivity.class)
                .putExtra("isTeam", 0).putExtra("lastUser", "10001").putExtra("account", "10001");
        // Built directly with setup() from the intent made here, instead of being waited for as a
        // started activity.
        PeopleInfoActivity me = Robolectric.buildActivity(PeopleInfoActivity.class, intent).setup().get();
        waitFor("profile", () -> text(me, R.id.people_tv_name).equals("张伟"));

        // Tapping the header starts the image picker; the test answers that start itself with a
        // file it writes.
        me.findViewById(R.id.people_ll_hread).performClick();
        File picked = new File(me.getCacheDir(), "avatar.jpg");
        // try-with-resources closes the stream before the path is handed over, so the file is
        // complete when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        shadowOf(me).receiveResult(waitForStarted(PickImageActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("file_path", picked.getPath()));
        // Waiting for both the recorded upload and an OkHttp dispatcher with no running calls
        // means the response has been handled, not only the request sent; idling the main looper
        // next runs the work that handling posted.
        waitFor("upload", () -> server.lastRequest("/api/file/upload") != null
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();

        ((EditText) me.findViewById(R.id.people_tv_bzxx)).setText("负责移动端");
        me.findViewById(R.id.layout_tv_right).performClick();
        // The success toast is the signal to read the contacts routes, which by then must hold
        // both the avatar and the remark.
        waitFor("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = ContactsRoutes.EXTENDS.get("10001").get("customAvatar").getAsString();
        // Only the last path segment of the stored avatar is looked up in FILES: for a value
        // ending in /a.jpg the key is a.jpg, and with no slash lastIndexOf gives -1, so the whole
        // string is used.
        assertTrue(ContactsRoutes.FILES.containsKey(avatar.substring(avatar.lastIndexOf('/') + 1)));
        assertEquals("负责移动端", ContactsRoutes.EXTENDS.get("10001").get("userRemark").getAsString());

        me.findViewById(R.id.layout_back).performClick();
        // Leaving through the back button sets result code 12 and an isImagePath extra of true for
        // whatever opened the profile.
        assertEquals(12, shadowOf(me).getResultCode());
        assertTrue(shadowOf(me).getResultIntent().getBooleanExtra("isImagePath", false));
    }
}
