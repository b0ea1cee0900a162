/*
 * A vertical index bar that draws a column of letters, highlights the one under the finger and
 * reports it to a listener. Touch events only update selectedIndex and hasMatch and request a
 * redraw; onDraw computes the row height that touch handling needs and sends the callback. A
 * letter counts as a match only when it is a key in the map given to setIndexMap. Every redraw
 * calls the listener, with onLetterSelected when hasMatch is set and onCancel otherwise.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import java.util.Map;

public class QuickAlphabeticBar extends ImageButton {
    /**
     * 字母选取回调
     *
     * @see QuickAlphabeticBar#setListener(LetterSelectListener)
     */
    public interface LetterSelectListener {
        /**
         * 手指移动到了有效的索引
         *
         * @param letter 新选中的索引
         */
        void onLetterSelected(String letter);

        /**
         * 手指移动到了空白区域
         */
        void onCancel();
    }

    /**
     * 所有字母
     */
    private String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};
    /**
     * One Paint reused for each letter and reset after every letter so the selected color and bold
     * do not carry over.
     */
    private Paint paint = new Paint();
    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Row height in pixels, set in onDraw and used by onTouchEvent to map a y position to a row.
     */
    private int letterHeight = 0;
    private int normalColor = Color.parseColor("#636566");
    private int selectedColor = Color.parseColor("#f96415");

    private Map<String, Integer> indexMap;
    private LetterSelectListener listener;
    /**
     * Decides which callback the next onDraw sends.
     */
    private boolean hasMatch = false;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        // Row under the finger. With letterHeight 19, y = 100 gives 100 / 19 = 5.26, cast to 5,
        // which is "E".
        final int newSelectedIndex = (int) (y / letterHeight);
        switch (action) {
            // Lifting the finger over a different row whose letter is not in the map clears the
            // highlight. hasMatch is always cleared, so the next draw reports onCancel.
            case MotionEvent.ACTION_UP:
                if (oldSelectedIndex != newSelectedIndex && newSelectedIndex >= 0
                        && newSelectedIndex < letters.length) {
                    if (indexMap != null
                            && !indexMap.containsKey(letters[newSelectedIndex])) {
                        selectedIndex = -1;
                        invalidate();
                    }
                }
                hasMatch = false;
                break;
            // While dragging, only rows whose letter is in the map become selected; dragging over
            // an unmapped row keeps the last valid one.
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != newSelectedIndex && newSelectedIndex >= 0
                        && newSelectedIndex < letters.length) {
                    if (indexMap != null
                            && indexMap.containsKey(letters[newSelectedIndex])) {
                        selectedIndex = newSelectedIndex;
                        hasMatch = true;
                        invalidate();
                    }
                }
                break;
            // Pressing selects any row in range, even one missing from the map; hasMatch records
            // whether it is in the map.
            case MotionEvent.ACTION_DOWN:
                if (oldSelectedIndex != newSelectedIndex && newSelectedIndex >= 0
                        && newSelectedIndex < letters.length) {
                    selectedIndex = newSelectedIndex;
                    hasMatch = indexMap != null && indexMap.containsKey(letters[selectedIndex]);
                    invalidate();
                }
                break;
        }
        // Returning true keeps the move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        // Splits the height into rows with 0.2 of a row spare. A 540 px view with 27 letters gives
        // 540 / 27.2 = 19.85, cast to 19.
        letterHeight = (int) (getHeight() / (letters.length + 0.2f));
        // Text is 0.6 of a row, kept between 8 and 36; a 19 px row gives 11.4.
        float textSize = 0.6f * letterHeight;
        if (textSize < 8) {
            textSize = 8;
        }
        if (textSize > 36) {
            textSize = 36;
        }
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(normalColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(selectedColor);
                paint.setFakeBoldText(true);
            }
            // Centers each letter horizontally; the baseline sits at the bottom of its row,
            // letterHeight * (i + 1).
            float xPos = w / 2 - paint.measureText(letters[i]) / 2;
            float yPos = letterHeight * i + letterHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            paint.reset();
        }
        // The callback is tied to drawing, so it also fires on redraws that no touch caused.
        if (hasMatch) {
            notifyLetterSelected();
        } else {
            notifyCancel();
        }
    }

    public void setIndexMap(Map<String, Integer> map) {
        this.indexMap = map;
    }

    /**
     * Does not reset selectedIndex; the notify methods check its bounds against the new array.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
    }

    /**
     * Case-insensitive; if several letters match, the last one wins, and with no match the
     * previous selection stays. hasMatch is cleared, so the redraw sends onCancel rather than
     * onLetterSelected.
     */
    public void selectLetter(String letter) {
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equalsIgnoreCase(letter)) {
                selectedIndex = i;
            }
        }
        hasMatch = false;
        invalidate();
    }

    public void setListener(LetterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Reports only a selection that is in range and present in the index map.
     */
    private void notifyLetterSelected() {
        if (listener != null && selectedIndex >= 0
                && selectedIndex < letters.length) {
            if (indexMap != null
                    && indexMap.containsKey(letters[selectedIndex])) {
                listener.onLetterSelected(letters[selectedIndex]);
            }
        }
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

}
