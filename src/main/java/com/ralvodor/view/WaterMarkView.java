/*
 * An ImageView that paints a watermark over its whole area while it has no drawable. The
 * constructor reads the styled attributes into a WatermarkDrawable, whose own defaults apply to
 * any attribute not given. onDraw sizes that drawable to the view on every pass. The drawable
 * stretches a source bitmap over the bounds, draws it again at its own aspect ratio from the left
 * edge, and places an icon near the bottom left with text beside it. Setting an image through the
 * usual ImageView calls switches back to normal drawing.
 */
package com.ralvodor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.DensityUtil;

/**
 * 未设置图片时绘制水印的ImageView
 */
public class WaterMarkView extends ImageView {

    private WatermarkDrawable watermark;
    private final Bitmap markBitmap;

    public WaterMarkView(Context context) {
        this(context, null, 0);
    }

    public WaterMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaterMarkView, defStyleAttr, 0);
        int markSourceId = typedArray.getResourceId(R.styleable.WaterMarkView_wmv_markSource, 0);
        int markIconId = typedArray.getResourceId(R.styleable.WaterMarkView_wmv_markIcon, 0);

        markBitmap = BitmapFactory.decodeResource(context.getResources(), markSourceId);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), markIconId);
        watermark = new WatermarkDrawable(context, markBitmap, bitmap);
        watermark.markIconSize = typedArray.getDimension(R.styleable.WaterMarkView_wmv_markIconSize, watermark.markIconSize);
        watermark.markIconPadding = typedArray.getDimension(R.styleable.WaterMarkView_wmv_markIconPadding, watermark.markIconPadding);
        // getString returns null when the attribute is absent, which replaces the default empty
        // text; with null text, no text is drawn.
        watermark.markText = typedArray.getString(R.styleable.WaterMarkView_wmv_markText);
        watermark.markTextColor = typedArray.getColor(R.styleable.WaterMarkView_wmv_markTextColor, watermark.markTextColor);
        watermark.markTextSize = typedArray.getDimension(R.styleable.WaterMarkView_wmv_markTextSize, watermark.markTextSize);
        watermark.markTextPadding = typedArray.getDimension(R.styleable.WaterMarkView_wmv_markTextPadding, watermark.markTextPadding);
        watermark.markTextShadowRadius = typedArray.getDimension(R.styleable.WaterMarkView_wmv_markTextShadowRadius, watermark.markTextShadowRadius);
        watermark.markTextShadowX = typedArray.getDimension(R.styleable.WaterMarkView_wmv_markTextShadowX, watermark.markTextShadowX);
        watermark.markTextShadowY = typedArray.getDimension(R.styleable.WaterMarkView_wmv_markTextShadowY, watermark.markTextShadowY);
        watermark.markTextShadowColor = typedArray.getColor(R.styleable.WaterMarkView_wmv_markTextShadowColor, watermark.markTextShadowColor);
        typedArray.recycle();
        // Needed because the text settings changed after the drawable's defaults had already set
        // up its paint.
        watermark.updateTextPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
        } else if (watermark != null) {
            // The bounds follow the view size on each draw, so the watermark tracks resizes.
            watermark.getBounds().set(0, 0, getWidth(), getHeight());
            watermark.draw(canvas);
        }
    }

    public void setWatermarkContent(Bitmap markBitmap, Bitmap markIcon, String markText) {
        if (watermark != null) {
            // Clearing the drawable sends onDraw down the watermark path. A new markSource is
            // drawn through the else branch in draw, because the drawable's own bitmap stays the
            // one given at construction.
            setImageDrawable(null);
            this.watermark.markSource = markBitmap;
            this.watermark.markIcon = markIcon;
            this.watermark.markText = markText;
            invalidate();
        }
    }

    /**
     * After changing the text fields of the returned drawable, call updateTextPaint and then
     * invalidate the view for the changes to show.
     */
    public WatermarkDrawable getWatermark() {
        return this.watermark;
    }

    /**
     * The public fields hold the layout settings; markRect and markIconRect are reused on each
     * draw rather than allocated each time.
     */
    public static class WatermarkDrawable extends BitmapDrawable {
        private Paint paint;
        private TextPaint textPaint;
        public Bitmap markSource;
		public Bitmap markIcon;
        private Rect markRect;
        private Rect markIconRect;

		public float markIconSize;
		public float markIconPadding;
		public String markText;
		public float markTextSize;
		public int markTextColor;
        public float markTextPadding;
        public float markTextShadowRadius;
		public float markTextShadowX;
		public float markTextShadowY;
		public int markTextShadowColor;

        public WatermarkDrawable(Context context, Bitmap markSource, Bitmap markIcon) {
            super(context.getResources(), markSource);
            this.markSource = markSource;
            this.markIcon = markIcon;
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			this.textPaint = new TextPaint();
			this.textPaint.setAntiAlias(true);
			this.markRect = new Rect();
			this.markIconRect = new Rect();
            applyDefaults(context);
        }

        private void applyDefaults(Context context) {
            // 图标尺寸
            this.markIconSize = DensityUtil.dip2px(context, 30);
            // 图标离左边和底部的边距
            this.markIconPadding = DensityUtil.dip2px(context, 10);
			this.markText = "";
            // 文字颜色
			this.markTextColor = Color.WHITE;
            // 文字尺寸
			this.markTextSize = DensityUtil.spToPx(context, (float)14);
            // 文字离图标距离
			this.markTextPadding = DensityUtil.dip2px(context, (float)4);
            // 阴影范围
			this.markTextShadowRadius = DensityUtil.dip2px(context, (float)1);
            // 阴影偏移量
			this.markTextShadowX = DensityUtil.dip2px(context, (float)1);
			this.markTextShadowY = DensityUtil.dip2px(context, (float)1);
            // 阴影颜色
			this.markTextShadowColor = 0xa0000000;
			// Copies the defaults into textPaint; this must run again whenever the text fields
			// change.
			this.updateTextPaint();
        }

		public void updateTextPaint() {
            // 设置文字尺寸
            this.textPaint.setTextSize(this.markTextSize);
            this.textPaint.setColor(this.markTextColor);
			this.textPaint.setShadowLayer(this.markTextShadowRadius, this.markTextShadowX,this.markTextShadowY, this.markTextShadowColor);
        }

        @Override
        public void draw(Canvas canvas) {
            // The source bitmap is first drawn stretched to the bounds. markSource is then drawn
            // again at its aspect ratio.
            if (getBitmap() == markSource) {
                // BitmapDrawable by default draws its bitmap stretched over the bounds.
                super.draw(canvas);
            } else if (markSource != null) {
                canvas.drawBitmap(markSource, null, getBounds(), getPaint());
            }
            canvas.save();
            int canvasHeight = getBounds().height();
            int markSourceWidth;
            if (markSource != null) {
                // Example: bounds 100 high and a 200 by 50 source give a rect 400 wide, so in a
                // 300-wide view the right part falls outside the canvas.
                markSourceWidth = (int) (1.0F * (float) canvasHeight * (float) markSource.getWidth() / (float) markSource.getHeight());
                markRect.set(0, 0, markSourceWidth, canvasHeight);
                canvas.drawBitmap(markSource, null, markRect, paint);
            }
            int markIconLeft = (int) (markIconPadding);
            float textLeft;
            // The height check keeps the divisor in the width calculation non-zero; without an
            // icon, no text is drawn either.
            if (markIcon != null && markIcon.getHeight() > 0) {
                // Example: height 100, padding 10, size 30 and a 20 by 20 icon give the rect
                // (10,60)-(40,90).
                int markIconTop = (int) ((float) canvasHeight - markIconPadding - markIconSize);
                int markIconRight = (int) ((float) markIconLeft + markIconSize * (float) markIcon.getWidth() / markIcon.getHeight());
                int markIconBottom = (int) ((float) markIconTop + markIconSize);
				paint.setShader(null);
                markIconRect.set(markIconLeft, markIconTop, markIconRight, markIconBottom);
                canvas.drawBitmap(markIcon, null, markIconRect, paint);
                if (markText != null) {
                    textLeft = markTextPadding + (float) markIconRight;
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    // Half the gap between descent and the ascent's size: ascent -13 and descent 3
                    // give 5, so the text starts at y 65 for an icon top of 60.
                    int middle = (int) Math.abs((fontMetrics.descent - Math.abs(fontMetrics.ascent))) / 2;
                    float textTop = (float)markIconTop + (float)middle;
                    // The text may use the rest of the width after its left edge, wrapping onto
                    // further lines below.
                    int width = (int)((float)getBounds().width() - textLeft);
                    // The translate moves the layout's origin; the earlier save and the restore
                    // below undo it for later drawing.
                    canvas.translate(textLeft, textTop);
                    StaticLayout layout = new StaticLayout(markText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    layout.draw(canvas);
                }
            }
            canvas.restore();
        }
    }
}
