package com.ralvodor.fragment.mine;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The "Mine" tab (J32): tapping 我的 in the home frame shows the teacher's name and points from the
 * member info the backend holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void mineTabShowsNameAndPoints() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        home.findViewById(R.id.rel_tab4).performClick();
        Screens.idle(2000);
        View mine = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = f.getView();
            }
        }
        TextView name = (TextView) mine.findViewById(com.ralvodor.wallet.R.id.tv_name);
        TextView credit = (TextView) mine.findViewById(R.id.tv_credit);
        assertEquals("王老师", name.getText().toString());
        assertEquals("120", credit.getText().toString());
    }
}
