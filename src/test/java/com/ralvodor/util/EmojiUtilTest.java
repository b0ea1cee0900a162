/*
 * Runs message text through the emoji helper, both as spans and as a plain tag conversion, and
 * compares the resulting characters. Bracketed hex codes become the matching code points, while
 * bracketed words that are not such codes are left as written.
 */
package com.ralvodor.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Message text with bracketed emoji names: a name without an image turns back into emoji
 * characters, and other bracketed words stay as written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiUtilTest {

    private static String spans(String text) {
        // toString drops any spans, so only the resulting characters are compared.
        return EmojiUtil.getInstance(RuntimeEnvironment.getApplication()).addEmojiSpans(text, 32).toString();
    }

    @Test
    public void aBracketedWordThatIsNoHexCodeStaysAsWritten() {
        assertEquals("see [hello] now", spans("see [hello] now"));
        assertEquals("see [hello] now", EmojiUtil.convertTagsToEmoji("see [hello] now"));
    }

    @Test
    public void aSixCharacterCodeIsOneEmojiAndALongerWordStaysAsWritten() {
        // A six-character hex code with a leading zero maps to the single code point 0x1f604.
        assertEquals(new String(Character.toChars(0x1f604)), EmojiUtil.toEmojiChars("01f604"));
        assertEquals("Hi [Welcome]", spans("Hi [Welcome]"));
    }

    @Test
    public void twoTagsWithoutImagesBothTurnIntoEmoji() {
        String both = new String(Character.toChars(0x1f604)) + " and " + new String(Character.toChars(0x1f60a));
        assertEquals(both, spans("[1f604] and [1f60a]"));
        assertEquals(both, EmojiUtil.convertTagsToEmoji("[1f604] and [1f60a]"));
    }

    @Test
    public void noTextGivesAnEmptyText() {
        // A null text gives an empty result rather than an exception.
        assertEquals("", spans(null));
    }
}
