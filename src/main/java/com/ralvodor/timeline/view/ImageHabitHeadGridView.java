/*
 * Lays out a grid of rounded head images for one page of a habit-join list and loads each photo as
 * a thumbnail. setHabitList decides how many cells the page needs, creates or hides child views to
 * match that count, and starts the image loads. onMeasure then sizes the grid from that count, and
 * onLayout places the children row by row. itemCount is the state all three share, and layout
 * expects setHabitList to have created at least itemCount children. Pages are cut at
 * DEFAULT_MAX_SIZE entries per position, whatever the maxSize attribute says.
 */
package com.ralvodor.timeline.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemExtData;
import com.ralvodor.util.AppLogger;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.List;

public class ImageHabitHeadGridView extends ViewGroup {
    public static final int DEFAULT_MAX_SIZE = 7;
    public static final int DEFAULT_HORIZONTAL_SPACING = 10;
    public static final int DEFAULT_VERTICAL_SPACING = 10;
    public static final int DEFAULT_RATIO = 1;
    public static final int DEFAULT_NUM_COLUMNS = 7;
    private int numColumns = DEFAULT_NUM_COLUMNS;

    private int maxSize = DEFAULT_MAX_SIZE;
    private int horizontalSpacing;
    private int verticalSpacing;
    private float ratio = DEFAULT_RATIO;
    /**
     * onMeasure computes cellWidth and cellHeight, and onLayout reuses them. Children added before
     * the first measure take the initial 0 values in their LayoutParams.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * The stub, error and empty images all use the same default head drawable. RGB_565 stores two
     * bytes per pixel instead of four.
     */
    private DisplayOptions imageOptions = new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true)
                                                                                    .considerExifParams(true)
                                                                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                                                                    .stubImage(R.drawable.head_default)
                                                                                    .errorImage(R.drawable.head_default)
                                                                                    .emptyImage(R.drawable.head_default)
                                                                                    .build();
    private ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
    /**
     * habitSum is static, so every instance of this view shares it. It holds the last thumbnail
     * index written by setHabitList, and only that method's log line reads it.
     */
    private static int habitSum;
    /**
     * Number of cells on the current page. It starts at DEFAULT_MAX_SIZE and each setHabitList
     * call replaces it.
     */
    int itemCount = DEFAULT_MAX_SIZE;
    int totalCount;
    int colCount;
    int rowCount;
    int pageIndex;
    int positionIndex;
    int pageSize;
    int maxCount;
    boolean isLoaded;
    List<ClassChatItemExtData.ClassChatItemHabitJoin> habitList;

    public ImageHabitHeadGridView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ImageHabitHeadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ImageHabitHeadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Without attrs nothing is read, so horizontalSpacing and verticalSpacing stay 0. The DEFAULT_
     * spacing values are only fallbacks inside the styled-attribute path, and they are passed
     * there as raw pixels, not dp.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageOptGridView);
            numColumns = array.getInteger(R.styleable.ImageOptGridView_numColumns, DEFAULT_NUM_COLUMNS);
            maxSize = array.getInteger(R.styleable.ImageOptGridView_maxSize, DEFAULT_MAX_SIZE);
            horizontalSpacing = array.getDimensionPixelSize(R.styleable.ImageOptGridView_horizontalSpacing, DEFAULT_HORIZONTAL_SPACING);
            verticalSpacing = array.getDimensionPixelSize(R.styleable.ImageOptGridView_verticalSpacing, DEFAULT_VERTICAL_SPACING);
            ratio = array.getFloat(R.styleable.ImageOptGridView_ratio, DEFAULT_RATIO);
            if (array != null) {
                array.recycle();
            }
        }
    }

    /**
     * The measured width is always widthSize, whatever its mode. The height comes from the cell
     * count and ignores heightMeasureSpec. Children are never measured, only laid out.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int row;
        int childrenCountTem = itemCount;  // 显示的 头像总数。
        // Rows round up: 3 items in 7 columns give ceil(3/7.0) = 1 row, and 9 items give 2.
        row = (int) Math.ceil((0.0f + childrenCountTem) / numColumns);

        // Padding and the gaps between columns come off the width first, then integer division
        // drops the remainder. Width 720, no padding, spacing 10 and 7 columns give (720 - 60) / 7
        // = 94.
        int itemWidth = (widthSize - getPaddingLeft() - getPaddingRight() - (numColumns - 1) * horizontalSpacing) / numColumns;

        cellWidth = itemWidth;
        // ratio is height over width, so 1 gives square cells. The float product is truncated.
        cellHeight = (int) (ratio * cellWidth);

        // There is one spacing between each pair of rows. Two rows of 94 with spacing 10 and no
        // padding give 198.
        int heightTem = getPaddingTop() + getPaddingBottom() + row * cellHeight + (row - 1) * verticalSpacing;

        setMeasuredDimension(widthSize, heightTem);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < itemCount; i++) {
            // rowStart holds the row and rowEnd the column. Index 9 with 7 columns lands in row 1,
            // column 2, so left = 2 * cellWidth + paddingLeft + 2 * horizontalSpacing. The l, t, r
            // and b arguments are not used.
            int rowStart = i / numColumns;
            int rowEnd = i % numColumns;

            int left = rowEnd * cellWidth + getPaddingLeft() + rowEnd * horizontalSpacing;
            int top = rowStart * cellHeight + getPaddingTop() + rowStart * verticalSpacing;
            // getChildAt needs a child at every index below itemCount; setHabitList adds the
            // missing ones.
            View childView = getChildAt(i);
            childView.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    /**
     * position selects a block of DEFAULT_MAX_SIZE entries in habitList, and isSpecialRow marks a
     * block that may be only partly filled. habitList must be non-null whenever itemCount is above
     * 0, because the loop below calls size() on it.
     */
    public void setHabitList(List<ClassChatItemExtData.ClassChatItemHabitJoin> habitList, int position, boolean isSpecialRow) {
        long habitStart = System.currentTimeMillis();
        this.habitList = habitList;
        if (isSpecialRow) {

            // A special page holds the remainder: 17 entries at position 2 give |17 - 14| = 3
            // cells.
            itemCount = Math.abs(habitList.size() - position * DEFAULT_MAX_SIZE);

            AppLogger.logError("HabitSum", "habitList count " + itemCount + "position---" + position + "habitSum---" + habitSum + "habitList size---" + habitList.size());

            habitSum = 0;
        } else {
            itemCount = DEFAULT_MAX_SIZE;
        }
        int childCount = getChildCount();
        // Children are reused across calls. Missing ones are appended, and surplus ones from index
        // itemCount upward are set to GONE instead of being removed.
        if (itemCount - childCount > 0) {
            for (int i = 0; i < itemCount - childCount; i++) {
                RoundedCornerImageView imageView = new RoundedCornerImageView(getContext());
                LayoutParams params = new LayoutParams(cellWidth, cellHeight);
                // Passing true to addViewInLayout means adding a cell does not by itself request a
                // layout pass.
                this.addViewInLayout(imageView, -1, params, true);
            }
        } else if (itemCount - childCount < 0) {

            for (int i = 0; i < Math.abs(itemCount - childCount); i++) {
                RoundedCornerImageView childAt = (RoundedCornerImageView) this.getChildAt(itemCount + i);
                childAt.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < itemCount; i++) {
            RoundedCornerImageView childAt = (RoundedCornerImageView) this.getChildAt(i);
            // Each cell below itemCount is made visible again, undoing any GONE set for an
            // earlier, smaller page.
            childAt.setVisibility(View.VISIBLE);
            int thumbnailIndex = position * DEFAULT_MAX_SIZE + i;
            // A cell whose index falls past the list stays visible but starts no new load.
            if (thumbnailIndex < habitList.size()) {
                String thumbnailUrl = ImageUrlUtil.appendThumbnailSuffix(habitList.get(thumbnailIndex).photo, true);
                this.displayImage(thumbnailUrl, childAt, imageOptions);
            }
            // After the loop habitSum holds position * DEFAULT_MAX_SIZE + itemCount - 1, for
            // example 16 for position 2 with 3 cells.
            habitSum = thumbnailIndex;
        }
        long habitEnd = System.currentTimeMillis();
        long habitTime = habitEnd - habitStart;
        AppLogger.logError("habitData", "habitdata--->" + habitTime);
    }

    /**
     * 获取内容大小
     *
     * @return int
     */
    public int getVisibleCount() {
        // Capped by maxSize: 12 habits with maxSize 7 give 7, and with no list set the result is
        // 0.
        return Math.min(getHabitCount(), maxSize);
    }

    public int getHabitCount() {
        return habitList != null ? habitList.size() : 0;
    }

    /**
     * Show image in the imageView with DisplayOptions
     *
     * @param imgPath
     *            the path
     * @param imgView
     *            the target view
     * @param options
     *            the DisplayOptions
     */
    public void displayImage(String imgPath, ImageView imgView, DisplayOptions options) {
        // Any Throwable from the loader is swallowed, so a failed load never reaches setHabitList
        // or other callers.
        try {
            imageLoader.displayImageWithOptions(imgPath, imgView, options);
        } catch (Throwable e) {
            // Ignore;
        }
    }

}
