/*
 * A ViewGroup that lays out avatar images in a fixed grid (seven columns by default) and fills
 * them one page of seven at a time from a habit list. setHabits sets itemCount, adds or hides
 * RoundedCornerImageView children to match, and starts image loads; onMeasure and onLayout then
 * size and place the first itemCount children using the width taken from the measure spec. The
 * static lastIndex is shared by every instance, and setHabits is the only place that writes it.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.bean.ClassChatItemHabitJoin;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;

/**
 * 头像，通过索引，来进行判定，如果分页则+总行
 * 如果没有分页则正常处理
 */
public class ImageHabitHeadGridView extends ViewGroup {
    public static final int DEFAULT_COLUMNS = 7;
    public static final int DEFAULT_MAX_VISIBLE = 7;
    public static final int DEFAULT_SPACING = 10;
    public static final int DEFAULT_SPACING_VERTICAL = 10;
    public static final int DEFAULT_ROWS = 1;
    /**
     * Static, so all instances share it; it holds the last list index computed by the most recent
     * setHabits call.
     */
    private static int lastIndex = 0;
    int habitOffset;
    int firstIndex;
    int rowCount;
    /**
     * Number of children that are measured, laid out and filled; it starts at 7 and changes only
     * in setHabits.
     */
    int itemCount = DEFAULT_MAX_VISIBLE;
    int visibleIndex;
    int habitTotal;
    int habitIndex;
    int columnCount;
    ArrayList<ClassChatItemHabitJoin> habits;
    boolean loaded = false;
    private int numColumns = DEFAULT_COLUMNS;//列数
    private int maxVisible = DEFAULT_MAX_VISIBLE;
    private int horizontalSpacing;
    private int verticalSpacing;
    private float itemRatio = 1;
    private int itemWidth;
    private int itemHeight;
    /**
     * Avatar display options and the shared loader instance are used for every image load.
     */
    private DisplayOptions imageOptions = ImageOptions.avatarOptions();
    private ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();

    public ImageHabitHeadGridView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ImageHabitHeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ImageHabitHeadGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Reads the ImageOptGridView styleable by raw index: 0 columns, 1 horizontal spacing, 2
     * vertical spacing, 3 max visible, 4 item ratio. Without attrs, the spacings stay 0 and
     * itemRatio stays 1.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageOptGridView);
            numColumns = typedArray.getInteger(0, DEFAULT_COLUMNS);
            maxVisible = typedArray.getInteger(3, DEFAULT_MAX_VISIBLE);
            horizontalSpacing = typedArray.getDimensionPixelSize(1, DEFAULT_SPACING);
            verticalSpacing = typedArray.getDimensionPixelSize(2, DEFAULT_SPACING_VERTICAL);
            itemRatio = typedArray.getFloat(4, 1f);

            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Rows needed for itemCount; for example 10 items in 7 columns give 2.
        int initRow = (int) Math.ceil(itemCount / (float) numColumns);
        int width;
        int height;
        //原样根据宽度比例显示
        width = widthSize;
        //保证图片的宽度
        itemWidth = (int) ((width - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (numColumns - 1)) / (float) numColumns);
        // Cell width splits the measured width after padding and gaps; for example 700 with no
        // padding, spacing 10 and 7 columns gives (700 - 60) / 7 = 91, and ratio 1 makes the cell
        // 91 tall.
        itemHeight = (int) (itemWidth * itemRatio);
        // The width always follows the spec's size and the spec modes are ignored; the height is
        // the rows plus the gaps between them.
        height = getPaddingTop() + getPaddingBottom() + (itemHeight * initRow) + verticalSpacing * (initRow - 1);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int initRow;
        int initCol;

        int left;
        int top;

        int right;
        int bottom;
        // Only the first itemCount children are placed; the hidden extras keep their old bounds.
        for (int i = 0; i < itemCount; i++) {
            initRow = (i / numColumns);
            initCol = (i % numColumns);

            left = getPaddingLeft() + horizontalSpacing * initCol + initCol * itemWidth;
            top = getPaddingTop() + verticalSpacing * initRow + initRow * itemHeight;
            right = left + itemWidth;
            bottom = top + itemHeight;

            View child = getChildAt(i);
            child.layout(left, top, right, bottom);
        }
    }

    public void setHabits(final ArrayList<ClassChatItemHabitJoin> habits, int position, boolean needShade) {
        long startFlag = System.currentTimeMillis();
        this.habits = habits;
        if (needShade) {
            // The slice size is the absolute difference between the list size and seven per page;
            // for example 10 habits at position 1 give 3, and at position 0 give 10.
            this.itemCount = Math.abs(habits.size() - position * 7);
            AppLogger.logError("HabitSum", "habitList count " + this.itemCount + "position---" + position + "habitSum---" + lastIndex + "habitList size---" + habits.size());
            lastIndex = 0;
        } else {
            // Without needShade, seven cells are always shown, even when the list is shorter.
            this.itemCount = DEFAULT_MAX_VISIBLE;
        }
        int childCount = getChildCount();
        int dataSourceDiff = this.itemCount - childCount;
        if (dataSourceDiff > 0) {//addViews
            for (int i = 0; i < dataSourceDiff; i++) {
                RoundedCornerImageView mImageView = new RoundedCornerImageView(getContext());
                // New cells take itemWidth and itemHeight from the last measure, which are 0
                // before the first one; onLayout sets their real bounds anyway.
                addViewInLayout(mImageView, -1, new ViewGroup.LayoutParams(itemWidth, itemHeight), true);
            }
        } else if (dataSourceDiff < 0) {//hideViews
            for (int i = 0; i < Math.abs(dataSourceDiff); i++) {
                // Extra children beyond itemCount are hidden rather than removed, so they can be
                // reused later.
                RoundedCornerImageView childAt = (RoundedCornerImageView) getChildAt(itemCount + i);
                childAt.setVisibility(View.GONE);
            }
        }
        int pageCount = 0;
        for (int i = 0; i < this.itemCount; i++) {//show(使用position来替代)
            RoundedCornerImageView childAt = (RoundedCornerImageView) getChildAt(i);
            childAt.setVisibility(View.VISIBLE);
            // The list index is page offset plus cell, seven per page; cells past the end of the
            // list stay visible but get no new image.
            pageCount = position * 7 + i;
            if (pageCount < habits.size()) {
                loadImage(ImageUrlUtil.appendThumbnailSuffix(habits.get(pageCount).photo, true), childAt, imageOptions);
            }
        }
        lastIndex = pageCount;
        AppLogger.logError("habitData", "habitdata--->" + (System.currentTimeMillis() - startFlag));
    }


    /**
     * Caps the habit count at maxVisible, which comes from the XML attribute or defaults to 7.
     */
    public int getVisibleCount() {
        return Math.min(getHabitCount(), maxVisible);
    }


    public int getHabitCount() {
        return habits != null ? habits.size() : 0;
    }

    /**
     * Any Throwable from the loader is swallowed, so a failed load leaves the view as it was.
     */
    public void loadImage(String uri, ImageView imageView, DisplayOptions options) {
        try {
            imageLoader.displayImageWithOptions(uri, imageView, options);
        } catch (Throwable t) {
        }
    }

}
