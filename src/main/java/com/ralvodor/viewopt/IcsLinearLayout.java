/*
 * A LinearLayout that draws its own dividers and can stretch weighted children to the largest
 * child's size, reading divider, measureWithLargestChild, showDividers and dividerPadding from
 * XML. While measuring, every child that gets a divider before it receives a margin equal to the
 * divider's thickness, which leaves a gap in the layout; onDraw then paints the divider into that
 * gap, plus one after the last child. Both passes decide placement through
 * hasDividerBeforeChildAt, so measuring and drawing agree on where the dividers go.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可设置分隔线的LinearLayout
 * 根据系统版本走不同的分支去绘制分隔线
 *
 */
public class IcsLinearLayout extends LinearLayout {
    /**
     * Bit flags that can be OR-ed together; for example 3 means a divider at the start and between
     * children.
     */
    public static final int SHOW_DIVIDER_NONE = 0;
    public static final int SHOW_DIVIDER_BEGINNING = 1;
    public static final int SHOW_DIVIDER_MIDDLE = 2;
    public static final int SHOW_DIVIDER_END = 4;
    /**
     * Each index must match that attribute's position in DIVIDER_ATTRS, because values are read
     * from the TypedArray by position.
     */
    private static final int ATTR_DIVIDER_INDEX = 0;
    private static final int ATTR_MEASURE_LARGEST_INDEX = 1;
    private static final int ATTR_SHOW_DIVIDERS_INDEX = 2;
    private static final int ATTR_DIVIDER_PADDING_INDEX = 3;
    private static final int[] DIVIDER_ATTRS = {android.R.attr.divider, android.R.attr.measureWithLargestChild, android.R.attr.showDividers,
            android.R.attr.dividerPadding,};
    /**
     * Evaluated once when the class loads; it chooses how solid-color dividers are drawn.
     */
    private static final boolean HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    private Drawable divider;
    /**
     * Intrinsic size of the divider drawable, or 0 when there is none; width is used in horizontal
     * orientation and height in vertical.
     */
    protected int dividerWidth;
    protected int dividerHeight;
    private int showDividers;
    private int dividerPadding;
    /**
     * True only for a ColorDrawable, which takes the clip-based drawing path on older platforms.
     */
    private boolean dividerIsColor;
    private boolean measureWithLargestChild;


