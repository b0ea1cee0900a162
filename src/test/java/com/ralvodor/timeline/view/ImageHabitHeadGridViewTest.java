package com.ralvodor.timeline.view;

import android.app.Activity;
import android.view.View;

import com.ralvodor.timeline.bean.ClassChatItemExtData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The timeline's habit check-in row lays out the heads of the babies who took part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageHabitHeadGridViewTest {

    @Test
    public void gridMadeInCodeShowsSquareHeads() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageHabitHeadGridView grid = new ImageHabitHeadGridView(activity);
        ClassChatItemExtData.ClassChatItemHabitJoin join = new ClassChatItemExtData.ClassChatItemHabitJoin();
        join.photo = "http://127.0.0.1/a.jpg";
        grid.setHabitList(Arrays.asList(join, join), 0, true);
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 700, grid.getMeasuredHeight());
        // seven columns without spacing: 100 px cells, as tall as wide (the layout's ratio 1)
        assertEquals(100, grid.getMeasuredHeight());
        assertEquals(100, grid.getChildAt(1).getHeight());
    }
}
