package com.ralvodor.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.teacher.R;

/**
 * Drives a title-bar style button: a view holding an icon-font text (text_left) and a label
 * (text_back). Setters return this so calls chain.
 */
public class TitleBarHelper {
    private final View button;
    private final TextView iconView;
    private final TextView textView;

    public TitleBarHelper(View button) {
        this.button = button;
        this.iconView = (TextView) button.findViewById(R.id.text_left);
        this.textView = (TextView) button.findViewById(R.id.text_back);
    }

    public TitleBarHelper setTextWithRes(String icon, int textRes) {
        iconView.setText(icon);
        textView.setText(textRes);
        return this;
    }

    public TitleBarHelper setTextColors(int iconColor, int textColor) {
        iconView.setTextColor(iconColor);
        textView.setTextColor(textColor);
        return this;
    }

    public TitleBarHelper setTextColors(ColorStateList iconColor, ColorStateList textColor) {
        iconView.setTextColor(iconColor);
        textView.setTextColor(textColor);
        return this;
    }

    public TitleBarHelper setTextSizes(int unit, float iconSize, float textSize) {
        iconView.setTextSize(unit, iconSize);
        textView.setTextSize(unit, textSize);
        return this;
    }

    public TitleBarHelper setBackground(Drawable background) {
        button.setBackgroundDrawable(background);
        return this;
    }

    public TextView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }
}
