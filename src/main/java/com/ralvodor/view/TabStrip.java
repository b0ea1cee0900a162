/*
 * A LinearLayout of tab title views that draws its own tab decorations. These are a colored
 * indicator under the selected tab, an optional thin bottom border and vertical separators between
 * tabs. setScrollPosition feeds in the current tab and the swipe fraction, and onDraw blends the
 * indicator's position and color toward the next tab. Colors come from a custom colorizer when
 * set, otherwise from an internal default. Each child must contain a TextView with id tv_title,
 * which is recolored once the scroll settles.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * 自定义Viewpage对应TAB样式
 */
class TabStrip extends LinearLayout {
	private static final int DEFAULT_INDICATOR_COLOR = 0xFFFF7800;
	private static final int DEFAULT_INDICATOR_INSET = 18;
	private static final int DEFAULT_SELECTED_COLOR = 0xFFFF7800;
	private static final int DEFAULT_UNSELECTED_COLOR = 0xFFB4B5B6;
	private static final int DEFAULT_DIVIDER_COLOR = 0xFFE2E3E5;
	private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
	private static final int DEFAULT_INDICATOR_THICKNESS = 3;
	private static final int DEFAULT_DIVIDER_THICKNESS = 0x1;

	private static final float DEFAULT_UNUSED_RATIO = 0.5f;

	private final int indicatorThickness;
	/**
	 * A fixed indicator width in pixels; 0 or less makes the indicator span the tab minus
	 * indicatorPadding on each side.
	 */
	private int indicatorWidth;
	private final Paint indicatorPaint;

	/**
	 * Separator height as a fraction of the strip height, clamped to 0 to 1 in onDraw.
	 */
	private final float dividerHeightRatio;
	private final Paint tabDividerPaint;
	private final float bottomBorderHeight;
	private final Paint bottomBorderPaint;


	/**
	 * Inset in pixels trimmed from each side of the tab when no fixed indicatorWidth is set.
	 */
	private int indicatorPadding;

	// 默认的Colorizer
	private final SimpleTabColorizer defaultColorizer;
	private SlidingTabLayout.TabColorizer colorizer;

	/**
	 * Index of the tab at the left of the current swipe; positionOffset is the fraction moved
	 * toward the next tab.
	 */
	private int selectedPosition;
	private float positionOffset;


	private boolean showDivider = true;

	private int selectedTextColor = 0xFFFF7800;
	private Typeface selectedTypeface = Typeface.DEFAULT;


	TabStrip(Context context) {
		this(context, null);
	}

	TabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A ViewGroup skips onDraw by default, so without this none of the strip's decorations are
		// painted.
		setWillNotDraw(false);

		// Constants are in dp and are scaled here; at density 2, the indicator is 6 px thick, the
		// inset is 36 px and the border is 1 px.
		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();

		defaultColorizer = new SimpleTabColorizer();
		defaultColorizer.setColors(DEFAULT_SELECTED_COLOR);
		defaultColorizer.setDividerColors(DEFAULT_DIVIDER_COLOR);

		bottomBorderHeight = DEFAULT_DIVIDER_HEIGHT * density;
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(DEFAULT_DIVIDER_COLOR);

		indicatorThickness = (int) (DEFAULT_INDICATOR_THICKNESS * density);

		indicatorPadding = (int) (DEFAULT_INDICATOR_INSET * density);
		indicatorPaint = new Paint();

