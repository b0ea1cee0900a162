/*
 * Leaves the bitmap unchanged and sizes only the drawable: toDrawable stretches it to the edit
 * text's inner width and scales the height to keep the aspect ratio.
 */
package com.ralvodor.community.writepost;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.ralvodor.util.DensityUtil;

/**
 * 按编辑框内容宽度等比缩放图片
 */
public class FullWidthImageConverter implements BitmapHelper {
    private ImageSpanManager textParser;
    private EditText editText;

    public FullWidthImageConverter(@NonNull EditText editText, @NonNull ImageSpanManager textParser) {
        this.textParser = textParser;
        this.editText = editText;
    }

    @Override
    public Bitmap convertBitmap(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public Drawable toDrawable(Bitmap bitmap) {
        BitmapDrawable bmpDrawable = new BitmapDrawable(editText.getResources(), bitmap);
        int bitmapWidth = bmpDrawable.getIntrinsicWidth();
        int bitmapHeight = bmpDrawable.getIntrinsicHeight();

        // The inner width removes 15dp on each side plus 3dp on each side; at density 3 on a
        // 1080px-wide field that is 1080 - 90 - 18 = 972px.
        int marginHorizontal = DensityUtil.dip2px(editText.getContext(), 15) * 2;
        int paddingHorizontal = DensityUtil.dip2px(editText.getContext(), 3) * 2;

        int contentWidth = editText.getWidth() - marginHorizontal - paddingHorizontal;
        // Height keeps the source ratio, e.g. a 600x400 drawable at 972px wide becomes 400 * 972 /
        // 600 = 648px tall.
        int contentHeight = bitmapHeight * contentWidth / bitmapWidth;

        // Negative sizes, as when the field is not yet laid out and reports width 0, are clamped
        // to zero bounds.
        bitmapWidth = (0 > contentWidth) ? 0 : contentWidth;
        bitmapHeight = (0 > contentHeight) ? 0 : contentHeight;

        bmpDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        return bmpDrawable;
    }
}