    /**
     * Reads no attributes, so dividers stay off (showDividers 0) and no divider drawable is set.
     */
    public IcsLinearLayout(Context context) {
        super(context, null);
    }


    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Reads with no default style, so only values in the given attrs or the theme apply.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DIVIDER_ATTRS);
        setDividerDrawable(typedArray.getDrawable(ATTR_DIVIDER_INDEX));
        showDividers = typedArray.getInt(ATTR_SHOW_DIVIDERS_INDEX, SHOW_DIVIDER_NONE);
        dividerPadding = typedArray.getDimensionPixelSize(ATTR_DIVIDER_PADDING_INDEX, 0);
        measureWithLargestChild = typedArray.getBoolean(ATTR_MEASURE_LARGEST_INDEX, false);
        typedArray.recycle();
    }


    /**
     * Same attribute reading as the two-argument constructor; defStyle is passed only to
     * LinearLayout.
     */
    public IcsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DIVIDER_ATTRS);
        setDividerDrawable(typedArray.getDrawable(ATTR_DIVIDER_INDEX));
        showDividers = typedArray.getInt(ATTR_SHOW_DIVIDERS_INDEX, SHOW_DIVIDER_NONE);
        dividerPadding = typedArray.getDimensionPixelSize(ATTR_DIVIDER_PADDING_INDEX, 0);
        measureWithLargestChild = typedArray.getBoolean(ATTR_MEASURE_LARGEST_INDEX, false);
        typedArray.recycle();
    }


    @Override
    public void setShowDividers(int showDividers) {
        // Relayout is requested only on a real change, since the margins reserved for dividers
        // depend on these flags.
        if (showDividers != this.showDividers) {
            requestLayout();
            invalidate();
        }
        this.showDividers = showDividers;
    }


    @Override
    public int getShowDividers() {
        return showDividers;
    }


    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again returns early and skips the relayout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider instanceof ColorDrawable) {
            dividerIsColor = true;
        } else {
            dividerIsColor = false;
        }
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // A ViewGroup skips onDraw while willNotDraw is set, so drawing is switched on only when
        // there is a divider to paint.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    public void setDividerPadding(int padding) {
        dividerPadding = padding;
    }


    @Override
    public int getDividerPadding() {
        return dividerPadding;
    }


    public int getDividerWidth() {
        return dividerWidth;
    }

    /**
     * Writes divider space into the child's own LayoutParams margins before normal measuring, so
     * LinearLayout's usual layout leaves room for each divider.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        // In vertical mode the divider sits above the child as top margin; in horizontal mode it
        // sits to its left.
        if (hasDividerBeforeChildAt(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        // Only the last child can carry the end divider; index count is passed to ask about the
        // slot after every child.
        if (index == count - 1) {
            if (hasDividerBeforeChildAt(count)) {
                if (orientation == VERTICAL) {
                    params.bottomMargin = dividerHeight;
                } else {
                    params.rightMargin = dividerWidth;
                }
            }
        }
        // Measures with the adjusted margins, so the reserved divider space is counted in the
        // child's size and position.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividers are painted before super.onDraw, so children, drawn later, appear above them.
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawDividersVertical(canvas);
            } else {
                drawDividersHorizontal(canvas);
            }
        }
        super.onDraw(canvas);
    }


    /**
     * Draws a line at the top of each visible child's top margin, where measureChildWithMargins
     * reserved the space, then one more after the last child.
     */
    void drawDividersVertical(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Steps back by the top margin to reach the start of the reserved divider gap.
                    final int top = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }

        // With no children, count is 0, so this checks the beginning flag; getChildAt(-1) then
        // returns null and the line is placed just above the bottom padding.
        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int bottom;
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                // The end divider starts at the last child's bottom edge, inside the bottom margin
                // reserved for it.
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }


    /**
     * Horizontal mirror of drawDividersVertical, using left margins and right edges.
     */
    void drawDividersHorizontal(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    final int left = child.getLeft() - lp.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }
        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int right;
            if (child == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDivider(canvas, right);
        }
    }


    /**
     * Spans the width between paddings, narrowed on both sides by dividerPadding; for example
     * width 300, paddings 10 and dividerPadding 20 give a line from 30 to 270.
     */
    void drawHorizontalDivider(Canvas canvas, int top) {
        if (dividerIsColor && !HONEYCOMB_OR_LATER) {
            // 旧版本上纯色分隔线通过裁剪区域绘制
            canvas.save();
            // The clip confines the color to the divider strip, and restore undoes the clip for
            // the rest of the drawing.
            canvas.clipRect(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
            divider.draw(canvas);
            canvas.restore();
        } else {
            // On other paths the drawable is given explicit bounds and draws itself within them.
            divider.setBounds(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
            divider.draw(canvas);
        }
    }


    /**
     * Vertical line spanning the height between paddings, inset by dividerPadding at top and
     * bottom.
     */
    void drawVerticalDivider(Canvas canvas, int left) {
        if (dividerIsColor && !HONEYCOMB_OR_LATER) {
            // 旧版本上纯色分隔线通过裁剪区域绘制
            canvas.save();
            canvas.clipRect(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
            divider.draw(canvas);
            canvas.restore();
        } else {
            divider.setBounds(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
            divider.draw(canvas);
        }
    }


    /**
     * Single placement rule shared by measuring and drawing; childIndex may equal getChildCount()
     * to ask about the end slot.
     */
    protected boolean hasDividerBeforeChildAt(int childIndex) {
        boolean hasDivider;
        if (childIndex == 0) {
            hasDivider = (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
        } else if (childIndex == getChildCount()) {
            hasDivider = (showDividers & SHOW_DIVIDER_END) != 0;
        } else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            hasDivider = false;
            for (int i = childIndex - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    hasDivider = true;
                    break;
                }
            }
        } else {
            hasDivider = false;
        }
        return hasDivider;
    }

    @Override
    public boolean isMeasureWithLargestChildEnabled() {
        return measureWithLargestChild;
    }


    @Override
    public void setMeasureWithLargestChildEnabled(boolean enabled) {
        measureWithLargestChild = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Normal measuring runs first; the largest-child pass then corrects sizes based on those
        // results.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureWithLargestChild) {
            int orientation = getOrientation();
            switch (orientation) {
                case HORIZONTAL:
                    measureHorizontal();
                    break;
                case VERTICAL:
                    measureVertical();
                    break;
            }
        }
    }

    /**
     * Gives every weighted, non-GONE child exactly the widest measured width and sums the row. For
     * example, children 40 and 100 wide, both weighted, become 100 each, so the total is 200 plus
     * margins and padding; the height from super is kept.
     */
    private void measureHorizontal() {
        int childCount = getChildCount();
        int maxWidth = 0;
        for (int i = 0; i < childCount; i++) {
            // This scan also includes GONE children's last measured width.
            maxWidth = Math.max(getChildAt(i).getMeasuredWidth(), maxWidth);
        }

        int totalWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                LayoutParams layout = (LayoutParams) child.getLayoutParams();
                int width = 0;
                if (layout.weight > 0) {
                    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    width += maxWidth;
                } else {
                    width += child.getMeasuredWidth();
                }

                // Margins include any divider space added in measureChildWithMargins, so dividers
                // are part of the total.
                totalWidth += (width + layout.leftMargin + layout.rightMargin);
            }
        }

        totalWidth += (getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(totalWidth, getMeasuredHeight());
    }

    /**
     * Vertical counterpart of measureHorizontal: weighted children get the tallest measured height
     * and the width from super is kept.
     */
    private void measureVertical() {
        int childCount = getChildCount();
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            maxHeight = Math.max(getChildAt(i).getMeasuredHeight(), maxHeight);
        }

        int totalHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                LayoutParams layout = (LayoutParams) child.getLayoutParams();
                int height = 0;
                if (layout.weight > 0) {
                    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    height += maxHeight;
                } else {
                    height += child.getMeasuredHeight();
                }

                totalHeight += (height + layout.topMargin + layout.bottomMargin);
            }
        }

        totalHeight += (getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getMeasuredWidth(), totalHeight);
    }
}
