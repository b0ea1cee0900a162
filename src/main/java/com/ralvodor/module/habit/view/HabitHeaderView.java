/*
 * Compound header view that inflates a fixed layout into itself and exposes its state text, state
 * icon, big icon and background container. Every constructor chains to the three-argument one,
 * which inflates the layout and looks up the child views. So the public fields and setters are
 * usable as soon as construction returns. The setters are thin pass-throughs to those children.
 */
package com.ralvodor.module.habit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;

/**
 * 好习惯头部视图
 */
public class HabitHeaderView extends FrameLayout {

    public ImageView iv_header_state;
    public TextView  tv_header_state;
    public ImageView iv_header_icon;
    public RelativeLayout rl_bg;

    public HabitHeaderView(Context context) {
        this(context, null);
    }

    public HabitHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HabitHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        // Passing this as the parent attaches the inflated layout as children of this FrameLayout,
        // so the lookups below search this view's own hierarchy.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_habit, this);
        tv_header_state = (TextView) view.findViewById(R.id.tv_header_state);
        iv_header_state = (ImageView) view.findViewById(R.id.iv_header_state);
        iv_header_icon = (ImageView) view.findViewById(R.id.iv_header_icon);
        rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
    }

    /** 设置头部背景色 **/
    public void setHeaderBackgroundColor(int color) {
        rl_bg.setBackgroundColor(color);
    }

    /** 设置顶部状态文字 **/
    public void setStateText(String str) {
        tv_header_state.setText(str);
    }



    /** 设置头部大图标资源 **/
    public void setHeaderIconBitmap(Bitmap bitmap) {
        iv_header_icon.setImageBitmap(bitmap);
    }

    /** 设置头部大图标资源 **/
    public void setHeaderIconResource(int iconRes) {
        iv_header_icon.setImageResource(iconRes);
    }

    /** 设置头部状态图标和文本的点击监听器 **/
    public void setOnStateClickListener(OnClickListener listener) {
        // The same listener goes on both the text and the icon, so a tap on either one acts the
        // same.
        tv_header_state.setOnClickListener(listener);
        iv_header_state.setOnClickListener(listener);
    }
}
