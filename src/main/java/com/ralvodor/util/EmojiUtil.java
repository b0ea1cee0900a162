/*
 * Converts between raw emoji characters and bracketed hex-name tags such as [a1b2], and renders
 * tags as image spans. The singleton constructor parses an XML asset once into two static maps.
 * One maps code-point lists to names, which replaceEmojiCodes uses to turn characters into tags;
 * the other maps categories to name lists, exposed by getEmojiCategories. addEmojiSpans turns
 * characters into tags, then replaces each tag with a PNG span or, without a PNG, with characters
 * again through toEmojiChars. convertTagsToEmoji does only that last step and does not need the
 * singleton.
 */
package com.ralvodor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmojiUtil {
    private static final String EMOJI_XML_PATH = "emoji/emoji.xml";


    /**
     * Set only by the first getInstance call; contexts passed later are ignored. Used to open
     * assets and resources.
     */
    private static Context appContext;
    /**
     * Keys are lists of one or two code points. List equality compares elements, so a freshly
     * built list finds its entry; the value is the name exactly as written in the XML.
     */
    private static HashMap<List<Integer>, String> emojiCodeToName = new HashMap<>();
    /**
     * Category key mapped to its emoji names in file order.
     */
    private static HashMap<String, ArrayList<String>> emojiCategories = new HashMap<>();
    private static EmojiUtil instance;

    private EmojiUtil(Context context) {
        appContext = context;
        loadEmojiXml();
    }

    /**
     * Not synchronized; the first caller's context builds the maps and every later call returns
     * that same instance.
     */
    public static EmojiUtil getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiUtil(context);
        }
        return instance;
    }

    public HashMap<String, ArrayList<String>> getEmojiCategories() {
        return emojiCategories;
    }

    /**
     * Expected XML shape: a key element starts a new list, each following e element adds one name,
     * and the end of dict stores the list under the latest key. Any exception is logged and the
     * maps keep whatever was parsed before it.
     */
    private static void loadEmojiXml() {
        String key = null;
        ArrayList<String> emojis = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            InputStream input = appContext.getAssets().open(EMOJI_XML_PATH);
            xpp.setInput(input, "UTF-8");
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        AppLogger.logInfo("XmlPullParser", "parse emoji complete");
                        break;
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("key")) {
                            emojis = new ArrayList<>();
                            // nextText also moves the parser past the element's end tag, so the
                            // END_TAG branch never sees key or e.
                            key = xpp.nextText();
                        }
                        // An e element before any key has no list yet and throws
                        // NullPointerException, which ends parsing through the catch.
                        if (xpp.getName().equals("e")) {
                            String emojiCode = xpp.nextText();
                            emojis.add(emojiCode);
                            List<Integer> pCodes = new ArrayList<>();
                            int codeLength = emojiCode.length();
                            // Names longer than 6 characters are split on "_", so "a1b2_c3d4"
                            // becomes [0xA1B2, 0xC3D4]. Shorter names give one code point, so
                            // "a1b2" becomes [0xA1B2].
                            if (codeLength > 6) {
                                String[] pemojiCodesArr = emojiCode.split("\\_");
                                for (String c : pemojiCodesArr) {
                                    pCodes.add(Integer.parseInt(c, 16));
                                }
                            } else {
                                pCodes.add(Integer.parseInt(emojiCode, 16));
                            }
                            emojiCodeToName.put(pCodes, emojiCode);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("dict")) {
                            // A later dict with the same key replaces the earlier list.
                            emojiCategories.put(key, emojis);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = xpp.next();

            }
            input.close();
        } catch (Exception e) {
            AppLogger.logError("XmlPullParser", "parse emoji Exception", e);
        }
    }

    public SpannableStringBuilder addEmojiSpans(CharSequence content, int emojiSize) {
        // A null content yields an empty builder and no further work.
        SpannableStringBuilder ssb = new SpannableStringBuilder(content == null ? "" : content);
        if (content == null) {
            return ssb;
        }

        // Raw emoji characters are first turned into tags, so both forms go through the same tag
        // handling below.
        replaceEmojiCodes(ssb);
        Resources res = appContext.getResources();

        // A tag is "[" plus 4 to 11 characters that are not brackets plus "]". "[a1b2]" matches;
        // "[abc]" is too short.
        Pattern p = Pattern.compile("\\[[^\\[\\]]{4,11}\\]");
        Matcher m = p.matcher(ssb.toString());
        // The matcher scans a snapshot string, so shift carries how much earlier replacements
        // changed the text length.
        int shift = 0;
        while (m.find()) {
            String stag = m.group();
            String emojiName = stag.substring(1, stag.length() - 1);
            try {
                InputStream gif = res.getAssets().open("emoji/emoji_" + emojiName + ".png");
                Drawable drawable = new BitmapDrawable(res, gif);
                // emojiSize in pixels sets both width and height of the drawn image.
                drawable.setBounds(0, 0, emojiSize, emojiSize);
                ImageSpan span = new ImageSpan(drawable);
                // The span covers the tag text without removing it, so the length is unchanged and
                // shift stays the same; shift is still added because earlier replacements may have
                // moved the text.
                ssb.setSpan(span, m.start() + shift, m.end() + shift, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                gif.close();
            } catch (FileNotFoundException e) {
                // Without a PNG asset the tag is turned back into emoji characters; a name that is
                // no hex code stays as written.
                try {
                    String emoji = toEmojiChars(emojiName);
                    ssb.replace(m.start() + shift, m.end() + shift, emoji);
                    // "[a1b2]" is 6 characters and becomes 1, so shift drops by 5 and later
                    // matches are moved 5 to the left.
                    shift += emoji.length() - stag.length();
                } catch (IllegalArgumentException notACode) {
                }
            } catch (Exception e) {
                // Any other error logs and returns the builder with only the spans applied so far.
                AppLogger.logError("ParseMsgUtil", "convetToHtml()", e);
                return ssb;
            }
        }
        return ssb;
    }

    public SpannableStringBuilder toEmojiSpannable(String content) {
        // Default image size of 32 pixels.
        return addEmojiSpans(content, 32);
    }

    private static void  replaceEmojiCodes(SpannableStringBuilder ssb) {
        // Walks code points while j tracks the matching UTF-16 index in the builder as it changes.
        // A two-code-point match is tried first, then a single one. For "x" followed by a mapped
        // two-char code point named "abcde", j is 1, chars 1..3 become "[abcde]", and j moves to
        // 8.
        int[] cpts = toCodePoints(ssb.toString());
        int charNum;
        int j = 0;
        for (int i = 0; i < cpts.length; i++) {
            List<Integer> pCodes = new ArrayList<Integer>();
            // charNum is 1 for a BMP code point and 2 for a surrogate pair, giving how many
            // builder chars the code point occupies.
            charNum = Character.toChars(cpts[i]).length;
            if (i + 1 < cpts.length) {
                int charNum2 = Character.toChars(cpts[i + 1]).length;
                pCodes.add(cpts[i]);
                pCodes.add(cpts[i + 1]);
                if (emojiCodeToName.containsKey(pCodes)) {
                    String k = emojiCodeToName.get(pCodes);
                    if (k != null) {
                        String temp = "[" + k + "]";
                        ssb.replace(j, charNum + j + charNum2, temp);
                        j = temp.length() + j;
                    }
                    // Skips the second code point of the pair, since both were replaced together.
                    i++;
                } else {
                    pCodes.clear();
                    pCodes.add(cpts[i]);
                    if (emojiCodeToName.containsKey(pCodes)) {
                        String k = emojiCodeToName.get(pCodes);
                        if (k != null) {
                            String temp = "[" + k + "]";
                            ssb.replace(j, charNum + j, temp);
                            j = temp.length() + j;
                        }
                    } else {
                        // An unmatched code point is left in place and j steps over its chars.
                        j += charNum;
                    }
                }
            } else {
                pCodes.add(cpts[i]);
                if (emojiCodeToName.containsKey(pCodes)) {
                    String k = emojiCodeToName.get(pCodes);
                    if (k != null) {
                        String temp = "[" + k + "]";
                        ssb.replace(j, charNum + j, temp);
                        j = temp.length() + j;
                    }
                } else {
                    j += charNum;
                }
            }
        }
    }

    //UTF-16 to UTF-32
    private static int[] toCodePoints(String s) {
        // Surrogate pairs become one int each, so "x" plus one supplementary character (3 chars)
        // gives 2 code points.
        char[] c = s.toCharArray();
        int count = c.length;
        int codePointCount = Character.codePointCount(c, 0, count);
        int[] results = new int[codePointCount];
        for (int i = 0, n = 0; i < count; ) {
            int cp = Character.codePointAt(c, i);
            results[n] = cp;
            i += Character.charCount(cp);
            n++;
        }
        return results;
    }

    public static String toEmojiChars(String code) {
        String emojiChars;
        // Names without "_" are one hex code point; otherwise only the first two "_"-separated
        // parts are used.
        if (code.indexOf('_') < 0) {
            // "a1b2" becomes the single character U+A1B2.
            emojiChars = new String(Character.toChars(Integer.parseInt(code, 16)));
        } else {
            // The -1 limit keeps a trailing empty part, so "a1b2_" fails to parse. Non-hex text
            // throws NumberFormatException, and a value above 0x10FFFF throws
            // IllegalArgumentException from toChars; both are the IllegalArgumentException that
            // callers catch.
            String[] emojiCodes = code.split("_", -1);
            char[] chars = Character.toChars(Integer.parseInt(emojiCodes[0], 16));
            char[] chars2 = Character.toChars(Integer.parseInt(emojiCodes[1], 16));
            char[] charsAll = new char[chars.length + chars2.length];
            for (int i = 0; i < chars.length; i++) {
                charsAll[i] = chars[i];
            }
            for (int i = chars.length; i < charsAll.length; i++) {
                charsAll[i] = chars2[i - chars.length];
            }
            emojiChars = new String(charsAll);
        }
        return emojiChars;
    }

    /**
     * 把文本里面的表情tag标签替换成emoji字符
     */
    public static String convertTagsToEmoji(String content){
        // Replacements are made on a copy while matching the unchanged input, so shift carries
        // how much earlier replacements changed the length.
        final StringBuilder result = new StringBuilder(content);
        int shift = 0;

        Pattern p = Pattern.compile("\\[[^\\[\\]]{4,11}\\]");
        // content must be non-null, since the StringBuilder above is built from it. Tags are found
        // by the same 4-to-11-character pattern as in addEmojiSpans.
        Matcher m = p.matcher(content);
        while (m.find()) {
            String stag = m.group();

            String emojiName = stag.substring(1, stag.length() - 1);
            try {
                String emoji = toEmojiChars(emojiName);
                result.replace(m.start() + shift, m.end() + shift, emoji);
                // Each tag replaced by shorter characters lowers shift, so later match positions
                // from the unchanged input still land on the right chars in result.
                shift += emoji.length() - stag.length();
            } catch (IllegalArgumentException notACode) {
                // A name that is no hex code stays as written.
            }
        }
        return result.toString();
    }
}
