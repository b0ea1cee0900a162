/*
 * Walks the add-teacher flow from EmployeeListActivity in management mode for kindergarten 2001.
 * The list's rows are read by binding each adapter position, and each started screen (add form,
 * role picker) is built from the Intent the previous one recorded. The role picker's result is fed
 * back by hand, and the list is paused and resumed to show the new teacher.
 */
package com.ralvodor.module.contact.employeelist;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.addteacher.AddTeacherActivity;
import com.ralvodor.module.contact.rolesetting.RoleSettingActivity;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pull.pullableview.RefreshLayout;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the staff list (management mode) the user adds a teacher by name, mobile and a role
 * picked on the role screen; back on the list the new teacher shows with that role.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmployeeListActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /** The text of the staff row that shows this name ("" when none does). */
    private static String row(EmployeeListActivity list, String name) {
        // The RecyclerView belongs to the RefreshLayout, not to the activity's layout directly.
        RecyclerView rows = ((RefreshLayout) list.findViewById(R.id.listview)).getRecyclerView();
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView nameText = (TextView) holder.itemView.findViewById(R.id.tv_name);
            if (nameText != null && name.contentEquals(nameText.getText())) {
                // The result is the name, a bar, then the job-title text, for example "李老师|主班老师
                // 大一班", where the role comes first and the classes follow.
                return nameText.getText() + "|" + ((TextView) holder.itemView.findViewById(R.id.tv_job_title)).getText();
            }
        }
        return "";
    }

    @Test
    public void addedTeacherShowsInTheStaffList() throws Exception {
        ActivityController<EmployeeListActivity> controller = Robolectric.buildActivity(EmployeeListActivity.class,
                new Intent().putExtra("INTENT_KINDERGARDEN_ID", 2001)
                        .putExtra("INTENT_EMPLOYLIST_MANAGEMENT_MODEL", true)).setup();
        EmployeeListActivity list = controller.get();
        Screens.waitFor(() -> !row(list, "李老师").isEmpty(), 30000);
        assertEquals("李老师|主班老师 大一班", row(list, "李老师"));
        // the rows are laid out on the screen, below the title
        RecyclerView shown = ((RefreshLayout) list.findViewById(R.id.listview)).getRecyclerView();
        // Binding through the adapter does not prove the rows are shown. This waits for more than
        // one laid-out child, with the last one having a height.
        assertTrue(Screens.waitFor(() -> shown.getChildCount() > 1 && shown.getChildAt(shown.getChildCount() - 1).getHeight() > 0, 30000));

        list.findViewById(R.id.btn_right_most).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        assertEquals(AddTeacherActivity.class.getName(), toAdd.getComponent().getClassName());
        AddTeacherActivity add = Robolectric.buildActivity(AddTeacherActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("赵老师");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900002222");

        add.findViewById(R.id.tv_position).performClick();
        Intent toRoles = shadowOf(add).getNextStartedActivity();
        RoleSettingActivity roles = Robolectric.buildActivity(RoleSettingActivity.class, toRoles).setup().get();
        ListView roleList = (ListView) roles.findViewById(R.id.listview);
        // Waits until the adapter has a row at header + 2, the position tapped below.
        Screens.waitFor(() -> roleList.getAdapter().getCount() > roleList.getHeaderViewsCount() + 2, 30000);
        // the rows: 园长, 主班老师, 副班老师, 保育员
        int row = roleList.getHeaderViewsCount() + 2;
        roleList.getAdapter().getView(row, null, roleList).findViewById(R.id.rel_item).performClick();
        // The role is only returned after the picker's confirm button is pressed.
        roles.findViewById(R.id.btn_right_most).performClick();
        // As in the other tests, the role picker is not run by Robolectric, so its result is
        // handed back to the form here.
        shadowOf(add).receiveResult(toRoles, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        assertEquals("副班老师", ((TextView) add.findViewById(R.id.tv_position)).getText().toString());
        // the role the list offers may take classes: 班级 opens the class picker
        Screens.pastTapGuard();
        // The class picker is only checked to open; no class is picked, so the teacher is saved
        // with none.
        add.findViewById(R.id.tv_class).performClick();
        assertEquals(SimpleCheckActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        add.findViewById(R.id.btn_right_most).performClick();
        Screens.waitFor(add::isFinishing, 30000);
        assertTrue(add.isFinishing());

        // Pausing and resuming the list makes it fetch the staff again, so the new teacher
        // appears.
        controller.pause().resume();
        Screens.waitFor(() -> !row(list, "赵老师").isEmpty(), 30000);
        // The text ends in a space: the role is followed by an empty class part, since no class
        // was chosen.
        assertEquals("赵老师|副班老师 ", row(list, "赵老师"));
    }
}
