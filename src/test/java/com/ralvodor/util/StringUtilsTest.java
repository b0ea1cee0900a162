/*
 * Calls the string helpers with good, malformed and missing input and checks each result. Numbers
 * and colours fall back to a default: 0 for the one-argument int form, otherwise the given value.
 * URLs get parameters appended, and the text checks cover links, phone numbers, file suffixes and
 * joining.
 */
package com.ralvodor.util;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Server strings are parsed leniently: a bad value gives the caller's default, never a throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void numbersFallBackToTheDefault() {
        assertEquals(42, StringUtils.parseInt(" 42 "));
        // A trailing letter makes the whole value invalid, so the one-argument form gives 0 rather
        // than 4.
        assertEquals(0, StringUtils.parseInt("4x"));
        assertEquals(-1, StringUtils.parseInt(null, -1));
        assertEquals(1700000000123L, StringUtils.parseLong("1700000000123"));
        assertEquals(7L, StringUtils.parseLong("", 7L));
        assertEquals(1.5, StringUtils.parseDouble("1.5"), 0.0);
    }

    @Test
    public void coloursAcceptAMissingHashAndFallBack() {
        assertEquals(Color.rgb(0xff, 0xae, 0x00), StringUtils.parseColor("#ffae00"));
        // Six hex digits without a leading hash still parse as a colour.
        assertEquals(Color.rgb(0x87, 0xda, 0x77), StringUtils.parseColor("87da77", Color.BLACK));
        assertEquals(Color.GRAY, StringUtils.parseColor("not a colour", Color.GRAY));
    }

    @Test
    public void urlsAndTextHelpers() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("openid", "1001");
        params.put("name", "张 老师");
        // Parameters keep the map's insertion order and the space is encoded as a plus. The
        // separator is ? for a bare URL but & when a query is already present.
        assertEquals("http://h/a?openid=1001&name=%E5%BC%A0+%E8%80%81%E5%B8%88", StringUtils.appendParams("http://h/a", params));
        assertEquals("http://h/a?x=1&openid=1001&name=%E5%BC%A0+%E8%80%81%E5%B8%88", StringUtils.appendParams("http://h/a?x=1", params));
        assertEquals("https://m.example/p?id=3", StringUtils.extractHttpUrl("看这里 https://m.example/p?id=3 谢谢"));
        assertNull(StringUtils.extractHttpUrl("没有链接"));
        assertTrue(StringUtils.isUrl("HTTP://x"));
        assertFalse(StringUtils.isUrl("/sdcard/a.jpg"));
        assertTrue(StringUtils.isPhoneNumber("13800138000"));
        // Ten digits are rejected while the eleven-digit number passes.
        assertFalse(StringUtils.isPhoneNumber("1380013800"));
        assertEquals("a.mp4", StringUtils.appendSuffixIfMissing("a", ".mp4"));
        assertEquals("a.mp4", StringUtils.appendSuffixIfMissing("a.mp4", ".mp4"));
        assertEquals("1,2,3", StringUtils.joinList(Arrays.asList(1, 2, 3), ","));
    }
}
