/*
 * A RelativeLayout that swaps between a progress indicator and its own content. The constructors
 * add the progress view first and tag it, and the addView override records every other child.
 * setProgressVisible and setProgressVisibleExcept then show the progress view and hide the
 * recorded children, or the reverse, leaving out the views whose ids are listed as exceptions.
 */
package com.ralvodor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个简单的封装，可以显示跟隐藏进度条
 */
public class ProgressLayout extends RelativeLayout {
    public ProgressLayout(Context context) {
        super(context);
        setupProgressView(null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupProgressView(attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupProgressView(attrs);
    }

    /**
     * Tag that marks the progress view so addView does not count it as content.
     */
    private static final String progressTag = "ProgressLayout.TAG_PROGRESS";

    private View progressView;
    private List<View> extraViews = new ArrayList<>();

    /**
     * Index 0 of the ProgressLayout styleable is read as a background color (default 0) and index
     * 1 as whether progress starts visible (default false).
     */
    private void setupProgressView(AttributeSet attrs) {
        // read attrs
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressLayout);
        int backgroundColor = typedArray.getColor(0, 0);
        boolean defaultShowProgress = typedArray.getBoolean(1, false);
        typedArray.recycle();

        // create progress view
        LayoutParams params;
        // With no background color only a centered, wrap-content spinner is added. With a color, a
        // full-size colored layer centers the spinner and covers the whole layout.
        if (backgroundColor == 0) {
            // 只添加进度条
            progressView = new ProgressBar(getContext());
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            // progress条加线性布局
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(backgroundColor);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            linearLayout.addView(new ProgressBar(getContext()));
            progressView = linearLayout;
        }

        // The tag must be set before addView, which checks it to leave the progress view out of
        // extraViews.
        progressView.setTag(progressTag);
        if (!defaultShowProgress) {
            progressView.setVisibility(View.GONE);
        }
        addView(progressView, params);
    }

    /**
     * The other addView overloads of ViewGroup route through this one, so children inflated from
     * XML or added later in code are all recorded.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child.getTag() == null || !child.getTag().equals(progressTag)) {
            extraViews.add(child);
        }
    }

    /**
     * progress 是否正在显示
     */
    public boolean isProgressShowing() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    public void setProgressVisible(boolean visible) {
        setProgressVisibleExcept(visible, Collections.<Integer>emptyList());
    }

    /**
     * @param visible      当 progress 显示的时候，不显示其他内容; 当 progress 不显示的时候，显示其他内容
     * @param viewIdExcept 声明特殊处理的视图，不受 visible 影响，通常是不用隐藏也不用显示（比如底部的视图)
     */
    public void setProgressVisibleExcept(boolean visible, List<Integer> viewIdExcept) {
        // Children listed in viewIdExcept are left as they are. A child with no id has View.NO_ID,
        // so it is only exempt if that value is in the list.
        progressView.setVisibility(visible ? VISIBLE : GONE);
        for (View view : extraViews) {
            if (!viewIdExcept.contains(view.getId())) {
                view.setVisibility(visible ? GONE : VISIBLE);
            }
        }
    }

}
