package com.ralvodor.module.home;

import android.view.View;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Acting on a post in the home feed (J27): the post's action popup offers 赞; liking sends it to the
 * backend and the post then lists the teacher among its likers.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineItemActionTest {

    @Test
    public void likingAPostListsTheTeacherUnderIt() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        View content = home.findViewById(R.id.contentView);
        assertEquals(Collections.emptyList(), TimelineHomeFragmentTest.texts(content, R.id.text_item_zanlist, new ArrayList<String>()));
        content.findViewById(R.id.iv_icon).performClick();
        Screens.idle(500);
        Thread.sleep(700); // past the double-tap guard
        View like = home.getWindow().getDecorView().findViewById(R.id.tv_like);
        like.performClick();
        Screens.idle(3000);
        ArrayList<String> likers = (ArrayList<String>) TimelineHomeFragmentTest.texts(content, R.id.text_item_zanlist, new ArrayList<String>());
        assertEquals(1, likers.size());
        assertTrue(likers.get(0), likers.get(0).endsWith("王老师"));
    }
}
