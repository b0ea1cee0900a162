package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;

/**
 * 班级-讨论Item
 */
public class ClassChatHabitView extends RelativeLayout {

    /**
     * A RelativeLayout whose only work is to inflate classlife_habit_itemview into itself; the
     * shorter constructors chain to the three-argument one with default style 0, so every path
     * inflates exactly once.
     */
    public ClassChatHabitView(Context context) {
        this(context, null, 0);
    }

    public ClassChatHabitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassChatHabitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With attachToRoot true, the inflated views become direct children of this layout.
        LayoutInflater.from(context).inflate(R.layout.classlife_habit_itemview, this, true);
    }

}
