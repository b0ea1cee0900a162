/*
 * Header bar for the timeline home screen that shows an image and a line of text over a background
 * colour. bindHeader fills in the content. updateForScroll fades and shrinks the header in step
 * with the visible part of the scrolled content, and hides it once it is fully transparent.
 */
package com.ralvodor.view.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

public class TimelineHomeHeader extends RelativeLayout {

    private ImageView headerImage;
    private TextView headerText;

    public TimelineHomeHeader(Context context) {
        this(context, null);
    }


    public TimelineHomeHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineHomeHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.bm_timeline_home_header, this);

        headerImage = (ImageView) findViewById(R.id.iv_timeline_home_header);
        headerText = (TextView) findViewById(R.id.tv_timeline_home_header);
    }

    /**
     * bgColor is applied to this layout itself, textColor only to the text.
     */
    public void bindHeader(Bitmap bitmap, String text, int bgColor, @ColorInt int textColor) {
        headerImage.setImageBitmap(bitmap);
        headerText.setTextColor(textColor);
        headerText.setText(text);
        setBackgroundColor(bgColor);
    }

    /**
     * 根据滑动的偏移量, 调整header的高度和透明度
     *
     * @param rect          内容区域的可见范围
     * @param visibleSize   内容区域的可视大小(未使用)
     * @param visibleHeight Header本身的高度
     */
    public void updateForScroll(Rect rect, Point visibleSize, int visibleHeight) {
        // Alpha is the visible content height over the header height; e.g. rect height 60 with a
        // header of 120 gives 0.5. It is forced to 0 when rect.top is 0, then clamped to the range
        // 0..1.
        float alphaRate = (rect.height() * 1.0f) / visibleHeight;
        if (rect.top == 0) {
            alphaRate = 0f;
        }
        if (alphaRate > 1) {
            alphaRate = 1;
        } else if (alphaRate < 0) {
            alphaRate = 0;
        }
        setAlpha(alphaRate);
        // Lays the header out again with the same left, top and right but a height of
        // visibleHeight * alpha, truncated, so 0.5 of 120 gives 60 pixels. This skips the measure
        // pass, so a later layout by the parent can reset the height.
        layout(getLeft(), getTop(), getRight(), getTop() + (int) (visibleHeight * alphaRate));

        // A visible header is set to GONE when alpha reaches 0; a header that is already GONE is
        // made VISIBLE again on the next call.
        int visibility = getVisibility();
        if (alphaRate == 0 && visibility == VISIBLE) {
            setVisibility(GONE);
        } else if (visibility == GONE) {
            setVisibility(VISIBLE);
        }
    }

}
