/*
 * Starts SimpleEditTextActivity through its static launcher from a plain Activity, rebuilds the
 * screen from the recorded Intent and presses the right-most button to save. A valid save finishes
 * the screen with RESULT_OK and the text under INTENT_RESULT, while each refusal is read from the
 * latest toast.
 */
package com.ralvodor.sharelibrary.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.sharelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen asks for one text field through the shared edit screen and gets the text back;
 * empty text, text too short and emoji are refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleEditTextActivityTest {

    /**
     * Only min, canEmpty and emoji vary between calls. The other arguments are fixed, including
     * the prefilled 大一 that the first test expects and the empty-text message 请填写班级名称 that the
     * second expects.
     */
    private SimpleEditTextActivity open(Activity caller, int min, boolean canEmpty, boolean emoji) {
        SimpleEditTextActivity.startSimpleEditTextActivityForResult(caller, 7, "班级名称", "大一",
                "最多10个字", SimpleEditTextActivity.TipLocation.SHOW_TIP_ON_BOTTOM, min, 10, "保存",
                canEmpty, "请填写班级名称", null, emoji);
        // The shadow only records the launch, so the screen is built from the captured Intent.
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleEditTextActivity.class, started).setup().get();
    }

    private void save(Activity screen) {
        screen.findViewById(R.id.btn_right_most).performClick();
    }

    @Test
    public void editedTextGoesBackToTheCaller() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        SimpleEditTextActivity screen = open(caller, 1, false, true);
        EditText edit = (EditText) screen.findViewById(R.id.edit_content);
        assertEquals("大一", edit.getText().toString());

        edit.setText("大一班");
        save(screen);

        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("大一班", shadow.getResultIntent().getStringExtra(SimpleEditTextActivity.INTENT_RESULT));
    }

    @Test
    public void emptyShortAndEmojiTextIsRefused() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        SimpleEditTextActivity screen = open(caller, 3, false, false);
        EditText edit = (EditText) screen.findViewById(R.id.edit_content);

        // btn_cancel empties the field, and the screen stays open, as the final assertion checks.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", edit.getText().toString());
        save(screen);
        assertEquals("请填写班级名称", ShadowToast.getTextOfLatestToast());

        // With min 3, the two characters of 大一 are too short and get the format message instead of
        // the empty-text one.
        edit.setText("大一");
        save(screen);
        assertEquals("填写内容格式不合法", ShadowToast.getTextOfLatestToast());

        edit.setText("大一班\u2600");
        save(screen);
        assertEquals("不支持表情字符", ShadowToast.getTextOfLatestToast());
        // None of the three refusals finishes the screen.
        assertFalse(screen.isFinishing());
    }
}
