/*
 * A Button that reads an integer btnStyle attribute while it is being built and, for codes 1 or 2,
 * swaps in a red or green rounded selector background with a white text-color selector. The one-
 * and two-argument constructors chain to the three-argument one, which uses the bmButtonStyle
 * theme attribute as the default style and then runs applyStyle. Code 0, or any other number,
 * leaves the Button's inherited look untouched.
 */
package com.ralvodor.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralvodor.sharelibrary.R;

/**
 * SDK内"通用按钮"自定义view
 * 常用的按钮，保存在这里
 *
 */
public class BLButton extends Button {

    /**
     * Style code read from btnStyle, 0 when the attribute is absent; it is read only once, during
     * construction.
     */
    private int buttonStyle;

    public BLButton(Context context) {
        this(context, null);
    }


    public BLButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bmButtonStyle);
    }


    public BLButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context, attrs);
    }

    //手动设置不同的样式
    private void applyStyle(Context context, AttributeSet attrs) {
        final Resources.Theme theme = context.getTheme();
        // Default style attribute and resource are both 0 here, so btnStyle is not looked up
        // through the bmButtonStyle default passed to the constructor.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.BLButton, 0, 0);
        try {
            buttonStyle = typedArray.getInteger(R.styleable.BLButton_btnStyle, 0);

            if (buttonStyle == 0) {
                return;
            }

            ColorStateList textColor = null;
            int backgroundResource = 0;
            switch (buttonStyle) {
                case 1:
                    backgroundResource = R.drawable.bm_selector_btn_red_radius_4;
                    textColor = getResources().getColorStateList(R.color.bm_selector_btn_white_text_color);
                    break;
                case 2:
                    backgroundResource = R.drawable.bm_selector_btn_green_radius_4;
                    textColor = getResources().getColorStateList(R.color.bm_selector_btn_white_text_color);
                    break;
            }

            // An unknown code matches no case, so both values stay unset and nothing is applied.
            if (textColor != null && backgroundResource > 0) {
                setBackgroundResource(backgroundResource);
                setTextColor(textColor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the array is released on every path, including the early return
            // for style 0 and any caught exception.
            typedArray.recycle();
        }
    }


}
