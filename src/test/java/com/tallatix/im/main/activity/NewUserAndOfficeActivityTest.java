/*
 * Walks the contacts tab's directory screens against the stub server: from the department list
 * into nested NewUserAndOfficeActivity screens, on to a person's data with a dial intent, and back
 * out in one tap. A second test opens the toolbar search and checks its result list. rows() is
 * read as a list of strings in which a person shows as name|title.
 */
package com.tallatix.im.main.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.redcore.ImTestSupport;
import com.tallatix.im.R;
import com.tallatix.im.main.fragment.TXLFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address-book directory: drill down, search, a person's data, "一键返回". */
@RunWith(RobolectricTestRunner.class)
public class NewUserAndOfficeActivityTest extends ImTestSupport {

    @Test
    public void drillDownToAPersonAndBackInOneTap() throws Exception {
        TXLFragment txl = openContacts();
        RecyclerView root = txl.getView().findViewById(R.id.fragment_new_office_recyclerview);
        waitFor("directory", () -> rows(root).size() == 3);
        row(root, "技术部").findViewById(com.netease.nim.uikit.R.id.item_office_list_ll_root).performClick();

        NewUserAndOfficeActivity dept = startedActivity(NewUserAndOfficeActivity.class);
        RecyclerView list = dept.findViewById(R.id.office_user_list);
        waitFor("department", () -> rows(list).size() == 3);
        // Departments come first, then people as name|title, in the order this assertion fixes.
        assertEquals(Arrays.asList("移动开发组", "张伟|技术总监", "赵磊|测试工程师"), rows(list));
        // The department screen carries the login name in its lastUser extra.
        assertEquals("zhangwei", dept.getIntent().getStringExtra("lastUser"));

        row(list, "移动开发组").findViewById(R.id.item_user_list_rl_root).performClick();
        NewUserAndOfficeActivity sub = startedActivity(NewUserAndOfficeActivity.class);
        RecyclerView subList = sub.findViewById(R.id.office_user_list);
        waitFor("sub-department", () -> rows(subList).size() == 2);
        // A person's row opens UserDataActivity, which fills its fields after loading, so the
        // phone number is awaited before anything is read.
        row(subList, "刘洋").findViewById(R.id.item_office_list_rl_root).performClick();

        UserDataActivity data = startedActivity(UserDataActivity.class);
        TextView phone = data.findViewById(R.id.people_tv_sjhm);
        waitFor("user data", () -> phone.getText().toString().equals("13600002222"));
        assertEquals("刘洋", ((TextView) data.findViewById(R.id.people_tv_name)).getText().toString());
        assertEquals("移动开发组", ((TextView) data.findViewById(R.id.people_tv_szbm)).getText().toString());
        phone.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL, not a call action: the number is only placed in the dialer.
        assertEquals(Intent.ACTION_DIAL + " tel:13600002222", dial.getAction() + " " + dial.getDataString());

        // The right toolbar button on the nested screen finishes both it and the parent department
        // screen.
        sub.findViewById(R.id.layout_tv_right).performClick();
        assertTrue(sub.isFinishing() && dept.isFinishing());
    }

    @Test
    public void toolbarSearchFindsPeopleBelowTheDepartments() throws Exception {
        TXLFragment txl = openContacts();
        txl.getActivity().onOptionsItemSelected(new RoboMenuItem(R.id.search_btn));
        NewUserAndOfficeActivity search = startedActivity(NewUserAndOfficeActivity.class);
        RecyclerView departments = search.findViewById(R.id.office_user_leadership_list);
        // The search screen shows departments in one list and results in another, so departments
        // are awaited first and results are read from the second list.
        waitFor("departments", () -> rows(departments).size() == 3);

        ((EditText) search.findViewById(R.id.office_user_seach_input)).setText("陈");
        RecyclerView found = search.findViewById(R.id.office_user_and_office_list);
        waitFor("search", () -> rows(found).size() == 1);
        assertEquals("陈静|iOS工程师", rows(found).get(0));
    }
}
