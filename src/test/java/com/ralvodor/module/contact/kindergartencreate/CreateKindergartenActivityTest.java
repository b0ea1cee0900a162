/*
 * Creates a kindergarten through CreateKindergartenActivity. One test goes the full path from a
 * logged-in home screen under MyApplication; the other builds the form alone and checks that the
 * server's refusal message is shown. The address picker is never run: its Intent is captured and a
 * result with province and city ids is passed back. The happy path then looks up the new id in the
 * kindergarten list and opens KindergartenManagementActivity with a bean holding only that id.
 */
package com.ralvodor.module.contact.kindergartencreate;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ChatHomeFragmentTest;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.employeelist.EmployeeListActivity;
import com.ralvodor.module.contact.kindergartenmanagement.KindergartenManagementActivity;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.MyApplication;
import com.ralvodor.util.ActivityNavigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the chat tab's contacts page (创建幼儿园) the user fills the create-kindergarten form
 * (region from the address picker) and creates it; the contacts page then lists it among her
 * kindergartens; the new kindergarten's hub shows its rows, and its staff row opens the staff list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreateKindergartenActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // as MyApplication does: ACT:"x" actions become com.ralvodor.teacher.x
        ActivityNavigator.setPackageOverride(ActivityNavigator.TEACHER_PACKAGE);
    }

    /**
     * Returns the kindergartenid of the first kindergarten with this exact name, or -1. It waits
     * up to 30 s for the list reply.
     */
    private static int kindergartenIdOf(String name) throws Exception {
        final String[] reply = new String[1];
        HttpClient.getInstance().request(R.string.bm_contact_kindergarten_list, null, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        });
        Screens.waitFor(() -> reply[0] != null, 30000);
        JSONArray list = new JSONObject(reply[0]).getJSONArray("kindergartens");
        for (int i = 0; i < list.length(); i++) {
            if (name.equals(list.getJSONObject(i).getString("kindergartenname"))) {
                return list.getJSONObject(i).getInt("kindergartenid");
            }
        }
        return -1;
    }

    @Test
    @Config(application = MyApplication.class)
    public void createdKindergartenOpensItsHub() throws Exception {
        Screens.grantAll();
        FragmentActivity home = (FragmentActivity) Screens.logIn();
        // The third tab holds the chat page whose contacts section offers 创建幼儿园.
        home.findViewById(R.id.rel_tab3).performClick();
        ChatHomeFragmentTest.click(home.getWindow().getDecorView(), "通讯录");
        assertTrue(ChatHomeFragmentTest.await(home, "创建幼儿园"));
        ChatHomeFragmentTest.click(home.getWindow().getDecorView(), "创建幼儿园");
        CreateKindergartenActivity form = (CreateKindergartenActivity) Screens.open(Screens.nextStarted(home, 30000));
        ((EditText) form.findViewById(R.id.et_kindergarten_name)).setText("阳光宝贝幼儿园");
        form.findViewById(R.id.et_kindergarten_address).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        // The Intent's action shows that the package override from setUp turned the form's action
        // into the teacher app's package.
        assertEquals("com.ralvodor.teacher.addressprovince", picker.getAction());
        // The form turns these province and city ids into the region text asserted on the next
        // line.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("pid", "19").putExtra("cid", "197"));
        assertEquals("广东 广州", ((TextView) form.findViewById(R.id.et_kindergarten_address)).getText().toString());
        ((EditText) form.findViewById(R.id.et_kindergarten_leader_name)).setText("王园长");
        ((EditText) form.findViewById(R.id.et_kindergarten_phone)).setText("13800001111");
        Screens.idle(1100); // past the create button's one-second double-tap guard
        form.findViewById(R.id.btn_create).performClick();
        Screens.waitFor(form::isFinishing, 30000);
        assertTrue(form.isFinishing());
        // The home page must show the new name without the test opening it again.
        assertTrue("listed among her kindergartens", ChatHomeFragmentTest.await(home, "阳光宝贝幼儿园"));

        // Only the id is set on the bean; the hub loads everything else itself.
        ContactsParseBean.KindergartensBean bean = new ContactsParseBean.KindergartensBean();
        bean.kindergartenid = kindergartenIdOf("阳光宝贝幼儿园");
        assertTrue(bean.kindergartenid > 0);
        KindergartenManagementActivity hub = Robolectric.buildActivity(KindergartenManagementActivity.class,
                new Intent().putExtra("INTENT_KINDERGARDEN_BEAN", bean)).setup().get();
        View centre = hub.findViewById(R.id.rel_message_monitor_center);
        // The monitor-centre row becomes visible only after the hub's data has loaded, so it is
        // waited for.
        Screens.waitFor(() -> centre.getVisibility() == View.VISIBLE, 30000);
        assertEquals(View.VISIBLE, centre.getVisibility());
        hub.findViewById(R.id.rel_employee_list).performClick();
        Intent staff = shadowOf(hub).getNextStartedActivity();
        assertNotNull(staff);
        assertEquals(EmployeeListActivity.class.getName(), staff.getComponent().getClassName());
        // The hub passes its kindergarten's id on to the staff list as an int extra.
        assertEquals(bean.kindergartenid, staff.getIntExtra("INTENT_KINDERGARDEN_ID", 0));
    }

    @Test
    public void aRefusedCreateShowsTheServersMessageAndKeepsTheForm() throws Exception {
        CreateKindergartenActivity form = Robolectric.buildActivity(CreateKindergartenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_kindergarten_name)).setText("     "); // passes the length check; the server refuses it
        form.findViewById(R.id.et_kindergarten_address).performClick();
        // The picker Intent is taken and answered in one step, with the same ids as in the other
        // test.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("pid", "19").putExtra("cid", "197"));
        ((EditText) form.findViewById(R.id.et_kindergarten_leader_name)).setText("王园长");
        ((EditText) form.findViewById(R.id.et_kindergarten_phone)).setText("13800001111");
        Screens.idle(1100); // past the create button's one-second double-tap guard
        form.findViewById(R.id.btn_create).performClick();
        // The toast shows the server's message for the blank name, so waiting for it also waits
        // for the reply.
        assertTrue(Screens.waitFor(() -> "请输入幼儿园名称".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // The refusal must leave the form open with what the user typed.
        assertFalse(form.isFinishing());
    }
}
