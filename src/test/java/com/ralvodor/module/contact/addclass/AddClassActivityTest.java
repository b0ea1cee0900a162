/*
 * Creates a class in kindergarten 2001 through AddClassActivity and then opens
 * ClassSettingsActivity for it. The test drives the year picker by hand: it takes the Intent the
 * form started, builds the picker from it, taps a row and passes the picker's result back to the
 * form. After the save, the class id is looked up in the kindergarten list, and the settings
 * screen is opened with it.
 */
package com.ralvodor.module.contact.addclass;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.classsettings.ClassSettingsActivity;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user creates a class (name, start year from the year picker); its settings screen then
 * shows that name and year.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddClassActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Walks every kindergarten and each of its checkins entries, and returns the classid of the
     * first class with this exact name, or -1 when none matches. It waits up to 30 s for the list
     * reply.
     */
    private static int classIdOf(String name) throws Exception {
        final String[] reply = new String[1];
        HttpClient.getInstance().request(R.string.bm_contact_kindergarten_list, null, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        });
        Screens.waitFor(() -> reply[0] != null, 30000);
        JSONArray kindergartens = new JSONObject(reply[0]).getJSONArray("kindergartens");
        for (int i = 0; i < kindergartens.length(); i++) {
            JSONArray classes = kindergartens.getJSONObject(i).getJSONArray("checkins");
            for (int j = 0; j < classes.length(); j++) {
                if (name.equals(classes.getJSONObject(j).getString("classname"))) {
                    return classes.getJSONObject(j).getInt("classid");
                }
            }
        }
        return -1;
    }

    @Test
    public void createdClassShowsInItsSettings() throws Exception {
        AddClassActivity add = Robolectric.buildActivity(AddClassActivity.class,
                new Intent().putExtra("INTENT_KINDERGARDEN_ID", 2001)).setup().get();
        ((EditText) add.findViewById(R.id.et_class_name)).setText("小四班");
        // Tapping the year field only records the Intent of the picker; Robolectric does not run
        // that activity.
        add.findViewById(R.id.tv_class_year).performClick();
        Intent toYears = shadowOf(add).getNextStartedActivity();
        SimpleCheckActivity years = Robolectric.buildActivity(SimpleCheckActivity.class, toYears).setup().get();
        // The picker's ListView sits inside the CusRelativeLayout, so it is reached through that
        // view's field.
        ListView list = ((CusRelativeLayout) years.findViewById(com.ralvodor.sharelibrary.R.id.rel_content)).refreshListView;
        // Adding the header count skips the header rows, so header + 1 is the second data row. The
        // assertion below shows that this row holds last year: in year Y it sets Y - 1.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        // Passes the picker's result code and data back to the form, as if the picker had
        // finished.
        shadowOf(add).receiveResult(toYears, shadowOf(years).getResultCode(), shadowOf(years).getResultIntent());
        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        assertEquals(lastYear, ((TextView) add.findViewById(R.id.tv_class_year)).getText().toString());
        add.findViewById(R.id.btn_right_most).performClick();
        // The form finishes only once the server has accepted the class, so the test waits for
        // that before looking up the id.
        Screens.waitFor(add::isFinishing, 30000);
        assertTrue(add.isFinishing());

        int classId = classIdOf("小四班");
        // A result of -1 here means the new class is not in the list at all.
        assertTrue(classId > 0);
        ClassSettingsActivity settings = Robolectric.buildActivity(ClassSettingsActivity.class,
                new Intent().putExtra("INTENT_CLASS_ID", classId).putExtra("INTENT_KINDERGARDEN_ID", 2001)).setup().get();
        TextView name = (TextView) settings.findViewById(R.id.et_class_name);
        // The settings screen fills its fields from a request, so an empty name means the data has
        // not arrived yet.
        Screens.waitFor(() -> name.getText().length() > 0, 30000);
        assertEquals("小四班", name.getText().toString());
        assertEquals(lastYear, ((TextView) settings.findViewById(R.id.tv_class_year)).getText().toString());
    }
}