		dividerHeightRatio = DEFAULT_DIVIDER_HEIGHT;
		tabDividerPaint = new Paint();
		// The separator stroke is DEFAULT_DIVIDER_THICKNESS dp converted to pixels.
		tabDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS * density));
	}

	void setShowDivider(boolean show) {
		showDivider = show;
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
		this.colorizer = colorizer;
		invalidate();
	}

	/**
	 * Drops any custom colorizer so the default is used; at least one color is required, since
	 * lookup takes position modulo the array length.
	 */
	void setSelectedIndicatorColors(int... colors) {
		colorizer = null;
		defaultColorizer.setColors(colors);
		invalidate();
	}

	void setDividerColors(int... colors) {
		colorizer = null;
		defaultColorizer.setDividerColors(colors);
		invalidate();
	}

	void setScrollPosition(int position, float positionOffset) {
		this.selectedPosition = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		// For a 48 px tall strip and ratio 0.5, separators are 24 px high.
		final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
		final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer : defaultColorizer;

		// Thick, colored indicator
		if (childCount > 0) {

			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Interpolates only when a next tab exists. With left 0, next left 100 and offset
			// 0.25, the indicator's left edge becomes 25.
			if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					// The next color is passed first, so offset 0 keeps the current color and
					// offset 1 reaches the next one.
					color = blendColors(nextColor, color, positionOffset);
				}

				View nextTitle = getChildAt(selectedPosition + 1);
				left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
				right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
			}

			// Title colors and typefaces change only when the scroll rests exactly on a tab;
			// mid-swipe they keep their previous look.
			if (positionOffset == 0) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);

					TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
					boolean isSelected = (child == selectedTitle);
					tvTitle.setTextColor(isSelected ? selectedTextColor : DEFAULT_UNSELECTED_COLOR);
					tvTitle.setTypeface(isSelected ? selectedTypeface : Typeface.DEFAULT);
				}
			}


			indicatorPaint.setColor(color);

			if (indicatorWidth <= 0) {
				canvas.drawRect(left + indicatorPadding, height - indicatorThickness,
					right - indicatorPadding, height, indicatorPaint);
			} else {
				// Centers the fixed width on the tab; left 100, right 300 and width 60 give a
				// center of 200 and a bar from 170 to 230.
				final int paddingH = ((left + right) / 2) - (indicatorWidth / 2);
				canvas.drawRect(paddingH, height - indicatorThickness,
					paddingH + indicatorWidth, height, indicatorPaint);
			}
		}

		// Thin underline along the entire bottom edge
		if (showDivider) {
			canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);
		}

		// Vertical separators between the titles
		final int separatorTop = (height - dividerHeightPx) / 2;
		// One separator sits at the right edge of each tab except the last, so n tabs get n-1
		// lines.
		for (int i = 0; i < childCount - 1; i++) {
			View child = getChildAt(i);
			tabDividerPaint.setColor(tabColorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
				separatorTop + dividerHeightPx, tabDividerPaint);
		}
	}

	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Not followed by invalidate; it takes effect on the next draw that has offset 0.
	 */
	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
	}

	public void setSelectedTypeface(Typeface typeface) {
		selectedTypeface = typeface;
	}


	/**
	 * Blend {@code color1} and {@code color2} using the given ratio.
	 *
	 * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
	 *              0.0 will return {@code color2}.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		// Alpha is not carried over, since Color.rgb returns an opaque color. A ratio of 0.25 with
		// reds of 200 and 0 gives a red of 50.
		return Color.rgb((int) r, (int) g, (int) b);
	}

	public void setIndicatorPadding(int padding) {
		indicatorPadding = padding;
		// postInvalidate, unlike invalidate, may be called from a non-UI thread.
		this.postInvalidate();
	}

	public void setIndicatorWidth(int width) {
		this.indicatorWidth = width;
		invalidate();
	}

	/**
	 * Cycles through its arrays by position; with two colors, position 3 maps to colors[1].
	 */
	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] colors;
		private int[] dividerColors;

		@Override
		public final int getIndicatorColor(int position) {
			return colors[position % colors.length];
		}

		@Override
		public final int getDividerColor(int position) {
			return dividerColors[position % dividerColors.length];
		}

		void setColors(int... colors) {
			this.colors = colors;
		}

		void setDividerColors(int... colors) {
			dividerColors = colors;
		}
	}
}
