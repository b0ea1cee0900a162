/*
 * Builds a RelativeLayout whose only added content is a title bar, inflated from the same title
 * layout as CusRelativeLayout. Each constructor reads cus_titleview_visible (default true) and,
 * when it is set, inflates the bar, applies the visibility, text, cancel-mode and background
 * attributes, sizes the bar from the toptitle_height dimension and wires the back button.
 * onFinishInflate then appends the bar after the children declared in XML. Without attributes the
 * bar is still built, keeping the inflated defaults.
 */
package com.ralvodor.sharelibrary.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * 自定义控件 相对布局 -- 仅仅有标题栏设置
 */
public class CusRelativeLayoutOnlyTitle extends RelativeLayout {

    private Context context;
    private DisplayMetrics displayMetrics;

    public View titleView;
    public TextView titleTextView;

    public View backView;
    public Button rightButton;
    public Button rightMostButton;//右边更右边位置按钮
    public View bottomLine;

    public TextFont backIconText;
    public TextView backTextView;

    public CusRelativeLayoutOnlyTitle(Context context) {
        super(context);
        initAttributes(context, null);
    }



    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }


    /**
     * 初始化属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // Without attributes the title bar is still built, because visible starts as true.
        boolean visible =true;//默认显示 标题栏
        TypedArray cusRelativeLayout = null;
        if (attrs != null) {
            cusRelativeLayout = context.obtainStyledAttributes(attrs, R.styleable.CusRelativeLayoutOnlyTitle);
            visible = cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cus_titleview_visible, true);//true:带标题布局
        }
        if (visible) {
            initTitleView(cusRelativeLayout);
        }
    }

    /**
     * Stores the bar's child views in the public fields; the attribute block runs only when
     * attributes exist.
     */
    private void initTitleView(TypedArray cusRelativeLayout) {

        LayoutParams mLprLayoutParams = new LayoutParams(-1, -1);
        titleView = inflate(context, R.layout.bm_layout_cus_titleview, null);
        rightMostButton = (Button) titleView.findViewById(R.id.btn_right_most);
        rightButton = (Button) titleView.findViewById(R.id.btn_right);
        titleTextView = (TextView) titleView.findViewById(R.id.tv_title);
        backView = titleView.findViewById(R.id.btn_back);
        backIconText = (TextFont) backView.findViewById(R.id.text_left);
        backTextView = (TextView) backView.findViewById(R.id.text_back);
        bottomLine = titleView.findViewById(R.id.view_bottom_line);
        if (cusRelativeLayout != null) {
            setViewVisible(bottomLine, cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cus_titleview_bottom_line_visible, true));

            // Both right buttons and the back area stay hidden unless their attribute is true.
            setViewVisible(rightMostButton, cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_right_most_visible, false));
            setViewVisible(rightButton, cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_right_visible, false));
            setViewVisible(backView, cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_back_visible, false));

            // A text attribute replaces the inflated text only when it is present and non-empty.
            setTextIfPresent(rightButton, cusRelativeLayout.getString(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_right_text));
            setTextIfPresent(rightMostButton, cusRelativeLayout.getString(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_right_most_text));
            setTextIfPresent(backTextView, cusRelativeLayout.getString(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_back_text));
            setTextIfPresent(backIconText, cusRelativeLayout.getString(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_back_icon));

            if (cusRelativeLayout.getBoolean(R.styleable.CusRelativeLayoutOnlyTitle_cus_btn_back_is_cancel, false)) {
                // Cancel mode runs after the visibility settings, so it shows the back area even
                // when cus_btn_back_visible was false, hides the icon and sets a dark cancel
                // label.
                backView.setVisibility(View.VISIBLE);
                backIconText.setVisibility(View.GONE);
                backTextView.setTextColor(getResources().getColor(R.color._454545));
                backTextView.setText(R.string.cancel);
            }

            int background = cusRelativeLayout.getResourceId(R.styleable.CusRelativeLayoutOnlyTitle_cus_titleview_background, -1);
            // -1 is the fallback when no background is set; only a positive resource id replaces
            // the inflated background.
            if (background > 0) {
                //标题栏背景
                titleView.setBackgroundResource(background);
            }
        }

        // The height comes from the toptitle_height dimension resource, already in pixels, rather
        // than from a dp constant.
        int defaultTitleHeight =  getResources().getDimensionPixelSize(R.dimen.toptitle_height);
        LayoutParams mLprEmptyViewTitle = new LayoutParams(-1, defaultTitleHeight);
        titleView.setLayoutParams(mLprEmptyViewTitle);

        // Runs after cancel mode, so a back area shown by it also gets the finish handler.
        setupBackClick();
    }

    /**
     * 点击返回按钮返回上一界面
     */
    private void setupBackClick() {
        // Visibility is checked only here, so showing the back area later attaches nothing; the
        // click assumes the view's context is an Activity.
        if (backView != null && backView.getVisibility() == View.VISIBLE) {
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) v.getContext()).finish();
                }
            });
        }
    }

    /**
     * 添加标题栏
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (titleView != null) {
            // Added after the children from XML, so the title bar is the last child and draws
            // above them.
            addView(titleView);
        }
    }


    /**
     * 设置一个视图的显示或者隐藏
     *
     * @param visible
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置文字
     */
    private void setTextIfPresent(View view, String text) {
        if (view != null && !TextUtils.isEmpty(text)) {
            // Button is tested before TextView because Button is a TextView subclass; both
            // branches call the same setText.
            if (view instanceof Button) {
                Button button = (Button) view;
                button.setText(text);
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(text);
            } else if (view instanceof TextFont) {
                TextFont textView = (TextFont) view;
                textView.setText(text);
            }
        }
    }

    /**
     * dp转换成像素
     *
     * @param dp
     * @return
     */
    public int dpToPx(float dp) {
        // The result is truncated, e.g. 45dp at density 1.5 gives 67.5 and returns 67.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics());
    }

    public DisplayMetrics getMetrics() {
        // The display metrics are read once and cached.
        if (this.displayMetrics == null) {
            this.displayMetrics = getResources().getDisplayMetrics();
        }
        return this.displayMetrics;
    }

}
