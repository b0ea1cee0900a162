/*
 * Vertical alphabet index bar: it draws a column of letters, tracks which one the finger is over,
 * and reports selections to a listener. Touch handling only updates selectedIndex and hasMatch and
 * then invalidates. The actual callback is sent from onDraw, so every redraw reports either
 * onLetterSelected or onCancel. letterPositions decides which letters count as matches, and
 * itemHeight is computed in onDraw and reused by onTouchEvent.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

public class QuickAlphabeticBar extends View {

    private OnLetterSelectedListener listener;
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H"
            , "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T"
            , "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint = new Paint();
    /**
     * -1 means no letter is highlighted; otherwise it is an index into letters.
     */
    private int selectedIndex = -1;
    /**
     * Row height in pixels, set on each draw; touch hit-testing depends on the value from the last
     * draw.
     */
    private int itemHeight = 0;
    /**
     * 普通字母和选中字母的颜色
     */
    private int normalColor = Color.parseColor("#636566");
    private int selectedColor = Color.parseColor("#f96415");

    private Map<String, Integer> letterPositions;

    /**
     * True while the highlighted letter exists in letterPositions; onDraw uses it to choose
     * between selection and cancel callbacks.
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
        final int oldSelected = selectedIndex;
        // Row under the finger: with itemHeight 40 and y 95, c is 2, which is "C". Values outside
        // the array are filtered by the range checks below.
        final int c = (int) (y / itemHeight);

        switch (action) {
            case MotionEvent.ACTION_UP:
                if (oldSelected != c && c >= 0 && c < letters.length) {
                    // On release over a different letter that has no entry in the map, the
                    // highlight is cleared; hasMatch is reset on every release, so the next draw
                    // sends onCancel.
                    if (null != letterPositions && !letterPositions.containsKey(letters[c])) { //if not exits string
                        selectedIndex = -1;
                        invalidate();
                    }
                }
                hasMatch = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // Press highlights any letter in range, even one without an entry, but hasMatch is
                // true only when the map contains it.
                if (oldSelected != c && c >= 0 && c < letters.length) {
                    selectedIndex = c;
                    hasMatch = null != letterPositions && letterPositions.containsKey(letters[c]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelected != c && c >= 0 && c < letters.length) {
                    // Dragging only moves the highlight onto letters that have an entry, so it
                    // stays on the last matching letter.
                    if (null != letterPositions && letterPositions.containsKey(letters[c])) {
                        selectedIndex = c;
                        hasMatch = true;
                        invalidate();
                    }
                }
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    // 重写这个方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();

        // 获取每一个字母的高度
        itemHeight = (int) (getHeight() / ((float) letters.length + 0.2f));

        // With itemHeight 40 the text size is 24px; it is clamped to between 8 and 36 pixels.
        float letterSize = itemHeight * 0.6f;
        if (letterSize < 8f) {
            letterSize = 8f;
        }

        if (letterSize > 36f) {
            letterSize = 36f;
        }

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(normalColor);
            paint.setTextSize(letterSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // 抗锯齿
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(selectedColor);
                paint.setFakeBoldText(true);
            }
            // 计算每个字母的坐标
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // yPos is the text baseline at the bottom of row i, so row 0 baselines at 40 and row 2
            // at 120.
            float yPos = itemHeight * i + itemHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Reset so the selected letter's color and fake bold do not leak into the following
            // letters.
            paint.reset();
        }

        // Each invalidate leads here, so the listener hears about selection changes only after
        // they are drawn, and onCancel fires on every redraw without a match.
        if (hasMatch) {
            notifySelected();
        } else {
            notifyCancel();
        }

    }

    public void setLetterPositions(Map<String, Integer> letterPositions) {
        this.letterPositions = letterPositions;
    }

    public void setLetters(String[] letters) {
        // No invalidate here, so the new letters appear, and affect hit-testing, only after the
        // next draw.
        this.letters = letters;
    }

    public void setSelectedLetter(String letter) {

        // Case-insensitive; the last matching entry wins, and with no match the previous highlight
        // is kept.
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equalsIgnoreCase(letter)) {
                selectedIndex = i;
            }
        }

        // Highlight set from code deliberately reports nothing: the draw it triggers sends
        // onCancel instead of onLetterSelected.
        hasMatch = false;

        invalidate();

    }

    public void setListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        // Reports only letters that are in range and have an entry in letterPositions.
        if (null != listener
                && selectedIndex >= 0
                && selectedIndex < letters.length
                && null != letterPositions
                && letterPositions.containsKey(letters[selectedIndex]))
            listener.onLetterSelected(letters[selectedIndex]);
    }

    private void notifyCancel() {
        if (null != listener) {
            listener.onCancel();
        }
    }

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);

        void onCancel();
    }

}
