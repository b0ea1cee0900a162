/*
 * A ViewGroup that shows avatar images in a grid with a fixed number of columns. setImageUrls
 * stores the list, grows the pool of RoundedCornerImageView children or hides the extra ones, and
 * then loads a thumbnail into each visible child. onMeasure uses the full offered width, splits it
 * into equal columns and derives cell height from the aspect ratio, with total height from the
 * rows that itemCount needs. onLayout then places the first itemCount children row by row. Hidden
 * children stay attached and are reused when the list grows again.
 */
package com.ralvodor.view.Custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;

/**
 * 用于显示人物头像的简单GridLayout
 */
public class HabitHeadGridView extends ViewGroup {

    public static final int DEFAULT_HORIZONTAL_SPACING = 10;
    public static final int DEFAULT_VERTICAL_SPACING = 10;
    public static final int DEFAULT_STYLE = 1;
    /**
     * Number of URLs shown; onMeasure and onLayout work only from this count, so children beyond
     * it are neither counted nor placed.
     */
    int itemCount;
    /**
     * ImageLoader
     */
    private ImageLoaderManager imageLoader;
    /**
     * 图片显示设置
     */
    private DisplayOptions imageOptions;
    /**
     * 图片数组
     */
    ArrayList<String> imageUrls;

    public static final int DEFAULT_COLUMN_COUNT = 7;
    public static final int DEFAULT_ROW_COUNT = 7;

    private int columns = DEFAULT_COLUMN_COUNT;
    /**
     * Read from attributes, but onMeasure computes its own row count from itemCount instead.
     */
    private int rows = DEFAULT_ROW_COUNT;
    private int horizontalSpacing, verticalSpacing;
    /**
     * Cell height divided by cell width; 1 gives square cells.
     */
    private float aspectRatio = 1f;

    // Calculated
    private int cellWidth;
    private int cellHeight;

    int spareCount;
    int spareSize;
    int spareGap;
    int spareOffset;
    int spareIndex;
    int spareLimit;

    boolean flag;

    public HabitHeadGridView(Context context) {
        super(context);

        imageOptions = ImageOptions.avatarOptions();
        imageLoader = ImageLoaderManager.getInstance();

        readAttributes(context, null);
    }

    public HabitHeadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imageOptions = ImageOptions.avatarOptions();
        imageLoader = ImageLoaderManager.getInstance();

        readAttributes(context, attrs);
    }

    public HabitHeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageOptions = ImageOptions.avatarOptions();
        imageLoader = ImageLoaderManager.getInstance();

        readAttributes(context, attrs);
    }

    /**
     * Attributes are read by position in the styleable array: 0 columns, 1 horizontal spacing, 2
     * vertical spacing, 3 rows, 4 aspect ratio. With no AttributeSet, the spacings stay 0 and the
     * column and row counts keep their field defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        int defaultHSpacing = 10;
        int defaultVSpacing = 10;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageOptGridView);
            columns = a.getInteger(0, DEFAULT_COLUMN_COUNT);
            rows = a.getInteger(3, DEFAULT_ROW_COUNT);
            // The fallback of 10 here is in pixels.
            horizontalSpacing = a.getDimensionPixelSize(1, defaultHSpacing);
            verticalSpacing = a.getDimensionPixelSize(2, defaultVSpacing);
            aspectRatio = a.getFloat(4, 1f);

            if (a != null) a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Rows round up: 9 items in 7 columns need 2 rows.
        int rows = (int) Math.ceil((itemCount + 0.0f) / columns);

        // Equal columns after padding and gaps; width 720, no padding, spacing 10 and 7 columns
        // give (720 - 60) / 7 = 94.
        cellWidth = (widthSize - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (columns - 1)) / columns;
        cellHeight = (int) (cellWidth * aspectRatio);

        int totalHeight = getPaddingTop() + getPaddingBottom() + cellHeight * rows;
        // Only the gaps between rows are added, so 2 rows add one spacing.
        totalHeight += (rows - 1) * verticalSpacing;

        // The width is taken from the spec size whatever its mode, and the height comes only from
        // the content.
        int measuredWidth = widthSize;
        int measuredHeight = totalHeight;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < itemCount; i++) {

            int rowPos = i / columns;
            int colPos = i % columns;
            // Each cell's offset is its index times the cell size plus a gap. Item 8 in 7 columns
            // is row 1, column 1, so with no padding, cells of 94 and spacing 10, its left edge is
            // 104.
            int lp = getPaddingLeft() + horizontalSpacing * colPos + cellWidth * colPos + 0;
            int tp = getPaddingTop() + verticalSpacing * rowPos + cellHeight * rowPos + 0;
            int rp = lp + cellWidth;
            int bp = tp + cellHeight;

            View child = getChildAt(i);
            child.layout(lp, tp, rp, bp);
        }
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        itemCount = getCount();

        final int count = getChildCount();

        if (itemCount > count) {
            for (int j = 0; j < itemCount - count; j++) {
                RoundedCornerImageView imageView = new RoundedCornerImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LayoutParams params = new LayoutParams(cellWidth, cellHeight);
                // Adding in layout does not request a new layout pass, and onLayout sets the final
                // bounds from cellWidth and cellHeight.
                addViewInLayout(imageView, -1, params, true);
            }
        } else if (itemCount < count) {
            // Surplus children from itemCount upward are hidden rather than removed, so they can
            // be shown again later.
            for (int j = 0; j < Math.abs(itemCount - count); j++) {
                View view = getChildAt(itemCount + j);
                RoundedCornerImageView imageView = (RoundedCornerImageView) view;
                imageView.setVisibility(View.GONE);
            }
        }

        // Every visible slot is made visible and reloaded on each call, including children that
        // were reused.
        for (int i = 0; i < itemCount; i++) {

            RoundedCornerImageView imageView = (RoundedCornerImageView) getChildAt(i);
            imageView.setVisibility(View.VISIBLE);

            String imageUrl = imageUrls.get(i);
            // The thumbnail variant of each URL is requested, not the original.
            loadImage(ImageUrlUtil.appendThumbnailSuffix(imageUrl, true), imageView, imageOptions);
            AppLogger.logError("ImageHabitHeadGridViewActivity", "habitList size" + imageUrl, new Object[0]);
        }

    }

    /**
     * A null list counts as 0 items.
     */
    public int getCount() {
        return getListSize();
    }

    public int getListSize() {
        if (imageUrls != null) {
            return imageUrls.size();
        } else {
            return 0;
        }
    }

    /**
     * Any Throwable from the loader is caught and dropped, so a failed load leaves the view as it
     * was.
     */
    public void loadImage(String imageUrl, ImageView imageView, DisplayOptions options) {
        try {
            imageLoader.displayImageWithOptions(imageUrl, imageView, options);
        } catch (Throwable e) {

        }
    }

}
