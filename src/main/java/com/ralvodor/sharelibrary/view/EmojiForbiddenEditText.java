/*
 * Provides an EditText that rejects inserted text containing characters outside an allowed set,
 * such as the surrogate halves that make up emoji. A TextWatcher records the text before each
 * change; if an insertion of two or more characters includes a disallowed one, it shows a toast,
 * puts the recorded text back and moves the cursor to the end.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制Emoji的编辑框
 */
public class EmojiForbiddenEditText extends EditText {
    private int lastSelection;
    private String lastText;
    /**
     * Set while the watcher restores old text, so the change caused by setText is neither checked
     * nor saved as the snapshot; the next onTextChanged clears it.
     */
    private boolean ignoreChange;
    private Context context;

    public EmojiForbiddenEditText(Context context) {
        super(context);
        this.context = context;
        addEmojiWatcher();
    }

    public EmojiForbiddenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addEmojiWatcher();
    }

    public EmojiForbiddenEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        addEmojiWatcher();
    }

    private void addEmojiWatcher() {

        final TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!ignoreChange) {
                    lastSelection = getSelectionEnd();
                    lastText = s.toString();
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!ignoreChange) {
                    // Single-character inserts are not checked; an emoji arrives as a surrogate
                    // pair, so its insertion counts at least 2.
                    if (count >= 2
                            && EmojiForbiddenEditText.containsInvalidChar(s.subSequence(
                            start, start + count).toString())) {
                        ignoreChange = true;
                        Toast.makeText(context, "不支持输入Emoji表情符号",Toast.LENGTH_SHORT).show();
                        // setText re-enters this watcher while ignoreChange is true.
                        setText(lastText);
                        CharSequence text = getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            // The cursor goes to the end of the restored text, not back to
                            // lastSelection.
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                } else {
                    ignoreChange = false;
                }
            }
        };

        addTextChangedListener(textWatcher);


    }

    /**
     * 判断字符串中是否含有不允许的字符（如emoji使用的代理项字符）
     */
    public static boolean containsInvalidChar(String s) {
        int length = s.length();
        boolean containsInvalidChar = false;
        for (int index = 0; index < length; index++) {
            // Stops at the first disallowed character; an empty string returns false.
            if (!isAllowedChar(s.charAt(index))) {
                containsInvalidChar = true;
                break;
            }
        }

        return containsInvalidChar;
    }

    private static boolean isAllowedChar(char c) {
        // Rejects control characters below 0x20 other than 0x0, tab, line feed and carriage
        // return, the surrogate range 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF.
        return c == 0x0
                || c == 0x9
                || c == 0xA
                || c == 0xD
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF);
    }

}
