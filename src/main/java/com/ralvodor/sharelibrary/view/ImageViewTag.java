/*
 * ImageView that carries an arbitrary object in its own public field, separate from View's
 * built-in tag.
 */
package com.ralvodor.sharelibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTag extends ImageView {

    public Object getTagObject() {
        return tag;
    }

    public void setTagObject(Object tag) {
        this.tag = tag;
    }

    /**
     * Independent of View.setTag, so both can be used at once; readable directly or through the
     * getter and setter.
     */
    public Object tag;

    public ImageViewTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ImageViewTag(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);

    }

    public ImageViewTag(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewTag(Context context) {
        super(context);
    }
}
