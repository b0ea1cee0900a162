/*
 * Checks that ClassReplyAdapter shows a reply's creation time as month and day. The expected text
 * is built from the same instant in the JVM's default zone, so the check holds in any time zone.
 */
package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * A reply row shows its text and the month and day it was written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassReplyAdapterTest {

    @Test
    public void aTextReplyShowsTheDayItWasWritten() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClassDetailMessageReplyBean reply = new ClassDetailMessageReplyBean();
        reply.content = "明天见";
        // The value is in seconds since the epoch, which is why the expected Date below uses
        // 1700000000000L milliseconds.
        reply.createdatetime = "1700000000";
        ArrayList<ClassDetailMessageReplyBean> replies = new ArrayList<>();
        replies.add(reply);

        View row = new ClassReplyAdapter(activity, replies).getView(0, null, new FrameLayout(activity));

        // Formatting with MM-dd in the default zone matches the row's rendering. A fixed literal
        // would break wherever the zone moves this instant across midnight.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(1700000000000L)),
                ((TextView) row.findViewById(R.id.textMesDate)).getText().toString());
    }
}
