/*
 * Prepares picked images for the editor: convertBitmap shrinks a bitmap to fit the image limit
 * from ImageSpanManager and the field's inner width. It then copies the result onto a white
 * RGB_565 bitmap exactly that inner width, drawn at the left edge. toDrawable uses the result's
 * own size as its bounds.
 */
package com.ralvodor.community.writepost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;

/**
 * 按编辑框内容宽度缩放图片，并铺上白底
 */
public class RichEditTextWatcher implements BitmapHelper {
    private ImageSpanManager textParser;
    private EditText editText;

    public RichEditTextWatcher(@NonNull EditText editText, @NonNull ImageSpanManager textParser) {
        this.textParser = textParser;
        this.editText = editText;
    }

    @Override
    public Bitmap convertBitmap(Bitmap bitmap) {
        Bitmap newSourceBitmap = scaleToFit(bitmap);
        // Only a bitmap newly created by scaleToFit is recycled after padding; the caller's
        // original is left alone.
        boolean isReplaced = newSourceBitmap != bitmap;
        return padToWidth(newSourceBitmap, isReplaced);
    }

    @Override
    public Drawable toDrawable(Bitmap bitmap) {
        BitmapDrawable bmpDrawable = new BitmapDrawable(editText.getResources(), bitmap);
        int bitmapWidth = bmpDrawable.getIntrinsicWidth();
        bitmapWidth = (0 > bitmapWidth) ? 0 : bitmapWidth;

        int bitmapHeight = bmpDrawable.getIntrinsicHeight();
        bitmapHeight = (0 > bitmapHeight) ? 0 : bitmapHeight;
        bmpDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        return bmpDrawable;
    }

    /**
     * The height limit is read from getImageMaxWidth, which equals the height limit since both are
     * set to 235dp. Example with inner width 1000 and limit 705: 2000x3000 becomes 470x705;
     * 4000x1000 has scaled width 2820, over 1000, so it becomes 1000x250; 1200x600 is short enough
     * but too wide, so it becomes 1000x500.
     */
    private Bitmap scaleToFit(Bitmap bit) {
        int width = bit.getWidth();
        int height = bit.getHeight();
        Bitmap sourceBitmap = bit;
        int maxHeight = textParser.getImageMaxWidth();
        if (maxHeight <= 0)
            return bit;

        int contentWidth = getContentWidth();
        if (height > maxHeight) {
            int scaledWidth = maxHeight * width / height;
            int newWidth = 0;
            int newHeight = 0;
            if (scaledWidth > contentWidth) {
                newWidth = contentWidth;
                newHeight = contentWidth * height / width;
            } else {
                newWidth = scaledWidth;
                newHeight = maxHeight;
            }
            // A zero width from integer division skips scaling and keeps the original bitmap.
            if (newWidth > 0)
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false);
        } else if (width > contentWidth) {
            int newHeight = contentWidth * height / width;
            if (newHeight > 0)
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, contentWidth, newHeight, false);
        }
        return sourceBitmap;
    }

    private Bitmap padToWidth(Bitmap newSourceBitmap, boolean isReplaced) {
        int contentWidth = getContentWidth();
        if (contentWidth < 0) {
            return newSourceBitmap;
        }

        // The source height is kept and the width fixed to the inner width, so narrower images get
        // white space on the right.
        Bitmap padded = Bitmap.createBitmap(contentWidth, newSourceBitmap.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas center = new Canvas(padded);
        center.drawColor(Color.WHITE);

        center.drawBitmap(newSourceBitmap, 0, 0, null);
        if (isReplaced) {
            newSourceBitmap.recycle();
        }

        return padded;
    }

    private int getContentWidth() {
        // The inner width subtracts 15dp per side and the width of one '.' per side, measured with
        // the field's paint.
        float textContentWidth = editText.getPaint().measureText(".");
        AppLogger.logError("text width is " + String.valueOf(textContentWidth));
        int contentWidth = (int) (editText.getWidth()
                - DensityUtil.dip2px(editText.getContext(), 15) * 2
                - textContentWidth * 2);
        // Before layout the field's width is 0, which makes this non-positive.
        if (contentWidth <= 0) // 拿不到编辑框宽度时用屏幕宽度
        {
            contentWidth = textParser.getScreenWidth();
        }
        return contentWidth;
    }
}
