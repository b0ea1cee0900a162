package com.ralvodor.module.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The home feed, tab 0 (J26): after login the teacher sees the posts of their class, newest first,
 * and no longer the "create or join a kindergarten" entrance.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineHomeFragmentTest {

    @Test
    public void feedShowsTheClassPostsNewestFirst() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        View content = home.findViewById(R.id.contentView);
        assertEquals(Arrays.asList("明天上午九点开家长会，请准时参加。", "今天的手工课，小朋友们做了灯笼。"),
                texts(content, R.id.textContent, new ArrayList<String>()));
        assertEquals(View.GONE, content.findViewById(R.id.kinder_entrance).getVisibility());
    }

    /** The texts of the shown views with this id, in layout order. */
    public static List<String> texts(View v, int id, List<String> out) {
        if (v.getVisibility() == View.VISIBLE && v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }
}
