/*
 * A RelativeLayout that inflates classcover_title_view into itself as its children; it has only
 * constructors that take an AttributeSet, so it is built from layout XML.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;

/**
 * 班级-标题
 */
public class ClassTitleView extends RelativeLayout {

    public ClassTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.classcover_title_view, this, true);
    }

    public ClassTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}
