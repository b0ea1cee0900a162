/*
 * Calls EmployeeListModelImpl against BackendServer for kindergarten 2001, parsing each reply into
 * EmployeeListBean with GsonUtil. The into and await pair turns each callback into a blocking call
 * over a one-slot array. One test changes a teacher's post and classes and rereads the list; the
 * other checks that a delete for another kindergarten is refused and removes nobody.
 */
package com.ralvodor.module.contact.employeelist;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The staff of a kindergarten, a teacher's post and classes changed, and refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmployeeListModelTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own model.
     */
    private final EmployeeListModelImpl model = new EmployeeListModelImpl();

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    private static String await(final String[] reply) throws Exception {
        // Waits at most 200 rounds of 20 ms, idling the main looper each round, and returns null
        // if no reply came.
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    /**
     * Only onSuccess fills the slot, so a failed request leaves it null and the caller's await
     * runs out its time.
     */
    private static HttpCallback2 into(final String[] reply) {
        return new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        };
    }

    private EmployeeListBean staff() throws Exception {
        String[] reply = new String[1];
        // The staff list of kindergarten 2001, with false as the first argument.
        model.fetchEmployeeList(false, 2001, into(reply));
        return GsonUtil.fromJson(await(reply), EmployeeListBean.class);
    }

    private static EmployeeListBean.EmployeeItemBean named(EmployeeListBean bean, String name) {
        for (EmployeeListBean.EmployeeItemBean e : bean.staff) {
            if (name.equals(e.name)) {
                return e;
            }
        }
        // Failing here names the missing teacher instead of ending in a NullPointerException
        // later.
        throw new AssertionError(name + " not on the staff list");
    }

    @Test
    public void aTeachersPostAndClassesChangeOnTheStaffList() throws Exception {
        EmployeeListBean before = staff();
        assertEquals(2, before.staff.size());
        assertEquals(2, before.classes.size());
        EmployeeListBean.EmployeeItemBean li = named(before, "李老师");
        assertEquals("主班老师", li.identity);
        assertEquals(1, li.classes.size());

        String[] reply = new String[1];
        // Two updates for the same member: one with 3 and no class list, then one with 0 and
        // classes 3001 and 3002. Together they leave 李老师 as 副班老师 with two classes.
        model.updateEmployee(2001, li.memberid, 0, 3, null, into(reply));
        await(reply);
        // The slot is cleared so the second await waits for the second reply, instead of returning
        // the first one at once.
        reply[0] = null;
        model.updateEmployee(2001, li.memberid, 1, 0, "3001,3002", into(reply));
        await(reply);

        EmployeeListBean.EmployeeItemBean after = named(staff(), "李老师");
        assertEquals("副班老师", after.identity);
        assertEquals(2, after.classes.size());
        assertEquals("中二班", after.classes.get(1).classname);
    }

    @Test
    public void aTeacherOfAnotherKindergartenCannotBeChanged() throws Exception {
        String[] reply = new String[1];
        // Kindergarten 9999 is not the one member 10002 belongs to, so a non-zero errcode is
        // expected, and the staff of 2001 must still number two.
        model.deleteEmployee(9999, 10002, into(reply));
        assertNotEquals(0, GsonUtil.fromJson(await(reply), EmployeeListBean.class).errcode);
        assertEquals(2, staff().staff.size());
    }
}
