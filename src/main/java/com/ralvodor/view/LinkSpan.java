/*
 * A clickable text span that forwards clicks to an optional listener and styles the link text by
 * type. Type 0 gets one color with an underline. Types 1 to 3 get another color with no underline.
 * Any other type leaves the paint as it is.
 */
package com.ralvodor.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文本链接
 */
public class LinkSpan extends ClickableSpan {
    private final View.OnClickListener clickListener;
    /**
     * Stays 0 when built with the one-argument constructor, which gives the underlined style.
     */
    private int type;

    public LinkSpan(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public LinkSpan(View.OnClickListener clickListener, int type) {
        this.clickListener = clickListener;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // A null listener makes the click do nothing.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        switch (type) {
            case 0:
                ds.setColor(Color.parseColor("#ff6b01"));
                ds.setUnderlineText(true);
                break;
            case 1:
                ds.setColor(Color.parseColor("#5b729a"));
                ds.setUnderlineText(false);
                break;
            case 2:
                ds.setColor(Color.parseColor("#5b729a"));
                ds.setUnderlineText(false);
                break;
            case 3:
                ds.setColor(Color.parseColor("#5b729a"));
                ds.setUnderlineText(false);
                break;
        }

    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ClickableCustom [mClickListener=" + clickListener + ", type=" + type + "]";
    }

}
